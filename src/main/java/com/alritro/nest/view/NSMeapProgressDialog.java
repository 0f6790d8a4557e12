/*
 * Provides a loading dialog with a spinning image and a message. It is built only through the
 * static createDialog, which looks up the layout, style and view ids by name at run time. If the
 * time-out flag was set, show starts a one-second Timer; once the count passes OUT_TIME, the timer
 * cancels the dialog and posts to mHandler, which dismisses it and shows a time-out toast. dismiss
 * stops the timer and cancels the attached AsyncTask, so closing the dialog also ends the task.
 * The rotation is started from onWindowFocusChanged.
 */
package com.alritro.nest.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.rmad.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName: NSMeapProgressDialog
 * @Description: 进度条
 */
public class NSMeapProgressDialog extends Dialog {

    /**
     * Counted in timer ticks of one second each; the time-out fires on tick 16, about 16 seconds
     * after show.
     */
    private static final int OUT_TIME = 15;

    /**
     * Accepted values of createDialog's layout argument; any other value leaves the layout id at
     * 0.
     */
    public static final int LAYOUT_VERTICAL = 0;

    public static final int LAYOUT_HORIZONTAL = 1;

    /**
     * These fields are each dialog's own, set by createDialog, so setText and the other setters act
     * on the views of the dialog they are called on. Only isAddTimeOut is static, so each
     * createDialog call replaces it.
     */
    private NSMeapProgressDialog instance = null;

    private AsyncTask<?, ?, ?> mTask;

    private TextView tvMsg;

    private ImageView imageView;

    private Context mContext;

    private Timer timer;

    /**
     * Reset to 0 by each show and incremented on the timer's thread.
     */
    private int startSecond;

    private static boolean isAddTimeOut;

    /**
     * Private, so instances come only from createDialog.
     */
    private NSMeapProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setTask(AsyncTask<?, ?, ?> task) {
        mTask = task;
    }

	@Override
	public void dismiss() {
     	// The timer and the task are stopped after the window closes; cancel(true) lets the task's
     	// thread be interrupted.
     	super.dismiss();
     	if(timer!=null) {
     		timer.cancel();
     	}
		if (mTask != null) {
			mTask.cancel(true);
		}
	}

	@Override
	public void show() {
		super.show();
		// Reset so a dialog shown again gets the full time-out.
		startSecond = 0;
		if (isAddTimeOut) {
			// Any earlier timer is cancelled, so only one counts for each dialog.
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			// First tick after one second, then every second, on the Timer's own background
			// thread.
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					startSecond++;
					if (startSecond > OUT_TIME) {
						cancel();
						// The Handler is bound to the thread that created the dialog, so dismiss
						// and the toast run there and not on the timer thread.
						mHandler.sendEmptyMessage(0);
					}
				}
			}, 1000, 1000);
		}
	}

    @Override
    public void onWindowFocusChanged(boolean focus) {
        // Only createDialog sets instance, so only dialogs built there animate.
        if (instance != null) {
            LinearInterpolator lin = new LinearInterpolator();
            // Turns about its own centre from 0 to 10000 degrees over 20 seconds, which is 500
            // degrees a second at a steady rate, repeating without end.
            RotateAnimation am = new RotateAnimation(0,
                    10000,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            am.setDuration(20000);
            am.setRepeatCount(Animation.INFINITE);

            am.setInterpolator(lin);
            // The image is looked up again by name only when the field is null.
            if (imageView == null) {
                int loadingImageViewId = mContext.getResources().getIdentifier(
                        "loadingImageView", "id",
                        mContext.getPackageName());
                imageView = (ImageView) instance
                        .findViewById(loadingImageViewId);
            }
            imageView.startAnimation(am);
        }
    }

    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            dismiss();
            NSMeapToast.showToast(mContext, R.string.request_server_time_out);
            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // here.
            return false;
        }

    });

    /**
     * 创建进度条
     *
     * @param context
     * @return
     */
    public static NSMeapProgressDialog createDialog(final Context context,
            AsyncTask<?, ?, ?> task, int layout, boolean addTimeOut) {
        // show reads this flag when it is called, so a later createDialog with a different flag
        // also changes whether an earlier dialog times out the next time it is shown.
        isAddTimeOut = addTimeOut;
        int progress_dialogId = 0;
        if (layout == LAYOUT_VERTICAL) {
            progress_dialogId = context.getResources().getIdentifier(
                    "nsmeap_progress_vertical_dialog", "layout",
                    context.getPackageName());
        } else if (layout == LAYOUT_HORIZONTAL) {
            progress_dialogId = context.getResources().getIdentifier(
                    "nsmeap_progress_horizontal_dialog", "layout",
                    context.getPackageName());
        }
        int dialogStyleId = context.getResources().getIdentifier(
                "popProgressDialog", "style", context.getPackageName());
        // getIdentifier returns 0 when no style has that name.
        NSMeapProgressDialog instance = new NSMeapProgressDialog(context, dialogStyleId);
        instance.instance = instance;
        instance.mContext = context;
        instance.mTask = task;
        // The content must be set before the two findViewById calls, which search it.
        instance.setContentView(progress_dialogId);
        int loadingImageViewId = context.getResources().getIdentifier(
                "loadingImageView", "id",
                context.getPackageName());
        instance.imageView = (ImageView) instance.findViewById(loadingImageViewId);

        int tv_loadingmsgId = context.getResources().getIdentifier(
                "id_tv_loadingmsg", "id",
                context.getPackageName());
        instance.tvMsg = (TextView) instance.findViewById(tv_loadingmsgId);
        instance.tvMsg.setText(R.string.loading);
        instance.setCanceledOnTouchOutside(false);
        instance.getWindow().getAttributes().gravity = Gravity.CENTER;
        return instance;
    }

    public void setText(String strMessage) {
        // Null or empty input falls back to the loading string, so the message is never blank.
        if (!TextUtils.isEmpty(strMessage)) {
            tvMsg.setText(strMessage);
        } else {
            tvMsg.setText(R.string.loading);
        }
    }

    public void setTextSize(int size) {
        tvMsg.setTextSize(size);
    }

    public void setTextColor(int color) {
        tvMsg.setTextColor(color);
    }

    public void setImage(int resId) {
        imageView.setImageResource(resId);
    }

    public void setImageSize(int width, int height) {
        // Requires the current drawable to be a BitmapDrawable. Replaces it with a copy scaled to
        // exactly width by height.
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        imageView.setImageBitmap(scaleImg(bitmap, width, height));
    }

    /**
     * Each axis is scaled on its own, so the aspect ratio can change. For example, a 40x40 bitmap
     * asked for 80x60 gets factors 2.0 and 1.5 and comes out 80x60.
     */
    protected Bitmap scaleImg(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
                true);
        return newbm;
    }

}
