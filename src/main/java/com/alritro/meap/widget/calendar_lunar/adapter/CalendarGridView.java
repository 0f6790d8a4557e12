/*
 * Grid laid out a week per row: seven columns that stretch to fill the width, with one pixel
 * between cells.
 */
package com.alritro.meap.widget.calendar_lunar.adapter;

import android.content.Context;
import android.widget.GridView;

/**
 * 一个月的日期网格：一周七列
 */
public class CalendarGridView extends GridView {

	public CalendarGridView(Context context) {
		super(context);
		setNumColumns(7);
		setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		setVerticalSpacing(1);
		setHorizontalSpacing(1);
	}
}
