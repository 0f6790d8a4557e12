/*
 * Text settings for the view's text tool; the view applies the font color and size only when they
 * are Integer values.
 */
package com.belrazo.binder.ui.annotation.model;

public class TextTagData {

    public Object mFontColor;

    public Object mOutlineColor;

    public Object mFontSize;
}
