/*
 * A loading dialog that shows a text line and four images, which appear one after another and then
 * all hide again. createDialog builds a new dialog and binds its views into static fields, so the
 * most recently created dialog's views are the ones every method touches. show starts a Timer that
 * ticks every 500 ms. Each tick posts a message to a Handler, which advances the static position
 * counter and reveals the matching image. dismiss stops the timer and resets the images and the
 * counter.
 */
package com.alritro.meap.widget.loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 加载提示
 * 顾名思义，提示中的内容即为正在读取...
 * 通过静态方法创建实例
 * 
 * 
 */
public class NSMeapLoading extends Dialog {

	/**
	 * 上下文对象
	 */
	private static Context mContext;

	/**
	 * 加载提示框
	 */
	private static NSMeapLoading instance = null;

	/**
	 * 字符显示控件
	 */
	private static TextView titleTv;

	/**
	 * One of the four animation frames, revealed when position reaches 1, 2, 3 or 4 respectively.
	 */
	private static ImageView img01;

	private static ImageView img02;

	private static ImageView img03;

	private static ImageView img04;

	/**
	 * position
	 */
	private static int position = 0;

	/**
	 * 定时器对象
	 */
	private Timer timer;

	/**
	 * 定时器任务
	 */
	private ScreenTimerTask screenTimerTask;

	/**
	 * 
	 * @param context context
	 * @param theme theme
	 */
	private NSMeapLoading(Context context, int theme) {
		// Private, so instances come only from createDialog, which also binds the views.
		super(context, theme);
	}

	/**
	 * 创建Loading对话框
	 * @param context context
	 * @return 提示框
	 */
	public static NSMeapLoading createDialog(Context context) {
		mContext = context;
		// The style, layout and view ids are all resolved by name in the host package.
		int styleId = context.getResources().getIdentifier(
				"popProgressDialog", "style", context.getPackageName());
		// Replaces any earlier dialog held in the static instance field.
		instance = new NSMeapLoading(context, styleId);

		int layoutId = mContext.getResources().getIdentifier("nsmeap_loading",
				"layout", mContext.getPackageName());
		instance.setContentView(layoutId);
		int titleTvId = mContext.getResources().getIdentifier("nsmeap_loading_tv",
				"id", mContext.getPackageName());
		titleTv = (TextView) instance
				.findViewById(titleTvId);
		int imgId01 = mContext.getResources().getIdentifier("nsmeap_loading_img01",
				"id", mContext.getPackageName());
		img01 = (ImageView) instance
				.findViewById(imgId01);
		int imgId02 = mContext.getResources().getIdentifier("nsmeap_loading_img02",
				"id", mContext.getPackageName());
		img02 = (ImageView) instance
				.findViewById(imgId02);
		int imgId03 = mContext.getResources().getIdentifier("nsmeap_loading_img03",
				"id", mContext.getPackageName());
		img03 = (ImageView) instance
				.findViewById(imgId03);
		int imgId04 = mContext.getResources().getIdentifier("nsmeap_loading_img04",
				"id", mContext.getPackageName());
		img04 = (ImageView) instance
				.findViewById(imgId04);
		
		// Touches outside the dialog do not close it, but the back key still cancels it through
		// onBackPressed.
		instance.setCanceledOnTouchOutside(false);

		// Centres the dialog window on the screen.
		instance.getWindow().getAttributes().gravity = Gravity.CENTER;
		return instance;
	}

	/**
	 * {@inheritDoc}
	 */
	public void show() {
		super.show();

		// The timer is created only when none is running, so calling show again does not schedule
		// a second task.
		if (timer == null) {
			timer = new Timer();
			screenTimerTask = new ScreenTimerTask();
			// The first tick fires at once, and later ticks follow every 500 ms.
			timer.scheduleAtFixedRate(screenTimerTask, 0, 500);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void dismiss() {
		super.dismiss();

		if (timer != null) {
			timer.cancel();
			// Clearing the timer lets the next show start a fresh one, since a cancelled Timer
			// cannot be rescheduled.
			timer = null;
		}
		hideAll();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 设置隐藏
	 */
	private void hideAll() {
		img01.setVisibility(View.INVISIBLE);
		img02.setVisibility(View.INVISIBLE);
		img03.setVisibility(View.INVISIBLE);
		img04.setVisibility(View.INVISIBLE);
		position = 0;
	}

	/**
	 * 更新界面显示
	 */
	private Handler handler = new Handler() {

		// Runs on the thread whose Looper was current when the dialog was constructed, so the
		// timer thread never touches views itself. Starting from 0, the ticks call updateView(0)
		// through updateView(4): tick 1 shows nothing, and ticks 2 to 5 show img01 to img04. On
		// the sixth tick position is 5, so hideAll resets it to 0 and the cycle repeats every 2.5
		// s.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (position >= 5) {
				hideAll();
			}
			updateView(position++);

		};

	};

	/**
	 * 定时器任务
	 * 
	 */
	private class ScreenTimerTask extends TimerTask {
		public void run() {
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * 
	 * @param position
	 *      动画序列值
	 */
	private void updateView(int position) {
		// Position 0 and any value above 4 change nothing.
		switch (position) {
		case 1:
			img01.setVisibility(View.VISIBLE);
			break;
		case 2:
			img02.setVisibility(View.VISIBLE);
			break;
		case 3:
			img03.setVisibility(View.VISIBLE);
			break;
		case 4:
			img04.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 设置文字
	 * @param strMessage
	 *      提示语句
	 */
	public void setText(String strMessage) {
		titleTv.setText(strMessage);
	}

	/**
	 * 设置文本大小
	 * @param size
	 *      自定义值
	 */
	public void setTextSize(int size) {
		titleTv.setTextSize(size);
	}

	/**
	 * 设置文本颜色 
	 * @param color
	 *      色值
	 */
	public void setTextColor(int color) {
		titleTv.setTextColor(color);
	}

	/**
	 * 设置图片
	 * @param resId
	 *      资源id
	 */
	public void setImage(int resId) {
		// All four frames get the same image.
		img01.setImageResource(resId);
		img02.setImageResource(resId);
		img03.setImageResource(resId);
		img04.setImageResource(resId);
	}

	/**
	 * 设置图片宽高
	 * @param width
	 *      宽
	 * @param height
	 *      高
	 */
	public void setImageSize(int width, int height) {

		// Each frame's current drawable must be a BitmapDrawable for the cast to succeed. Each
		// bitmap is replaced by a scaled copy of exactly width by height pixels.
		Bitmap bm01 = ((BitmapDrawable) img01.getDrawable()).getBitmap();
		img01.setImageBitmap(scaleImg(bm01, width, height));

		Bitmap bm02 = ((BitmapDrawable) img02.getDrawable()).getBitmap();
		img02.setImageBitmap(scaleImg(bm02, width, height));

		Bitmap bm03 = ((BitmapDrawable) img03.getDrawable()).getBitmap();
		img03.setImageBitmap(scaleImg(bm03, width, height));

		Bitmap bm04 = ((BitmapDrawable) img04.getDrawable()).getBitmap();
		img04.setImageBitmap(scaleImg(bm04, width, height));
	}

	/**
	 * 缩放图片
	 * @param bm
	 *      图片资源
	 * @param newWidth
	 *      图片宽
	 * @param newHeight
	 *      图片高
	 */
	protected Bitmap scaleImg(Bitmap bm, int newWidth, int newHeight) {
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		// Width and height scale separately, so the aspect ratio can change: a 100x50 bitmap
		// scaled to 50x50 gets factors 0.5 and 1.0.
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		// The filter argument true smooths the scaled pixels.
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
				true);
		return newbm;
	}
}
