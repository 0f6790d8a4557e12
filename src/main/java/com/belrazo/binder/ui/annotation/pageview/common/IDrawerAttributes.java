package com.belrazo.binder.ui.annotation.pageview.common;

/**
 * The pen of the drawing tools: the width of the next strokes, in view pixels.
 */
public interface IDrawerAttributes {

    void setStrokeWidth(float width);
}
