/*
 * A FrameLayout with the two view constructors, plus a listener interface for a floating call
 * view's click, creation and destruction.
 */
package com.belrazo.binder.ui.call.uc;

public class CallFloatingView extends android.widget.FrameLayout {
    public CallFloatingView(android.content.Context context) {
        super(context);
    }

    public CallFloatingView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnFloatingViewListener {
        void onFloatingViewClick();
        void onFloatingViewCreated();
        void onFloatingViewDestroyed();
    }
}
