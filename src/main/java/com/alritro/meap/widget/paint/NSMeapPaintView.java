/*
 * A custom drawing surface that keeps all finished strokes in an off-screen bitmap, filled white
 * and sized at construction. Touch events go to the current OnDraw together with that bitmap's
 * canvas, so committed shapes land in the bitmap. onDraw copies the bitmap to the screen and,
 * during a drag, lets the drawer paint a live preview on the screen canvas only. The bitmap can be
 * cleared to white or written out as a PNG.
 */
package com.alritro.meap.widget.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;

import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.util.NSMeapToast;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class NSMeapPaintView extends View {
	/**
	 * 位图缓存，所有的绘制内容最终绘制到这副图
	 */
	private Bitmap cacheBitmap = null;
	private Canvas cacheCanvas = null;
	/**
	 * 形状绘制类
	 */
	private OnDraw drawer;
	/**
	 * 手指点移动的当前点x,y坐标值
	 */
	private float tempX,tempY;
	/**
	 * 绘图状态标识，moving 为true时候，绘制正在进行；
	 * 否则不处理绘图事件
	 */
	private boolean isMoving = false;
	/**
	 * 屏幕初始宽度，高度
	 */
    private int VIEW_WIDTH = 320;
    private int VIEW_HEIGHT = 480;

    
	public NSMeapPaintView(Context context, 
			int WIDTH, int HEIGHT) {
		super(context);
		this.VIEW_WIDTH = WIDTH;
		this.VIEW_HEIGHT = HEIGHT;
		// ARGB_8888 takes four bytes per pixel, so a 1080 by 1920 screen costs about 8.3 MB.
		cacheBitmap = Bitmap.createBitmap(VIEW_WIDTH, VIEW_HEIGHT, Bitmap.Config.ARGB_8888);
		cacheCanvas = new Canvas(cacheBitmap); //汇总绘制到在这个画布上
		cacheCanvas.drawColor(Color.WHITE);
		isMoving = false;
	}
	
	public void setOnDraw(OnDraw drawer) {
		this.drawer = drawer;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Paint mPaint = new Paint(Paint.DITHER_FLAG); 
		canvas.drawBitmap(cacheBitmap,
						  0,
						  0,
						  mPaint);
		//执行绘图类
		if (drawer != null && isMoving) {
			drawer.draw(canvas);
		}
	}
	
	/**
	 * setOnDraw must be called before the first touch, since drawer is used unchecked. Returning
	 * true keeps the gesture's move and up events coming to this view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float X = event.getX();  //获取触笔在视图中的位置
		float Y = event.getY();
		switch (event.getAction()) 
		{
			case MotionEvent.ACTION_DOWN:   //点击屏幕
				isMoving = false;
				drawer.touchDown(X, Y, cacheCanvas);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:   //离开屏幕
				isMoving = false;
				drawer.touchUp(X, Y, cacheCanvas);
				tempX = 0;
				tempY = 0;
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE: //拖动
				isMoving = true;
				drawer.touchMove(X, Y, cacheCanvas);
				tempX = X;
				tempY = Y;
				invalidate();
				break;
		}
		return true;
	}
	
	
	public void clearScreen() {
		// Only the bitmap is repainted white; the current drawer and its state are kept.
		cacheCanvas.drawColor(Color.WHITE);
		invalidate();
	}
	
	
	/**
	 * 保存用户绘制的图像
	 * 若SD卡存在则保存到SD Card
	 * 若SD卡不存在则提示插入SD卡，返回空文件名
	 */
	public String saveBitmap(Context context) {
		String fileName = "";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			fileName = saveToSdcard(context);
		} else {
			NSMeapToast.showToast(context, "请插入SD卡");
		}
		return fileName;
	}
	
	
	/**
	 * 图像数据保存到SdCard
	 */
	private String saveToSdcard(Context context) {
		String sdpath = FilePathUtil.getDefaultPaintPath(context);
		//文件名采用系统时间，所以需得到系统时间
        String suffixName = ".png";  //指定保存的后缀名
        // kk is the 24-hour clock, so 14:03:07 appears as 14.03.07 in the time part.
        String fileName = DateFormat.format("yy.MM.dd.kk.mm.ss", 
        		new Date()).toString();
        // Directory and name are joined with no separator added, and names change only once per
        // second, so two saves within one second write the same file.
        String fullName = sdpath + fileName + suffixName;
        FileOutputStream out = null;
        try {
			out = new FileOutputStream(fullName);
			// PNG is lossless, so the quality value 100 has no effect.
			cacheBitmap.compress(Bitmap.CompressFormat.PNG, 100, 
					out);
			NSMeapToast.showToast(context, ("已存储到" + fullName));
		} catch (FileNotFoundException e) {
			NSMeapToast.showToast(context, ("图片存储失败" + fullName));
			e.printStackTrace();
			return "";
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
        // An empty name is returned when the file could not be opened.
        return fullName;
	}
}
