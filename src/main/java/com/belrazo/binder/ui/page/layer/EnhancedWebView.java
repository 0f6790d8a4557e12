/*
 * A WebView subclass that only passes its two constructors through and adds no behaviour of its
 * own.
 */
package com.belrazo.binder.ui.page.layer;

public class EnhancedWebView extends android.webkit.WebView {
    public EnhancedWebView(android.content.Context context) {
        super(context);
    }

    public EnhancedWebView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

}
