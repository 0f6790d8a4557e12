/*
 * A three-line TextView showing the previous, current and next items. On touch release it moves
 * the selection by the number of line heights dragged. setCurrentItem clamps the index, redraws
 * and notifies listeners with the old and new index, while setAdapter resets to 0 silently.
 * TEXT_SIZE is applied on every redraw.
 */
package com.alritro.meap.widget.wheel;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择：显示当前项及上下各一项，上下拖动一格换一项，换项后通知监听
 */
public class WheelView extends TextView {

	/** 文字大小(sp)，0 时用默认大小 */
	public int TEXT_SIZE = 0;

	private WheelAdapter adapter;
	private int currentItem;
	private float downY;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setGravity(Gravity.CENTER);
		setLines(3);
		setTextColor(Color.BLACK);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Resets to the first item without notifying listeners.
		currentItem = 0;
		refresh();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// With no adapter or no items the call is ignored and currentItem stays as it was.
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// For 5 items, 7 becomes 4 and -2 becomes 0.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		// The same index causes no redraw and no notification.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			refresh();
			// Iterates a copy so that a listener may add listeners during the callback.
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, index);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void refresh() {
		if (adapter == null) {
			setText("");
			return;
		}
		if (TEXT_SIZE > 0) {
			setTextSize(TEXT_SIZE);
		}
		// At the first or last item, the adapter returns null here and that line is left blank;
		// for items {A, B, C} at index 0 the text is "\nA\nB".
		String prev = adapter.getItem(currentItem - 1);
		String next = adapter.getItem(currentItem + 1);
		String cur = adapter.getItem(currentItem);
		setText((prev == null ? "" : prev) + "\n" + (cur == null ? "" : cur) + "\n" + (next == null ? "" : next));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float step = getLineHeight();
			// Dragging up moves forward. With line height 40, a press at 200 and release at 100
			// gives 2.5, which rounds to 3. A zero line height is treated as 1 to avoid division
			// by zero.
			int moved = Math.round((downY - event.getY()) / (step == 0 ? 1 : step));
			setCurrentItem(currentItem + moved);
		}
		// Consumes every event; moves are ignored, so the text only changes on release.
		return true;
	}
}
