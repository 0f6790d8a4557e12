/*
 * Binds one day cell of a calendar list. The constructor sizes the item view and caches its child
 * views, and onBindViewHolder fills them from a CalendarListItem for a given position and selected
 * position. Because holders are reused, each visual state set in one branch is reset in the other.
 * Clicks are forwarded to an optional ItemClickListener.
 */
package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.CalendarListItem;
import com.belrazo.binder.ui.widget.BaseViewHolder;

import java.util.Calendar;

public class CalendarViewHolder extends BaseViewHolder {

    public View mRootView;
    public TextView mDayNumberTv;
    public TextView mWeekNameTv;
    public ImageView mIndicatorIv;
    public LinearLayout mBackgroundLayout;
    private Context mContext;
    private ItemClickListener mItemClickListener;

    /**
     * Replaces the item's layout params with a FrameLayout.LayoutParams of the given width and
     * height, so each cell takes the caller's pixel size.
     */
    public CalendarViewHolder(Context context, View itemView, int width, int height, ItemClickListener listener) {
        super(itemView);
        mContext = context;
        mRootView = itemView;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        mRootView.setLayoutParams(params);

        mDayNumberTv = (TextView) itemView.findViewById(R.id.tv_day_number);
        mWeekNameTv = (TextView) itemView.findViewById(R.id.tv_week_name);
        mIndicatorIv = (ImageView) itemView.findViewById(R.id.iv_event_indicator);
        mBackgroundLayout = (LinearLayout) itemView.findViewById(R.id.layoutBackground);

        mItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(Object object, int position, int selectPosition) {
        if (((CalendarListItem) object).isHide()) {
            mRootView.setVisibility(View.GONE);
        } else {
            mRootView.setVisibility(View.VISIBLE);
            Calendar cal = Calendar.getInstance();
            cal.setTime(((CalendarListItem) object).getDate());
            // %td gives the two-digit day of month, for example 05, and %ta gives the short
            // weekday name in the default locale, for example Sat.
            mDayNumberTv.setText(String.format("%td", cal));
            mWeekNameTv.setText(String.format("%ta", cal));
            // INVISIBLE rather than GONE keeps the indicator's space, so cells with and without
            // meetings keep the same layout.
            mIndicatorIv.setVisibility(((CalendarListItem) object).isMeetExist() ? View.VISIBLE : View.INVISIBLE);
            if (position == selectPosition) {
                mBackgroundLayout.setBackgroundResource(R.drawable.calendar_item_border_bg);
                // The cast requires calendar_item_border_bg to inflate as a GradientDrawable; the
                // stroke is 2dp wide in the branding color.
                GradientDrawable drawable = (GradientDrawable) mBackgroundLayout.getBackground();
                drawable.setStroke(UIDevice.dip2px(mBackgroundLayout.getContext(), 2.0f), OrgBranding.getInstance().getBrandingColor());
            } else {
                mBackgroundLayout.setBackgroundResource(0);
            }

            // Saturday and Sunday cells get the weekend color; other cells have their background
            // cleared, which undoes a weekend color left over when the holder is reused.
            int week = cal.get(Calendar.DAY_OF_WEEK);
            if (week == Calendar.SUNDAY || week == Calendar.SATURDAY) {
                mRootView.setBackgroundColor(mContext.getResources().getColor(R.color.weekend_item_bg));
            } else {
                mRootView.setBackgroundDrawable(null);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(view, position);
        }
    }

    interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
