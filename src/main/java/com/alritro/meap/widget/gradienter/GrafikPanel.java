/*
 * Draws a bubble level on a SurfaceView from the public tilt readings y and z: a horizontal bar, a
 * vertical bar and a round disk, each with a moving pointer. A Loop thread starts when the surface
 * is created and stops through a flag when it is destroyed. For each frame it runs DiskBubblePos
 * to set the disk target, then updatePos to ease every pointer toward its target (skipped while
 * gehalten is true), then onDraw to paint. Offsets are dp values multiplied by scale, and the
 * calibration values are subtracted from the readings first.
 */
package com.alritro.meap.widget.gradienter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GrafikPanel extends SurfaceView implements SurfaceHolder.Callback {

	/** 重力值X */
	public float x;
	/** 重力值Y */
	public float y;
	/** 重力值Z */
	public float z;

	/** 调整后的重力X */
	public float horiBubbleX;
	/** 调整后的重力Y */
	public float vertBubbleY;
	/** 圆盘调整后的重力X */
	public float diskBubble_x;
	/** 圆盘调整后的重力Y */
	public float diskBubble_y;

	/** 横向仪表宽度 */
	private int horizontalBarWidth;
	/** 纵向仪表高度 */
	private int verticalBarHeight;
	/** 圆盘图片宽度 */
	private int diskWidth;
	/** 圆盘图片高度 */
	private int diskHeight;
	/** 纵向横向图片相同宽度、高度 */
	private int horizontalBarHeight, verticalBarWidth;
	private int horizontalBubbleWidth, verticalBubbleHeight;
	/** 圆盘水准泡目标位置 */
	private float diskBubbleX, diskBubbleY;
	/**
	 * Half of each size is subtracted so that the bubble's centre, not its corner, lands on the
	 * disk centre.
	 */
	private int diskBubbleWidth, diskBubbleHeight;

	/** 圆盘中心点调整值 */
	public double calibrationY = 0.0;
	/**
	 * Both values are subtracted from y and z for the targets and the labels, so setting them to
	 * the current reading makes that tilt read as zero.
	 */
	public double calibrationZ = 0.0;

	/** 锁定刷新的标签 */
	boolean gehalten = false;
	/** 敏感度 */
	public float sensetivity = 3;

	/** 界面画笔 */
	private Paint bars, font, lines, circle;
	/** 线程 */
	public Loop loop;

	/** 分辨率适配 */
	private final float scale;
	private Bitmap horizontalBar, disk;
	private Bitmap verticalBar, diskBubble;
	private Bitmap horizontal_overlay;
	private Bitmap disk_overlay;
	private Bitmap vertical_bar_overlay;

	/** slider的图形 */
	private Bitmap horizontal_row;
	/**
	 * Size of one frame in horizontal_row, which is a grid of 30 columns by 2 rows.
	 */
	private int horizontal_tile_width;
	private int horizontal_tile_height;
	private Bitmap vertical_row;
	/** 纵向指针单帧宽度 */
	private float vertical_tile_width;
	/** 纵向指针单帧高度 */
	private float vertical_tile_height;
	/**
	 * Source rects pick the sprite frame. The dest rects get their fixed edges in the constructor
	 * and their moving edges in each onDraw.
	 */
	private Rect horizontal_source;
	private Rect horizontal_dest;
	private Rect vertical_source;
	private Rect vertical_dest;

	/**
	 * 构造函数
	 */
	public GrafikPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);

		// Converts dp to pixels; at density 2, 18*scale places the bars 36 px from the left.
		scale = getContext().getResources().getDisplayMetrics().density;
		// hier werden alle Bitmaps für die Grafik geladen

		int horizontalBarID = context.getResources().getIdentifier("bar_horizontal", "drawable", context.getPackageName());
		horizontalBar = BitmapFactory.decodeResource(getResources(), horizontalBarID);
		
		int diskID = context.getResources().getIdentifier("disk", "drawable", context.getPackageName());
		disk = BitmapFactory.decodeResource(getResources(),  diskID);
		
		int verticalBarID = context.getResources().getIdentifier("bar_vertical", "drawable", context.getPackageName());
		verticalBar = BitmapFactory.decodeResource(getResources(),  verticalBarID);
		
		int diskBubbleID = context.getResources().getIdentifier("disk_bubble", "drawable", context.getPackageName());
		diskBubble  = BitmapFactory.decodeResource(getResources(),  diskBubbleID);
        
		int horizontal_overlayID = context.getResources().getIdentifier("horizontal_bar_overlay", "drawable", context.getPackageName());
        horizontal_overlay= BitmapFactory.decodeResource(getResources(),horizontal_overlayID);
        
		int disk_overlayID = context.getResources().getIdentifier("disk_overlay", "drawable", context.getPackageName());
        disk_overlay = BitmapFactory.decodeResource(getResources(),disk_overlayID);
                
		int vertical_bar_overlayID = context.getResources().getIdentifier("bar_vertical_overlay", "drawable", context.getPackageName());
        vertical_bar_overlay = BitmapFactory.decodeResource(getResources(),vertical_bar_overlayID);

        int horizontal_rowID = context.getResources().getIdentifier("horizontal_row", "drawable", context.getPackageName());
        horizontal_row = BitmapFactory.decodeResource(getResources(),horizontal_rowID);
        // 横向指针图宽分30份、高分2份，纵向指针图宽分2份、高分30份
        horizontal_tile_width 	= horizontal_row.getWidth()/30;
        // Integer division drops leftover pixels, so a strip 305 px wide gives frames 10 px wide.
        horizontal_tile_height 	= horizontal_row.getHeight()/2;
        
		int vertical_rowID = context.getResources().getIdentifier("vertical_row", "drawable", context.getPackageName());
        vertical_row = BitmapFactory.decodeResource(getResources(),vertical_rowID);
        vertical_tile_width 	= vertical_row.getWidth()/2;
        vertical_tile_height 	= vertical_row.getHeight()/30;
        horizontal_source = new Rect(0, 0 , horizontal_tile_width , horizontal_tile_height);
        // The top is fixed 23 dp down and the height is one frame; left and right follow
        // horiBubbleX.
        horizontal_dest = new Rect(0, (int)(23*scale), 0, (int)(23*scale + horizontal_tile_height));
        vertical_source = new Rect(0, 0 , (int)vertical_tile_width , (int)vertical_tile_height);
        // The left edge is fixed 21 dp in and the width is one frame; top and bottom follow
        // vertBubbleY.
        vertical_dest = new Rect((int)(21*scale), 0, (int)(21*scale) + vertical_source.width(), 0);

		// Meine Bitmaps werden auf Higth und Width geprueft(in px)
		getBitmapSize();
		// Zeichen-Thread anlegen, Startpositionen setzen
		loop = new Loop(getHolder(), this);
		// initPos uses the sizes read by getBitmapSize, so it must come after that call.
		initPos();
		// Overrides the default of 3: each unit of reading moves the horizontal and disk targets 5
		// dp, but the vertical target only 5 px.
		sensetivity = 5;
		bars = new Paint();
		bars.setAntiAlias(true);
		// Schriftart
		font = new Paint();
		font.setTextSize(20);
		font.setAntiAlias(true);
		// Linienbreit der Messpunktlinien und Kreises
		lines = new Paint();
		lines.setStrokeWidth(1 * scale);
		// Kreisgrafik im Kompass
		circle = new Paint();
		circle.setStyle(Paint.Style.STROKE);
		circle.setAntiAlias(true);
		circle.setStrokeWidth(2 * scale);
	}

	/**
	 * 圆盘位置
	 */
	private void DiskBubblePos() {
		// 计算水准泡相对圆盘中心的位移
		double r_x = -z * scale * sensetivity + calibrationZ * scale * sensetivity;
		double r_y = calibrationY * scale * sensetivity - y * scale * sensetivity;
		// Once the pixel offset r*scale exceeds 75, the vector is rescaled to that length in the
		// same direction. Example: with scale 2, sensitivity 5, z=-10, y=0 and no calibration,
		// r_x=100 and r*scale=200, so r_x becomes 37.5 and the bubble lands 75 px right of centre.
		double r = (Math.sqrt((r_x * r_x) + (r_y * r_y)));
		// 限制最大移动距离
		if((r * scale) > 75 ) {
			r_x = 75 / scale * (r_x / r);
			r_y = 75 / scale * (r_y / r);
		}
		// 目标位置
		diskBubbleX = (float) (85*scale + (diskWidth/2 - diskBubbleWidth/2) + r_x * scale);
		// Targets start at the disk origin (85,120) dp plus the centring term; subtracting r_y
		// means a larger y moves the bubble down the screen, and a larger z moves it left.
		diskBubbleY = (float) (120*scale + (diskHeight/2 - diskBubbleHeight/2) - r_y * scale);
	}
    /**
     * 横向水平
     */
	private float XPositionHorizontalBubble(float z) {
		// The target is the centred left edge shifted by (calibrationZ - z)*sensitivity dp, then
		// clamped between 28 dp and 50 dp short of the bar's right end. Example: with scale 1,
		// sensitivity 5, z=4 and no calibration, the pointer sits 20 px left of centre.
		float tempx = (float) (-z * scale * sensetivity + calibrationZ * scale * sensetivity)+ (horizontalBarWidth / 2 + scale*18 - horizontal_tile_width / 2);
		// 左边界限制（x坐标的屏幕）
		if (tempx < scale*18 + 10*scale)
			tempx = scale*18 + 10*scale;
		// 右边界限制（x坐标的屏幕）
		if (tempx > scale*18 + horizontalBarWidth - 50*scale)
			tempx = scale*18 + horizontalBarWidth - 50*scale;
		// As a side effect, only a negative y (the field) switches the horizontal frame, to column
		// (int)(-y/3), so y=-9 picks column 3; otherwise the last frame stays. The vertical frame
		// changes only when z is also ≤ 0, taking the right column and row (int)(-z/3).
		if(y < 0){
			horizontal_source.set((int) (-y/3) * horizontal_tile_width , 0,(int) (-y/3) * horizontal_tile_width + horizontal_tile_width, horizontal_tile_height);
			if(z <= 0){
				vertical_source.set(vertical_row.getWidth()/2,(int)(-z/3) * vertical_row.getHeight()/30,vertical_row.getWidth(), (int)(-z/3) * vertical_row.getHeight()/30 + vertical_row.getHeight()/30);
			}
		}
		return tempx;
	}
	/**
	 * 纵向位置
	 */
	private float YPositionVerticalBubble(float y) {
		// The tilt term is not multiplied by scale here; the result is clamped between 110 dp at
		// the top and verticalBarHeight+50 dp at the bottom.
		float tempy = (float) (sensetivity * y - calibrationY * sensetivity)+ (verticalBarHeight / 2 + 100*scale) - vertical_tile_height / 2;
		// 上边界限制（y坐标的屏幕）
		if (tempy < 110*scale)
			tempy = 110*scale;
		// 下边界限制（y坐标的屏幕）
		if (tempy > 50*scale + verticalBarHeight)
			tempy = 50*scale + verticalBarHeight;
		return tempy;
	}
	// 获得我的位图的大小特征
	private void getBitmapSize() {
		horizontalBarWidth = horizontalBar.getWidth();
		horizontalBarHeight = horizontalBar.getHeight();
		verticalBarWidth = verticalBar.getWidth();
		verticalBarHeight = verticalBar.getHeight();
		diskWidth = disk.getWidth();
		diskHeight = disk.getHeight();
		diskBubbleWidth = diskBubble.getWidth();
		diskBubbleHeight = diskBubble.getHeight();
	}

	/**
	 * 逐步逼近目标位置，使指针平滑移动
	 */
	private void updatePos() {
		// Each pointer moves one fifth of its remaining gap, times scale, per frame. Example: with
		// scale 1.5, horiBubbleX 100 and target 150, the step is 15, so the next frame is at 115.
		// A value equal to its target is left as it is.
		if (horiBubbleX > XPositionHorizontalBubble(z)) {
			horiBubbleX = (horiBubbleX - ((horiBubbleX - XPositionHorizontalBubble(z)) / 5f) * scale);
		}
		if (horiBubbleX < XPositionHorizontalBubble(z)) {
			horiBubbleX = (horiBubbleX + ((Math.abs(horiBubbleX - XPositionHorizontalBubble(z)) / 5f) * scale));
		}
		if (vertBubbleY > YPositionVerticalBubble(y)) {
			vertBubbleY = (vertBubbleY - ((vertBubbleY - YPositionVerticalBubble(y)) / 5f) * scale);
		}
		if (vertBubbleY < YPositionVerticalBubble(y)) {
			vertBubbleY = vertBubbleY + ((Math.abs((vertBubbleY - YPositionVerticalBubble(y)) / 5f)) * scale);
		}
		
		if (diskBubble_x > diskBubbleX) {
			diskBubble_x = diskBubble_x - ((Math.abs(diskBubble_x - diskBubbleX) / 5f) * scale);
		}
		if (diskBubble_x < diskBubbleX) {
			diskBubble_x = diskBubble_x + ((Math.abs(diskBubble_x - diskBubbleX) / 5f) * scale);
		}
		if (diskBubble_y < diskBubbleY) {
			diskBubble_y = diskBubble_y + ((Math.abs(diskBubble_y - diskBubbleY) / 5f) * scale);
		}
		if (diskBubble_y > diskBubbleY) {
			diskBubble_y = diskBubble_y - ((diskBubble_y - diskBubbleY) / 5f) * scale;
		}
	}
	// 初始化指针
	public void initPos() {
		// Each pointer starts centred on its bar or disk, using the same dp origins as onDraw.
		horiBubbleX = 18*scale + horizontalBarWidth / 2 - horizontalBubbleWidth / 2;
		vertBubbleY = 100*scale + verticalBarHeight / 2 - verticalBubbleHeight / 2;
		diskBubble_y = 120*scale + diskHeight / 2 - diskBubbleHeight / 2;
		diskBubble_x = 85*scale + diskWidth / 2 - diskBubbleWidth / 2;
	}

	// Wichtige Funktion um das Bild darzustellen, wird vom Loop-Objekt immer
	// wieder aufgerufen
	@Override
	public void onDraw(Canvas canvas) {

		// lockCanvas may return null, and then nothing is drawn; the white fill clears the
		// previous frame's pixels.
		if (canvas != null) {
			// 画布
			canvas.drawColor(Color.WHITE);
			// ----------------------------------------------------------------------------------------------
			// 指标
			canvas.drawBitmap(horizontalBar, 18*scale, 20*scale, null);
			horizontal_dest.left = (int)horiBubbleX;
			horizontal_dest.right = (int) (horiBubbleX + horizontal_tile_width);
			canvas.drawBitmap(horizontal_row,horizontal_source, horizontal_dest, null);
			// Two marker lines sit 2 dp outside the left and right edges of the centred pointer,
			// framing the level zone.
			canvas.drawLine(16*scale + horizontalBarWidth / 2 - horizontal_tile_width / 2, 23*scale, 16*scale + horizontalBarWidth / 2- horizontal_tile_width / 2, horizontalBarHeight + 17*scale, lines);
			canvas.drawLine(20*scale + horizontalBarWidth / 2 + horizontal_tile_width / 2, 23*scale, 20*scale + horizontalBarWidth / 2+ horizontal_tile_width / 2, horizontalBarHeight +17*scale, lines);
			// Overlays are drawn after the pointers so that the pointers appear beneath them.
			canvas.drawBitmap(horizontal_overlay, 18*scale, 20*scale, null);
			// The cast truncates toward zero, so a difference of 3.9 shows as 3.
			canvas.drawText(String.valueOf((int) (z - calibrationZ) + "度"),18*scale + horizontalBarWidth - 50 * scale, 20*scale + horizontalBarHeight + 30 * scale, font);
			// ----------------------------------------------------------------------------------------------
			canvas.drawBitmap(verticalBar, 18*scale, 100*scale, null);
			vertical_dest.top = (int)vertBubbleY;
			vertical_dest.bottom =(int) (vertBubbleY + vertical_tile_height);
			canvas.drawBitmap(vertical_row,vertical_source, vertical_dest, null);
			canvas.drawBitmap(vertical_bar_overlay, 18*scale, 100*scale, null);
			canvas.drawLine(21*scale, 98*scale + verticalBarHeight / 2 - vertical_tile_height / 2, 15*scale + verticalBarWidth, 98*scale + verticalBarHeight / 2- vertical_tile_height / 2, lines);
			canvas.drawLine(21*scale, 102*scale + verticalBarHeight / 2 + vertical_tile_height / 2, 15*scale + verticalBarWidth, 102*scale + verticalBarHeight / 2+ vertical_tile_height / 2, lines);
			canvas.drawText(String.valueOf((int) (y - calibrationY) + "度"), 70*scale,370 * scale, font);
			// ----------------------------------------------------------------------------------------------
			canvas.drawBitmap(disk, 85*scale, 120*scale, null);			
			canvas.drawBitmap(diskBubble, diskBubble_x,diskBubble_y, null);
			canvas.drawBitmap(disk_overlay, 85*scale, 120*scale, null);
			canvas.drawCircle(85*scale + diskWidth / 2,120*scale + diskHeight / 2, 20 * scale, circle);
		}
	}

	// 无需处理
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	// 启动循环
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// 已结束的线程不能再次启动，需重新创建
		if (loop.getState() != Thread.State.NEW) {
			// A Thread can be started only once, so a recreated surface gets a fresh Loop.
			loop = new Loop(getHolder(), this);
		}
		loop.start();
		loop._run = true;
	}

	// 循环结束
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag lets run() exit after the frame in progress.
		loop._run = false;
	}

	// 循环
	private class Loop extends Thread {
		private SurfaceHolder _surfaceHolder;
		/**
		 * volatile so that the loop thread sees the UI thread's write in surfaceDestroyed.
		 */
		private volatile boolean _run = true;
		public GrafikPanel _gra;

		public Loop(SurfaceHolder surfaceHolder, GrafikPanel gra) {
			_gra = gra;
			_surfaceHolder = surfaceHolder;
		}

		/**
		 * Lint flags a direct call to onDraw; here the thread draws onto the holder's canvas
		 * itself.
		 */
		@SuppressLint("WrongCall")
		@Override
		public void run() {
			while (_run) {
				Canvas c = null;
				try {
					// Canvas sperren
					c = _surfaceHolder.lockCanvas(null);
					// Target, easing and drawing run under the holder's lock as one step; while
					// gehalten is true the targets still update but the pointers freeze.
					synchronized (_surfaceHolder) {
						_gra.DiskBubblePos();
						if (gehalten == false)
							_gra.updatePos();
						_gra.onDraw(c);
					}
				} finally {
					// Posting in finally releases the canvas even if drawing throws; a null canvas
					// was never locked and is skipped.
					if (c != null) {
						_surfaceHolder.unlockCanvasAndPost(c);
					}
				}
			}
		}

	}

}
