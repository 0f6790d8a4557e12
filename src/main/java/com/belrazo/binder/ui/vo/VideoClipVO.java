package com.belrazo.binder.ui.vo;

/**
 * A recorded clip on this phone, as its preview hands it on: the video file, its name and length
 * (ms), its picture size, and the background and thumbnail pictures made from its last frame.
 */
public class VideoClipVO {

    private String path;
    private String name;
    private long length;
    private int width;
    private int height;
    private String backgroundPath;
    private String thumbnailPath;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getBackgroundPath() {
        return backgroundPath;
    }

    public void setBackgroundPath(String backgroundPath) {
        this.backgroundPath = backgroundPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    @Override
    public String toString() {
        return "VideoClipVO{path='" + path + "', name='" + name + "', length=" + length + ", " + width + "x" + height
                + ", background='" + backgroundPath + "', thumbnail='" + thumbnailPath + "'}";
    }
}
