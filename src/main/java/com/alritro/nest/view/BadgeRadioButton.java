/*
 * Radio button that paints a filled circle badge after its normal drawing. The badge has three
 * states held in mBadgeText: null hides it, an empty string shows a plain dot of fixed radius, and
 * a number shows a circle sized to fit the text. Each show or hide method updates that state and
 * the circle geometry, then invalidates so onDraw paints it. The circle's left edge starts
 * mOffsetX to the right of the horizontal center, and its top edge sits mOffsetY below the top.
 */
package com.alritro.nest.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.alritro.nest.utils.Tools;
import com.alritro.rmad.R;

public class BadgeRadioButton extends CircleRadioButton {

    /**
     * In sp; converted to pixels in init.
     */
    private static final float DEFAULT_BADGE_TEXT_SIZE = 6;

    // 角标偏离RadioButton左上角的距离（dp）
    private static final float DEFAULT_OFFSET_X = 4;
    private static final float DEFAULT_OFFSET_Y = 2;

    /**
     * In dp; used only for the plain dot.
     */
    private static final float DEFAULT_RADIUS = 5;

    /**
     * Added to the radius as raw pixels, with no dp conversion.
     */
    private static final float DEFAULT_BADGE_TEXT_MARGIN = 2;

    /**
     * Larger counts are shown as "99+".
     */
    private static final int MAX_BADGE_NUMBER = 99;

    private TextPaint mBadgeTextPaint;
    private float mBadgeTextSize;

    private Paint mBadgeBgPaint;

    private float mCircleRadius;
    private float mTextOffsetX;
    private float mTextOffsetY;

    /**
     * null means hidden, empty means a dot with no text.
     */
    private String mBadgeText;

    /**
     * Pixel values, converted once from the dp defaults in init.
     */
    private int mOffsetX;
    private int mOffsetY;

    public BadgeRadioButton(Context context) {
        super(context);
        init();
    }

    public BadgeRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 初始化基本设置
     */
    private void init() {

        mOffsetX = Tools.dip2px(this.getContext(), DEFAULT_OFFSET_X);
        mOffsetY = Tools.dip2px(this.getContext(), DEFAULT_OFFSET_Y);

        // badge正文画笔
        mBadgeTextPaint = new TextPaint();
        // Converted with display metrics, so the size follows the user's font scale.
        mBadgeTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_BADGE_TEXT_SIZE, this.getResources().getDisplayMetrics());
        mBadgeTextPaint.setTextSize(mBadgeTextSize);
        mBadgeTextPaint.setColor(Color.WHITE);
        mBadgeTextPaint.setAntiAlias(true);
        mBadgeTextPaint.setSubpixelText(true);
        mBadgeTextPaint.setFakeBoldText(true); // 加粗

        // badge背景画笔，目前是圆
        mBadgeBgPaint = new Paint();
        mBadgeBgPaint.setAntiAlias(true);
        mBadgeBgPaint.setColor(this.getResources().getColor(R.color.color_FC5E6B));
        mBadgeBgPaint.setStyle(Paint.Style.FILL);

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBadge(canvas);
    }

    private void drawBadge(Canvas canvas) {
        if (mBadgeText != null) {

            // 圆点中心点
            float cecX = this.getWidth() / 2 + mOffsetX + mCircleRadius;
            float cecY = mOffsetY + mCircleRadius;

            // 画背景
            canvas.drawCircle(cecX, cecY, mCircleRadius, mBadgeBgPaint);

            // 画文字
            if (!mBadgeText.isEmpty()) {
                // Text offsets come from showBadge(int) and place the text's center on the
                // circle's center.
                canvas.drawText(mBadgeText, cecX + mTextOffsetX, cecY + mTextOffsetY, mBadgeTextPaint);
            }
        }
    }

    public void hidBadge() {
        mBadgeText = null;
        invalidate();
    }

    public void showBadge() {
        // Text offsets are left as they were; they are not used because empty text is not drawn.
        mBadgeText = "";
        mCircleRadius = Tools.dip2px(this.getContext(), DEFAULT_RADIUS);
        invalidate();
    }

    public void showBadge(int i) {

        // For example 120 becomes "99+"; values of 99 or less, including negative ones, are shown
        // as they are.
        if (i > MAX_BADGE_NUMBER) {
            mBadgeText = String.valueOf(MAX_BADGE_NUMBER) + "+";
        } else {
            mBadgeText = String.valueOf(i);
        }

        // 计算文字高度和宽度
        float textWidth = mBadgeTextPaint.measureText(mBadgeText);
        Paint.FontMetrics fm = mBadgeTextPaint.getFontMetrics();
        // Full font box height from top to bottom, the same for every digit string.
        float textHeight = fm.bottom - fm.top;
        // 圆半径 = 文字宽/高最大值的一半 + 隔离带
        mCircleRadius = Math.max(textWidth, textHeight) / 2 + DEFAULT_BADGE_TEXT_MARGIN;
        // 绘制时起始坐标
        mTextOffsetX = -textWidth / 2;
        // top is negative and bottom positive, so this puts the middle of the font box on the
        // center; with top −20 and bottom 6 the baseline goes 7 px below the center, and the box
        // spans 13 px above and below it.
        mTextOffsetY = -(fm.bottom + fm.top) / 2;

        invalidate();
    }


}
