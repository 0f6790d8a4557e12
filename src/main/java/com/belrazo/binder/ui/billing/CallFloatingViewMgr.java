/*
 * Keeps at most one floating call window per manager: showFloatView first removes any earlier
 * window through destroyFloatView, stores the arguments, and only when the app may draw over other
 * apps builds a tappable name label, adds it to the window manager and tells the listener.
 * destroyFloatView removes the window and reports it gone, and getArguments returns whatever the
 * last showFloatView stored.
 */
package com.belrazo.binder.ui.billing;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.call.uc.CallFloatingView;

/**
 * The floating window of a call that runs while its screen is hidden: a small window over the
 * other apps (where the user allows it) with the peer's name; a tap hands the call back to its
 * manager (the listener), which also gets the arguments the screen left here.
 */
public class CallFloatingViewMgr {

    /**
     * Told when the window is created, tapped and destroyed.
     */
    private final CallFloatingView.OnFloatingViewListener listener;
    private Bundle arguments;
    private CallFloatingView floatView;
    private WindowManager windowManager;

    private CallFloatingViewMgr(CallFloatingView.OnFloatingViewListener listener) {
        this.listener = listener;
    }

    /**
     * The argument is cast to the floating-view listener here, so anything else throws
     * ClassCastException at creation rather than at the first callback.
     */
    public static CallFloatingViewMgr createInstance(Object listener) {
        return new CallFloatingViewMgr((CallFloatingView.OnFloatingViewListener) listener);
    }

    public void showFloatView(Context context, Bundle args) {
        destroyFloatView();
        // Stored before the permission check, so getArguments returns them even when no window
        // could be shown.
        arguments = args;
        Context app = context.getApplicationContext();
        if (!Settings.canDrawOverlays(app)) {
            return;
        }
        floatView = new CallFloatingView(app);
        TextView name = new TextView(app);
        name.setPadding(24, 24, 24, 24);
        name.setBackgroundColor(0xFF2E7D32);
        name.setTextColor(0xFFFFFFFF);
        // Without arguments or without a "call_peer_name" entry, the label falls back to the
        // Call_connected string.
        String peer = args == null ? null : args.getString("call_peer_name");
        name.setText(peer != null ? peer : app.getString(R.string.Call_connected));
        floatView.addView(name);
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFloatingViewClick();
            }
        });
        // Not focusable, so key input keeps going to the window beneath; the label sits in the top
        // end corner.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP | Gravity.END;
        // Kept so destroyFloatView removes the view from the same window manager it was added to.
        windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(floatView, lp);
        listener.onFloatingViewCreated();
    }

    public void destroyFloatView() {
        // Does nothing when no window is shown, so repeated calls report the destruction to the
        // listener only once.
        if (floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;
            listener.onFloatingViewDestroyed();
        }
    }

    public Bundle getArguments() {
        return arguments;
    }
}
