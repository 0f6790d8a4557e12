/*
 * Lays out nine circles in a square 3x3 grid and records the order in which a finger passes over
 * them. Touch events add circles to a selection list. onDraw renders the rings, filled marks,
 * joining lines and a trailing line to the finger. Lifting the finger turns the selection into a
 * digit string for the listener. Grid positions are computed in onSizeChanged, and both touch
 * handling and drawing rely on that having run.
 */
package com.alritro.nest.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码控件: 3x3 九宫格, 手指依次经过的点(编号 1-9)组成手势密码, 抬起时回调
 */
public class NSMeapGestureLockView extends View {

	/** 手势至少连接的点数 */
	public static final int MIN_POINTS = 4;

	public interface OnGestureFinishListener {
		/**
		 * @param success 是否连接了至少 4 个点
		 * @param key     依次经过的点编号, 如 "1235"
		 */
		void OnGestureFinish(boolean success, String key);
	}

	private OnGestureFinishListener mListener;

	/**
	 * Centre x and y of each circle, indexed 0 to 8 row by row and filled in onSizeChanged.
	 */
	private final float[][] mCenters = new float[9][2];
	private float mRadius;
	/**
	 * Indices of touched circles in touch order; each index appears at most once.
	 */
	private final List<Integer> mSelected = new ArrayList<Integer>();
	private float mTouchX;
	private float mTouchY;
	/**
	 * True between down and up or cancel, and it controls the loose line drawn to the finger.
	 */
	private boolean mTouching;

	private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NSMeapGestureLockView(Context context) {
		super(context);
		init();
	}

	public NSMeapGestureLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NSMeapGestureLockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		mCirclePaint.setStyle(Paint.Style.STROKE);
		mCirclePaint.setStrokeWidth(2 * density);
		mCirclePaint.setColor(Color.GRAY);
		mSelectedPaint.setStyle(Paint.Style.FILL);
		mSelectedPaint.setColor(Color.rgb(0x2b, 0x8c, 0xe6));
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(4 * density);
		mLinePaint.setColor(Color.rgb(0x2b, 0x8c, 0xe6));
	}

	public void setOnGestureFinishListener(OnGestureFinishListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 保持正方形
		int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
		// If one measured side is zero, the other side is used so the view does not shrink to
		// nothing.
		if (size == 0) {
			size = Math.max(getMeasuredWidth(), getMeasuredHeight());
		}
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Each cell is a third of the side and each radius a quarter of a cell; a 300px view gets
		// 100px cells and radius 25, and index 4 sits at (150, 150).
		float cell = Math.min(w, h) / 3f;
		mRadius = cell / 4f;
		for (int i = 0; i < 9; i++) {
			// The column is i % 3 and the row is i / 3, so index 5 is in row 1, column 2.
			mCenters[i][0] = cell * (i % 3) + cell / 2f;
			mCenters[i][1] = cell * (i / 3) + cell / 2f;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mTouchX = event.getX();
		mTouchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each new gesture starts from an empty selection.
			mSelected.clear();
			mTouching = true;
			selectPointAt(mTouchX, mTouchY);
			break;
		case MotionEvent.ACTION_MOVE:
			selectPointAt(mTouchX, mTouchY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouching = false;
			StringBuilder key = new StringBuilder();
			for (Integer index : mSelected) {
				// Indices are shifted by one, so the keys use the digits 1 to 9.
				key.append(index + 1);
			}
			// The selection is cleared before the callback, so the grid redraws empty whatever the
			// listener does.
			mSelected.clear();
			// A touch that never hit a circle reports nothing; otherwise success needs MIN_POINTS
			// digits, so "147" reports false and "1478" reports true.
			if (mListener != null && key.length() > 0) {
				mListener.OnGestureFinish(key.length() >= MIN_POINTS, key.toString());
			}
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	private void selectPointAt(float x, float y) {
		for (int i = 0; i < 9; i++) {
			float dx = x - mCenters[i][0];
			float dy = y - mCenters[i][1];
			// A point counts as hit when the touch lies inside its circle; points already chosen
			// are skipped, so passing back over one does not add it again.
			if (dx * dx + dy * dy <= mRadius * mRadius && !mSelected.contains(i)) {
				mSelected.add(i);
				// At most one point is added per event, so a circle crossed between two move
				// events without a sample inside it is left out.
				return;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < 9; i++) {
			canvas.drawCircle(mCenters[i][0], mCenters[i][1], mRadius, mCirclePaint);
			if (mSelected.contains(i)) {
				canvas.drawCircle(mCenters[i][0], mCenters[i][1], mRadius / 3f, mSelectedPaint);
			}
		}
		// Lines join the selected points in the order they were touched.
		for (int i = 1; i < mSelected.size(); i++) {
			float[] from = mCenters[mSelected.get(i - 1)];
			float[] to = mCenters[mSelected.get(i)];
			canvas.drawLine(from[0], from[1], to[0], to[1], mLinePaint);
		}
		// While the finger is down, a line follows it from the last selected point.
		if (mTouching && !mSelected.isEmpty()) {
			float[] last = mCenters[mSelected.get(mSelected.size() - 1)];
			canvas.drawLine(last[0], last[1], mTouchX, mTouchY, mLinePaint);
		}
	}
}
