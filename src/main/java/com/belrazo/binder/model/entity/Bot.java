package com.belrazo.binder.model.entity;

/** A bot of a binder: its name, its picture and the address it is reached at. */
public class Bot extends EntityBase {
    private String name;
    private String url;

    public String getName() {
        return name != null ? name : super.getProperty("name");
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url != null ? url : super.getProperty("url");
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPictureUrl() {
        return super.getProperty("picture_url");
    }
}
