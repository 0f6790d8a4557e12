/*
 * Keeps its first child clear of its second by setting the first child's bottom margin to the
 * second child's measured height plus its top margin, then measuring again. It needs at least two
 * children with margin layout params, and it remeasures only when the margin changed. For example,
 * a 40 px second child with top margin 8 gives a bottom margin of 48.
 */
package com.alritro.nest.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ResizedFeedbackView extends FrameLayout {
    
    public ResizedFeedbackView(@NonNull Context context) {
        super(context);
    }
    
    public ResizedFeedbackView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View mContent = getChildAt(0);
        View mNumCount = getChildAt(1);
    
        MarginLayoutParams contentLayoutParams = (MarginLayoutParams) mContent.getLayoutParams();
        MarginLayoutParams numCountLayoutParams = (MarginLayoutParams) mNumCount.getLayoutParams();
    
        int bottomMargin = mNumCount.getMeasuredHeight() + numCountLayoutParams.topMargin;
        if (contentLayoutParams.bottomMargin != bottomMargin) {
            contentLayoutParams.bottomMargin = bottomMargin;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    
    }
}
