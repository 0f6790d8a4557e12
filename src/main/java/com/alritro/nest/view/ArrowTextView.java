/*
 * Text view that draws a small arrow bitmap near its right edge, vertically centered, whenever the
 * last laid-out line is ellipsized. setState chooses between the up and down bitmaps; the state
 * starts as DOWN. Both bitmaps are decoded once per instance when it is constructed and then
 * reused on each draw.
 */
package com.alritro.nest.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.util.AttributeSet;

import com.alritro.rmad.R;

/**
 * 在文字显示不全时，右侧会显示一个小三角
 */
public class ArrowTextView extends AppCompatTextView {

    public enum ArrowState {DOWN, UP}

    private ArrowState state = ArrowState.DOWN;

    private Bitmap arrowDown;
    private Bitmap arrowUp;

    private Paint paint;

    public ArrowTextView(Context context) {
        super(context);
        initView();
    }

    public ArrowTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ArrowTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        arrowDown = BitmapFactory.decodeResource(getResources(), R.mipmap.textview_arrow_down);
        arrowUp = BitmapFactory.decodeResource(getResources(), R.mipmap.textview_arrow_up);
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean isEllipse = false;
        // The layout is null before the first measure, and then no arrow is drawn.
        Layout l = getLayout();
        if (l != null) {
            int lines = l.getLineCount();
            if (lines > 0)
                if (l.getEllipsisCount(lines - 1) > 0) {
                    isEllipse = true;
                }
        }

        if (isEllipse) {
            Bitmap bitmap = state == ArrowState.UP ? arrowUp : arrowDown;
            // The bitmap's center sits at the middle of the right padding. Example: width 200,
            // right padding 40, bitmap 20 wide gives left 200 − 20 − 10 = 170, so its center is
            // 180, midway between 160 and 200.
            canvas.drawBitmap(bitmap, this.getWidth() - this.getPaddingRight() / 2 - bitmap.getWidth() / 2,
                    this.getHeight() / 2 - bitmap.getHeight() / 2, paint);
        }
    }

    /**
     * 设置状态
     *
     * @param state
     */
    public void setState(ArrowState state) {
        // Redraws only when the state really changes.
        if (this.state != state) {
            this.state = state;
            invalidate();
        }
    }
}
