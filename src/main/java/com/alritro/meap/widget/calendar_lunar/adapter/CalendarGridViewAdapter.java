/*
 * Supplies the 42 day cells of one month view. getItem computes each cell's date from the month's
 * first day. getView builds a new cell for that date, grays days outside the month and highlights
 * the date given to setSelectedDate.
 */
package com.alritro.meap.widget.calendar_lunar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * 一个月的日期格：从该月1日所在周的周日起共六周；每格为 id=位置+5000、tag 为日期的 LinearLayout，
 * 非本月日期灰色，选中日期高亮
 */
public class CalendarGridViewAdapter extends BaseAdapter {

	/**
	 * Six weeks always fit a month: a first day on Saturday starts 6 cells in, and 6 + 31 = 37,
	 * which is at most 42.
	 */
	private static final int CELLS = 42;

	private final Context context;
	private final Calendar month;
	private Calendar selected;

	public CalendarGridViewAdapter(Context context, Calendar month) {
		this.context = context;
		// Cloned so later changes to the caller's Calendar do not shift this grid.
		this.month = (Calendar) month.clone();
	}

	public void setSelectedDate(Calendar selected) {
		this.selected = selected;
	}

	@Override
	public int getCount() {
		return CELLS;
	}

	@Override
	public Object getItem(int position) {
		Calendar start = (Calendar) month.clone();
		start.set(Calendar.DAY_OF_MONTH, 1);
		// Steps back to the Sunday on or before the first: a first on Wednesday (DAY_OF_WEEK 4)
		// steps back 3 days, so position 3 is the first.
		start.add(Calendar.DAY_OF_MONTH, -(start.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		start.add(Calendar.DAY_OF_MONTH, position);
		return start.getTime();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout cell = new LinearLayout(context);
		// A new view is built on each call; the id offset and the Date tag let code reading the
		// grid find a cell and its date.
		cell.setId(position + 5000);
		cell.setGravity(Gravity.CENTER);
		Date date = (Date) getItem(position);
		cell.setTag(date);
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
		boolean inMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
		text.setTextColor(inMonth ? Color.BLACK : Color.GRAY);
		// Compares year and day of year, so the time of day in selected is ignored.
		if (selected != null && day.get(Calendar.YEAR) == selected.get(Calendar.YEAR)
				&& day.get(Calendar.DAY_OF_YEAR) == selected.get(Calendar.DAY_OF_YEAR)) {
			cell.setBackgroundColor(0xFF90CAF9);
			cell.setSelected(true);
		}
		cell.addView(text);
		return cell;
	}
}
