/*
 * Fills a day header in the meet list. The date is coloured with the branding colour for today,
 * the header colour for a later time and the disable colour for an earlier one. The date is
 * formatted with a "Today" prefix or with a weekday, and the info text shows only when the day has
 * no meets. The hour style of the date string follows the system setting via AndroidUtils.
 */
package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.vo.MeetListHeaderItem;

import java.util.Calendar;
import java.util.Date;

import tellh.com.stickyheaderview_rv.a.e;
import tellh.com.stickyheaderview_rv.a.f;

public class MeetListHeaderViewBinder extends f<MeetListHeaderItem, MeetListHeaderViewBinder.ViewHolder> {
    private Context context;

    public MeetListHeaderViewBinder(Context context) {
        this.context = context;
    }

    @Override
    public void bindView(e adapter, MeetListHeaderViewBinder.ViewHolder holder, int position, MeetListHeaderItem entity) {
        if (entity == null) {
            return;
        }
        Date date = entity.getDate();
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(date);
        // The same isToday test decides both the colour and the "Today" prefix, so the two always
        // agree.
        if (DateUtils.isToday(date.getTime())) {
            holder.dateText.setTextColor(OrgBranding.getInstance().getBrandingColor());
            holder.infoText.setTextColor(OrgBranding.getInstance().getBrandingColor());
        } else if (date.getTime() > (new Date()).getTime()) {
            holder.dateText.setTextColor(context.getResources().getColor(R.color.calendar_meet_header_color));
            holder.infoText.setTextColor(context.getResources().getColor(R.color.calendar_meet_header_color));
        } else {
            holder.dateText.setTextColor(context.getResources().getColor(R.color.calendar_meet_header_disable_color));
            holder.infoText.setTextColor(context.getResources().getColor(R.color.calendar_meet_header_disable_color));
        }

        String dateString = "";

        long startTime = date.getTime();
        // Today's header reads "Today " plus the date with its year but no weekday; other days
        // show the weekday instead of the prefix.
        if (DateUtils.isToday(startTime)) {
            dateString = context.getResources().getString(R.string.Today) + " ";
            dateString += DateUtils.formatDateTime(context, startTime, DateUtils.FORMAT_CAP_AMPM | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | (AndroidUtils.getSystemHourFormat(context)));
        } else {
            dateString = DateUtils.formatDateTime(context, startTime, DateUtils.FORMAT_CAP_AMPM | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | (AndroidUtils.getSystemHourFormat(context)));
        }
        holder.dateText.setText(dateString);

        // The info text is visible only for a day without meets and hidden as soon as the day has
        // one.
        if (entity.hasMeet()) {
            holder.infoText.setVisibility(View.GONE);
        } else {
            holder.infoText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public MeetListHeaderViewBinder.ViewHolder provideViewHolder(View itemView) {
        return new MeetListHeaderViewBinder.ViewHolder(itemView);
    }

    @Override
    public int getItemLayoutId(e adapter) {
        return R.layout.mx_meet_list_item_header;
    }

    static class ViewHolder extends f.a {
        TextView dateText;
        TextView infoText;

        public ViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            infoText = (TextView) itemView.findViewById(R.id.tv_info);
        }
    }

}
