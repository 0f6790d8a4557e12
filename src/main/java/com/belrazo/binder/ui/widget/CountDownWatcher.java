package com.belrazo.binder.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A count-down shown over the whole screen: the seconds left, large, in the middle of the
 * activity's window, each tick; gone at the end. A subclass acts in onFinish (and calls it on).
 */
public class CountDownWatcher extends CountDownTimer {

    private final TextView countView;

    public CountDownWatcher(Context context, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        countView = new TextView(context);
        countView.setGravity(Gravity.CENTER);
        countView.setTextSize(96);
        countView.setTextColor(Color.WHITE);
        countView.setBackgroundColor(0x80000000);
        countView.setText(String.valueOf((millisInFuture + 999) / 1000));
        if (context instanceof Activity) {
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(countView,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        countView.setText(String.valueOf((millisUntilFinished + 999) / 1000));
    }

    @Override
    public void onFinish() {
        if (countView.getParent() != null) {
            ((ViewGroup) countView.getParent()).removeView(countView);
        }
    }
}
