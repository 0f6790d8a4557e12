/*
 * A progress dialog with a rotating image and a message, whose message is laid out vertically or
 * horizontally according to the layout constant given to createDialog. createDialog inflates the
 * chosen layout, binds the image and text views and stores a reference to the dialog in its own
 * instance field. On each window focus change, the image gets a fresh endless linear rotation.
 * Pressing back cancels the linked AsyncTask, if any, before the dialog closes.
 */
package com.alritro.meap.widget.loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 *  进度提示框 带旋转的图片和提示内容 提示内容布局位置可通过静态变量控制
 * 
 * 
 */
public class NSMeapProgressDialog extends Dialog {
	/**
	 * 带图片和提示的旋转对话框
	 */
	private NSMeapProgressDialog instance = null;

	/**
	 * 上下文
	 */
	private Context mContext;

	/**
	 * 旋转图片
	 */
	private ImageView imageView;

	/**
	 * 关联任务
	 */
	private AsyncTask<?, ?, ?> mTask;
	
	/**
	 * Message text view, looked up by the id "id_tv_loadingmsg".
	 */
	private TextView tvMsg;

	/**
	 * 垂直布局
	 */
	public static final int LAYOUT_VERTICAL = 0;

	/**
	 * 水平布局
	 */
	public static final int LAYOUT_HORIZONTAL = 1;


	/**
	 * 进度对话
	 * @param context
	 *      上下文
	 * @param theme
	 *      主题
	 */
	private NSMeapProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * cancel(true) lets the task's thread be interrupted, and super.onBackPressed then cancels the
	 * dialog.
	 */
	public void onBackPressed() {
		if(mTask != null){
			mTask.cancel(true);
		}
		super.onBackPressed();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Only a dialog built by createDialog has instance set, and without it there is nothing to
		// animate.
		if (instance == null) {
			return;
		}
		
		LinearInterpolator lin = new LinearInterpolator();
		// The rotation turns about the image's centre, 10000 degrees in 20000 ms, which is 0.5
		// degrees per ms, or one full turn every 720 ms. A repeat count of -1 makes it repeat
		// indefinitely.
		Animation am = new RotateAnimation(0, 10000, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		am.setDuration(20000);
		am.setRepeatCount(-1);
		am.setInterpolator(lin);

		// The image view is looked up again if the earlier lookup gave nothing.
		if(imageView == null){
		int imgId = mContext.getResources().getIdentifier("loadingImageView","id", mContext.getPackageName());
		imageView = (ImageView) instance.findViewById(imgId);
		}
		// The animation is replaced each time focus is gained or lost.
		imageView.startAnimation(am);
	}

	/**
	 * @param context 上下文
	 * @param task 关联任务
	 * @param layout  提示内容位置
	 * @return NSMeapProgressDialog实例
	 */
	public static NSMeapProgressDialog createDialog(Context context,AsyncTask<?, ?, ?> task,int layout) {
		int styleId = context.getResources().getIdentifier("popProgressDialog", "style", context.getPackageName());
		NSMeapProgressDialog instance = new NSMeapProgressDialog(context, styleId);
		instance.instance = instance;
		instance.mContext = context;
		instance.mTask = task;
		
		int progressDialogId = 0;
		// Only LAYOUT_VERTICAL and LAYOUT_HORIZONTAL select a layout, and any other value leaves
		// the id at 0.
		if(layout == LAYOUT_VERTICAL){
			progressDialogId = context.getResources().getIdentifier("nsmeap_progress_vertical_dialog", "layout", context.getPackageName());
		}else if(layout == LAYOUT_HORIZONTAL){
			progressDialogId = context.getResources().getIdentifier("nsmeap_progress_horizontal_dialog", "layout", context.getPackageName());
		}
		
		instance.setContentView(progressDialogId);

		int imgId = context.getResources().getIdentifier("loadingImageView","id", context.getPackageName());
		instance.imageView = (ImageView) instance.findViewById(imgId);

		int tvMsgId = context.getResources().getIdentifier("id_tv_loadingmsg",
				"id", context.getPackageName());
		instance.tvMsg = (TextView) instance.findViewById(tvMsgId);
		
		// Outside touches do not dismiss the dialog, and the back key goes through onBackPressed.
		instance.setCanceledOnTouchOutside(false);

		instance.getWindow().getAttributes().gravity = Gravity.CENTER;
		return instance;
	}

	/**
	 * @param strMessage 提示语句
	 */
	public void setText(String strMessage) {
		tvMsg.setText(strMessage);
	}

	/**
	 * @param size 字体大小
	 */
	public void setTextSize(int size) {
		tvMsg.setTextSize(size);
	}

	/**
	 * @param color 字色
	 */
	public void setTextColor(int color) {
		tvMsg.setTextColor(color);
	}

	/**
	 * @param resId 图片资源
	 */
	public void setImage(int resId) {
		imageView.setImageResource(resId);
	}

	/**
	 * @param width 宽
	 * @param height 高
	 */
	public void setImageSize(int width, int height) {
		// The current drawable must be a BitmapDrawable, and it is replaced by a copy scaled to
		// exactly width by height.
		Bitmap bm = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		imageView.setImageBitmap(scaleImg(bm, width, height));
	}

	/**
	 * @param bm  图片资源
	 * @param newWidth 图片宽
	 * @param newHeight  图片高
	 */
	protected Bitmap scaleImg(Bitmap bm, int newWidth, int newHeight) {
		
		
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		// Each axis scales independently: 200x100 to 100x100 gives factors 0.5 and 1.0, which
		// squeezes the image horizontally.
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		
		return newbm;
	}
}
