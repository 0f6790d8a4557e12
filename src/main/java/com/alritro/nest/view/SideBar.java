package com.alritro.nest.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 通讯录快速索引栏: "#" and A to Z down the side of a contact list; touching a letter scrolls the list to
 * the first row of that letter, as the list's SectionIndexer adapter finds it (the section is the
 * letter's character code).
 */
public class SideBar extends View {

	private static final char[] LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private ListView mListView;
	private SectionIndexer mIndexer;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListView(ListView listView, SectionIndexer indexer) {
		mListView = listView;
		mIndexer = indexer;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mListView == null || mIndexer == null || getHeight() == 0) {
			return true;
		}
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		int position = mIndexer.getPositionForSection(LETTERS[index]);
		if (position != -1) {
			mListView.setSelection(position);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = (float) getHeight() / LETTERS.length;
		mPaint.setColor(Color.rgb(0x66, 0x66, 0x66));
		mPaint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, cell * (i + 1) - cell * 0.2f, mPaint);
		}
	}
}
