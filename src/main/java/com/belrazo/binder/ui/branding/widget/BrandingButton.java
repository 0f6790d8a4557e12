/*
 * A plain Button subclass offering the constructors for code and for layout inflation.
 */
package com.belrazo.binder.ui.branding.widget;

public class BrandingButton extends android.widget.Button {
    public BrandingButton(android.content.Context context) {
        super(context);
    }

    public BrandingButton(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

}
