package com.alritro.nest.home.activity.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.alritro.nest.market.view.RoundProgressBar;
import com.alritro.rmad.R;

/**
 * Progress bar that paints a centred status label over itself; setStatus chooses the label, its
 * colour and whether the bar is shown.
 */
public class HomeProgressView extends ProgressBar {
	private int mExampleColor = Color.RED;
	private float mExampleDimension = 0;
	private Drawable mExampleDrawable;
	
	private TextPaint mTextPaint;
	private float mTextWidth;
	private float mTextHeight;
		
	RoundProgressBar.ProgressStatus mStatus = RoundProgressBar.ProgressStatus.DOWN;
	private String mText = "下载";
	
	public HomeProgressView(Context context) {
		super(context);
		init(null, 0);
	}

	public HomeProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public HomeProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle) {
		// Load attributes (indices within R.styleable.HomeProgressView)
		final TypedArray a = getContext().obtainStyledAttributes(
				attrs, R.styleable.HomeProgressView, defStyle, 0);

		// These raw indices must follow the attribute order of the styleable, or colour, size and
		// drawable are read from the wrong slots.
		mExampleColor = a.getColor(
				2,
				mExampleColor);
		// Use getDimensionPixelSize or getDimensionPixelOffset when dealing with
		// values that should fall on pixel boundaries.
		mExampleDimension = a.getDimension(
				1,
				mExampleDimension);
		
		// The drawable and its callback are set only when the attribute is present, so
		// mExampleDrawable may be null.
		if (a.hasValue(3)) {
			mExampleDrawable = a.getDrawable(
					3);
			mExampleDrawable.setCallback(this);
		}

		// Every read from the typed array must come before this recycle.
		a.recycle();

		// Set up a default TextPaint object
		mTextPaint = new TextPaint();
		mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextAlign(Paint.Align.LEFT);
		mTextPaint.setColor(Color.WHITE);

		// Update TextPaint and text measurements from attributes
		invalidateTextPaintAndMeasurements();
	}
	
	private void invalidateTextPaintAndMeasurements() {
		mTextPaint.setTextSize(mExampleDimension);
		// A null label becomes empty, so neither measureText here nor getTextBounds in onDraw ever
		// receives null.
		if(mText == null){
			mText = "";
		}
		mTextWidth = mTextPaint.measureText(mText);
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
		// Holds only the distance below the baseline, not the full line height.
		mTextHeight = fontMetrics.bottom;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop();
		int paddingRight = getPaddingRight();
		int paddingBottom = getPaddingBottom();
		int contentWidth = getWidth() - paddingLeft - paddingRight;
		int contentHeight = getHeight() - paddingTop - paddingBottom;
				
    	Rect bounds = new Rect();    	
        // Centring uses the glyph bounds, not the measured width. Example: a view 200 by 60 with
        // bounds (0, -20, 80, 5) has bounds centre (40, -8), so the text is drawn at x 60 with its
        // baseline at y 38.
        mTextPaint.getTextBounds(mText, 0, mText.length(), bounds);
        // Center the text in the view
        int w = this.getWidth() / 2 - bounds.centerX();
        int h = this.getHeight() / 2 - bounds.centerY();
        canvas.drawText(mText, w, h, mTextPaint);
	}

	/**
	 * Gets the example string attribute value.
	 *
	 * @return The example string attribute value.
	 */
	public String getExampleString() {
		return mText;
	}

	/**
	 * Sets the view's example string attribute value. In the example view, this string
	 * is the text to draw.
	 *
	 * @param exampleString The example string attribute value to use.
	 */
	public void setExampleString(String exampleString) {
		mText = exampleString;
		invalidateTextPaintAndMeasurements();
	}

	/**
	 * Gets the example color attribute value.
	 *
	 * @return The example color attribute value.
	 */
	public int getExampleColor() {
		return mExampleColor;
	}

	/**
	 * Sets the view's example color attribute value.
	 *
	 * @param exampleColor The example color attribute value to use.
	 */
	public void setExampleColor(int exampleColor) {
		mExampleColor = exampleColor;
		invalidateTextPaintAndMeasurements();
	}

	/**
	 * Gets the example dimension attribute value.
	 *
	 * @return The example dimension attribute value.
	 */
	public float getExampleDimension() {
		return mExampleDimension;
	}

	/**
	 * Sets the view's example dimension attribute value. In the example view, this dimension
	 * is the font size.
	 *
	 * @param exampleDimension The example dimension attribute value to use.
	 */
	public void setExampleDimension(float exampleDimension) {
		mExampleDimension = exampleDimension;
		invalidateTextPaintAndMeasurements();
	}

	/**
	 * Gets the example drawable attribute value.
	 *
	 * @return The example drawable attribute value.
	 */
	public Drawable getExampleDrawable() {
		return mExampleDrawable;
	}

	/**
	 * Sets the view's example drawable attribute value.
	 *
	 * @param exampleDrawable The example drawable attribute value to use.
	 */
	public void setExampleDrawable(Drawable exampleDrawable) {
		mExampleDrawable = exampleDrawable;
	}
	
	public void setStatus(RoundProgressBar.ProgressStatus status) {
		mStatus = status;
		// Red is the label colour for every status except DOWN_LOADING, which switches to white
		// below.
		mTextPaint.setColor(0xffff0000);
		
		// REGISTER, OPEN, DOWN, INSTALL and unlisted statuses hide the view; UPDATE,
		// DOWN_CONTINUE, DOWN_LOADING and UPDATE_LOADING show it.
		switch(mStatus){
		case REGISTER:
			this.setVisibility(View.GONE);
			mText = this.getResources().getString(R.string.button_reg);
			break;
		case UPDATE:
			this.setVisibility(View.VISIBLE);
			mText = this.getResources().getString(R.string.button_update);
			break;
		case OPEN:
			mText = this.getResources().getString(R.string.button_openapp);
			this.setVisibility(View.GONE);
			break;
		case DOWN:
			mText = this.getResources().getString(R.string.button_download);
			this.setVisibility(View.GONE);
			break;
		case INSTALL:
			mText = this.getResources().getString(R.string.button_install);
			this.setVisibility(View.GONE);
			break;
		case DOWN_CONTINUE:
			mText = this.getResources().getString(R.string.button_download_continue);
			this.setVisibility(View.VISIBLE);			
			break;
		case DOWN_LOADING:
			mText = this.getResources().getString(R.string.button_download_loading);
			// The zero check avoids division by zero. Integer division truncates: progress 37 of
			// max 200 gives 3700 / 200 = 18, shown as "18%". The percentage is fixed when
			// setStatus runs, so later progress needs another setStatus call.
			if(this.getMax() != 0) {
				mText = this.getProgress() * 100 / this.getMax() + "%";
			} else {
				mText = "0%";
			}
			mTextPaint.setColor(0xffffffff);
			this.setVisibility(View.VISIBLE);
			break;
		case UPDATE_LOADING:
			mText = this.getResources().getString(R.string.button_update_loading);
			this.setVisibility(View.VISIBLE);
			break;
		default:
			mText = this.getResources().getString(R.string.button_download);
			this.setVisibility(View.GONE);
			break;
		}
		
		// Only the width is re-measured; the text size set earlier stays. postInvalidate queues
		// the redraw instead of drawing now.
		mTextWidth = mTextPaint.measureText(mText);
		this.postInvalidate();
	}
}
