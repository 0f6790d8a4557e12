/*
 * Builds a tab bar for a ViewPager: a strip of text tabs, one per page, above a thin divider.
 * Tapping a tab moves the pager to that page, and the pager's page-change callback tells the strip
 * which tab to highlight, so selection always goes through the pager. setViewPager must be called
 * after the pager has its adapter, because the tabs are built from that adapter once.
 */
package com.alritro.nest.market.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritro.rmad.R;

/**
 * 继承自 LinearLayout
 * 内含一个 AppStoreTabStrip 对象
 */

public class AppStoreTabLayout extends LinearLayout {

    private final AppStoreTabStrip mTabStrip;
    private ViewPager mViewPager;
    private int mTextSize;

    public AppStoreTabLayout(Context context) {
        this(context, null);
    }

    public AppStoreTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppStoreTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(LinearLayout.VERTICAL);


        mTabStrip = new AppStoreTabStrip(context);
        // Zero height with weight 1 lets the strip fill whatever height is left after the divider.
        addView(mTabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        // Add list divider
        View bottomLine = new View(context);
        bottomLine.setBackgroundColor(getResources().getColor(R.color.setting_pref_divider_color));
        addView(bottomLine, new LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, getResources()
                .getDimensionPixelSize(R.dimen.list_divider_height)));


        // Stored in pixels and later applied with COMPLEX_UNIT_PX, so it is not scaled a second
        // time.
        mTextSize = getResources().getDimensionPixelSize(R.dimen.tab_text_size);
    }

    /**
     * 设置 viewpager
     * @param viewPager viewpager
     */
    public void setViewPager(ViewPager viewPager) {
        // Clears the old tabs and resets the selection to the first tab before building tabs for
        // the new pager; passing null leaves an empty strip.
        mTabStrip.removeAllViews();
        mTabStrip.setSelectedPosition(0);
        mViewPager = viewPager;

        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageChangeListener);
            populateTabStrip();
        }
    }

    /**
     * 默认的 Tab 单元 View
     */
    private TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);

        textView.setGravity(Gravity.CENTER);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        textView.setAllCaps(true);

        // Zero width with weight 1 gives every tab an equal share of the strip's width.
        LayoutParams lp = new LayoutParams(0,
                LayoutParams.MATCH_PARENT, 1);

        textView.setLayoutParams(lp);

        return textView;
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        final View.OnClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;


            tabView = createDefaultTabView(getContext());
            final TextView textView = (TextView) tabView;

            textView.setText(adapter.getPageTitle(i));
            tabView.setOnClickListener(tabClickListener);
            // The tab's index is stored as its tag so the click listener can tell which page to
            // show.
            tabView.setTag(i);

            mTabStrip.addView(tabView, i);
        }
    }

    private class TabClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            final int pos = (int) v.getTag();
            // Tapping the already selected tab does nothing; otherwise the page change fires
            // onPageSelected, which updates the strip.
            if (pos != mTabStrip.getSelectedPosition()) {
                mViewPager.setCurrentItem(pos);
            }
        }
    }

    private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            mTabStrip.onTabStripSelected(position);
        }
    };

    /**
     * 设置 红点 显示
     * 0 开始
     * @param index 第几个 TAB
     * @param shouldDisplay 是否要显示
     */
    public void setRedDotDisplay(int index, boolean shouldDisplay) {
        mTabStrip.setRedDotDisplay(index, shouldDisplay);
    }
}
