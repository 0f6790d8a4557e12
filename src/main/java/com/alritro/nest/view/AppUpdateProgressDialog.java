/*
 * Non-cancelable dialog that shows update progress on a seek bar, with a percentage label that
 * slides along with the thumb. Callers drive it only through setProgress; touches on the bar are
 * consumed by onTouchProgress, and the change listener rejects any user-made change. Views are
 * bound in onCreate, which runs when the dialog is first shown. Reaching 100 closes the dialog
 * instead of filling the bar.
 */
package com.alritro.nest.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTouch;

import com.alritro.rmad.R;

public final class AppUpdateProgressDialog extends AppCompatDialog {

    @BindView(R.id.app_update_progress)
    SeekBar mSeekBar;

    @BindView(R.id.app_update_textview)
    TextView mTextView;

    public AppUpdateProgressDialog(Context context) {
        super(context, R.style.MyDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    private void init() {
        setContentView(R.layout.app_update_progress_dialog);
        ButterKnife.bind(this);
        // Back key and outside taps cannot close it; it closes through setProgress(100) or an
        // explicit dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Enforces that only setProgress moves the bar.
                if (fromUser) {
                    throw new IllegalStateException("cannot initiated by user touch");
                }
                // 设置进度显示
                mTextView.setText(progress + "%");

                // 获取设置文本后的大小
                int spec1 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                mTextView.measure(spec1, spec1);
                int txtWidth = mTextView.getMeasuredWidth();
                int spec2 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                mTextView.measure(spec2, spec2);
                int seekBarWidth = mSeekBar.getMeasuredWidth();

                // 调整进度提示的位置
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTextView.getLayoutParams();
                // Margin equals the progress fraction times (bar width − label width). Example:
                // progress 50 of max 100, bar 300 px, label 40 px gives 150 − 20 = 130, and at 100
                // the label's right edge meets the bar's right edge.
                params.leftMargin = (int) (((double) progress / mSeekBar.getMax()) * seekBarWidth
                        - (double) txtWidth * progress / mSeekBar.getMax());
                mTextView.setLayoutParams(params);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /* 阻止 进度条接受触摸事件 */
    @OnTouch(R.id.app_update_progress)
    boolean onTouchProgress() {
        // Returning true consumes every touch, so the bar never follows the finger.
        return true;
    }


    /* 设置进度展示。 */
    public void setProgress(int progress) {

        // The range check runs before the isShowing check, so bad values throw even while the
        // dialog is hidden.
        if (progress < 0 || progress > 100) {
            throw new IllegalArgumentException("only support progress within 0 ~ 100");
        }

        // Calls made while the dialog is not showing are dropped, not saved for later.
        if (!isShowing()) {
            // 抛弃此次设置
            return;
        }

        // At 100 the bar and label are not updated; the dialog is simply dismissed.
        if (progress == 100) {
            dismiss();
        } else {
            mSeekBar.setProgress(progress);
        }
    }

}
