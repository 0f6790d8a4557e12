/*
 * Builds a row of text tabs from a ViewPager's adapter and keeps the tab selection in step with
 * the pager. setViewPager clears the strip, resets its selected index to 0, registers a
 * page-change listener and then adds one tab per adapter page. Tapping a tab moves the pager, and
 * the pager's page-selected callback then tells the strip to record the index and redraw. The
 * selected index lives in DocumentTabStrip and changes only through these two paths.
 */
package com.alritro.nest.document.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritro.rmad.R;

public class DocumentTabLayout extends LinearLayout {

    private final DocumentTabStrip mTabStrip;

    private int mTextSize;

    private ViewPager mViewPager;

    /**
     * Forwards every page change to the strip, whether it came from a swipe or from a tab tap, so
     * the strip stores the new index and redraws.
     */
    private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            mTabStrip.onTabStripSelected(position);
        }
    };

    public DocumentTabLayout(Context context) {
        this(context, null);
    }

    public DocumentTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DocumentTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        //设置容器在控件中的方向
        setGravity(Gravity.BOTTOM);
        mTabStrip = new DocumentTabStrip(context);
        // The strip fills the whole layout; with vertical orientation and bottom gravity it is the
        // only child.
        addView(mTabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Read once here in pixels, which is why createDefaultTabView applies it with
        // COMPLEX_UNIT_PX rather than sp.
        mTextSize = getResources().getDimensionPixelSize(R.dimen.tab_text_size);
    }

    public void setViewPager(ViewPager viewPager) {
        mTabStrip.removeAllViews();
        //将选中页面设置为第一页
        mTabStrip.setSelectedPosition(0);
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageChangeListener);
            populateTabStrip();
        }
    }

    private TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        //设置text在控件中的方向，居中
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        //将文本设置为大写
        textView.setAllCaps(true);
        // Zero width with weight 1 gives every tab an equal share of the strip's width; for
        // example, three tabs on a 900 px strip get 300 px each.
        LayoutParams tabParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        textView.setLayoutParams(tabParams);
        int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.document_tab_text_padding_horizontal);
        textView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        return textView;
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        final View.OnClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabTitleView = createDefaultTabView(getContext());
            //显示标签名
            tabTitleView.setText(adapter.getPageTitle(i));
            tabTitleView.setOnClickListener(tabClickListener);
            // The tag holds the page index that TabClickListener reads back. It must stay an
            // Integer for the cast in onClick to succeed.
            tabTitleView.setTag(i);
            mTabStrip.addView(tabTitleView, i);
        }
    }

    /**
     * 点击标签时，viewpager显示相应页面
     */
    private class TabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int selectPosition = (Integer) v.getTag();
            // Tapping the current tab does nothing. The strip is not updated here;
            // pageChangeListener updates it after setCurrentItem.
            if (selectPosition != mTabStrip.getSelectedPosition()) {
                mViewPager.setCurrentItem(selectPosition);
            }
        }
    }
}
