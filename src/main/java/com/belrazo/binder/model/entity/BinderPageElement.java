package com.belrazo.binder.model.entity;

/** An element drawn on a page (a shape, text, a signature field), as SVG. */
public class BinderPageElement extends EntityBase {

    public String getSvgTag() {
        return super.getProperty("svg_tag");
    }
}
