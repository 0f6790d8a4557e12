/*
 * Forces a fixed aspect ratio on its own size and hands both dimensions to FrameLayout as exact
 * specs, so children are measured inside that box. One side is taken from the parent's spec and
 * the other derived from it by the ratio attribute; the base side is width by default.
 */
package com.alritro.nest.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.alritro.rmad.R;

public class SquareLayout extends FrameLayout {
    
    private static final String tag = SquareLayout.class.getSimpleName();
    
    /**
     * Any base value other than BASE_ON_HEIGHT is treated as width-based in onMeasure.
     */
    private static final int BASE_ON_HEIGHT = 1;
    private static final int BASE_ON_WIDTH = 2;
    
    private int baseON;
    /**
     * On a width base it is height over width; on a height base it is width over height.
     */
    private float ratio = 1.0f;
    
    public SquareLayout(Context context) {
        super(context);
        init(null);
    }
    
    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }
    
    public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }
    
    
    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SquareLayout);
            // styleable indices: 0 base side, 1 ratio
            baseON = typedArray.getInt(0, BASE_ON_WIDTH);
            ratio = typedArray.getFloat(1, 1.0f);
            typedArray.recycle();
        } else {
            baseON = BASE_ON_WIDTH;
            ratio = 1.0f;
        }
    }
    
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredHeight;
        int measuredWidth;
        if (baseON == BASE_ON_HEIGHT) {
            measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
            measuredWidth = (int) (measuredHeight * ratio);
        } else {
            measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            // Example: width 300 and ratio 1.5 give height 450. The cast truncates, so 301 and 1.5
            // give 451.
            measuredHeight = (int) (measuredWidth * ratio);
        }
        int specWidth = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
        int specHeight = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
        super.onMeasure(specWidth, specHeight);
    }
}
