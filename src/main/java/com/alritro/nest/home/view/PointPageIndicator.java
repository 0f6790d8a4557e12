/*
 * Draws a horizontal row of bordered dots marking the selected page among pointCount pages.
 * Radius, gap and the two fill colors come from XML attributes with dp defaults. The count, radius
 * and gap setters clamp negatives to zero and request a new layout, while setSelected only
 * redraws. onMeasure forces an exact size that fits the dots, and onDraw paints each dot as a gray
 * border circle covered by a smaller fill circle.
 */
package com.alritro.nest.home.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.alritro.nest.utils.Tools;
import com.alritro.rmad.R;

public class PointPageIndicator extends View {

    // 默认半径6dp, 间距6dp, 灰色188,188,188; 白色
    private static final int DEFAULT_RADIUS_DP = 6;
    private static final int DEFAULT_GAP_DP = 6;
    private static final int DEFAULT_NORMAL_COLOR = Color.rgb(188, 188, 188);
    private static final int DEFAULT_SELECTED_COLOR = Color.WHITE;

    // 灰色边界, 默认外圈颜色:204, 204, 204
    private static final int DEFAULT_BORDER_COLOR = Color.rgb(204, 204, 204);
    // 默认边界宽度 0.5dp
    private static final float DEFAULT_BORDER_WIDTH_DP = 0.5f;

    private Paint paint;// 画笔
    private int pointRadius;// 圆点半径(px)
    private int gap;// 圆点间距(px)
    private int borderWidth;// 边界宽度(px)
    private int normalColor;// 普通颜色
    private int selectedColor;// 选中颜色

    private int selectedIndex;// 当前选中位置
    private int pointCount;// 总个数

    public PointPageIndicator(Context context) {
        this(context, null);
    }

    public PointPageIndicator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PointPageIndicator(Context context, @Nullable AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.PointPageIndicator);
        pointRadius = array.getDimensionPixelSize(
                R.styleable.PointPageIndicator_ppi_radius, toPx(DEFAULT_RADIUS_DP));
        gap = array.getDimensionPixelSize(R.styleable.PointPageIndicator_ppi_gap,
                toPx(DEFAULT_GAP_DP));
        normalColor = array.getColor(R.styleable.PointPageIndicator_ppi_normalColor,
                DEFAULT_NORMAL_COLOR);
        selectedColor = array.getColor(
                R.styleable.PointPageIndicator_ppi_selectedColor,
                DEFAULT_SELECTED_COLOR);
        array.recycle();

        // The border width is fixed at 0.5dp; no XML attribute or setter changes it.
        borderWidth = toPx(DEFAULT_BORDER_WIDTH_DP);

        paint = new Paint();
        paint.setAntiAlias(true);// 抗锯齿
        paint.setColor(Color.WHITE);// 画笔颜色默认白色
    }

    /**
     * The parent's specs are ignored and the view always takes exactly the dots' size: with 3
     * dots, radius 12px and gap 12px, the width is 3*24 + 2*12 = 96px and the height is 24px, and
     * zero dots give zero width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 计算要显示的宽度和高度
        int width = pointCount == 0 ? 0 :
                pointCount * 2 * pointRadius + (pointCount - 1) * gap;
        int height = 2 * pointRadius;
        // 转换成可用的测量规则
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        // 完成测量
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 指定初始圆心坐标
        float cy = getHeight() / 2;
        // The first centre sits one radius in from the left edge, so the first dot touches it;
        // each later centre moves by one diameter plus the gap.
        float cx = pointRadius;
        for (int i = 0; i < pointCount; i++) {
            // 先绘制外圆
            paint.setColor(DEFAULT_BORDER_COLOR);
            canvas.drawCircle(cx, cy, pointRadius, paint);
            // 后绘制内圆
            if (i == selectedIndex) {
                paint.setColor(selectedColor);
            } else {
                paint.setColor(normalColor);
            }
            // The fill circle is borderWidth smaller, so a ring of border color that many pixels
            // thick stays visible around it.
            canvas.drawCircle(cx, cy, pointRadius - borderWidth, paint);

            // 更新圆心x轴位移，y不用更新， 多个点时，y 都是一样的
            cx += 2 * pointRadius + gap;
        }
    }

    // 设置总个数
    public void setPointCount(int pointCount) {
        this.pointCount = pointCount < 0 ? 0 : pointCount;
        requestLayout(); // 重新布局
    }

    // 设置半径
    public void setPointRadius(int pointRadius) {
        this.pointRadius = pointRadius < 0 ? 0 : pointRadius;
        requestLayout();
    }

    // 设置间距
    public void setGap(int gap) {
        this.gap = gap < 0 ? 0 : gap;
        requestLayout();
    }

    // 设置选中位置
    public void setSelected(int position) {
        // No layout is requested because a new selection changes only colors, not the size.
        this.selectedIndex = position;
        invalidate();// 重画
    }

    private int toPx(float dpValue) {
        return Tools.dip2px(getContext(), dpValue);
    }

}
