/*
 * Lays out CheckBoxes added through addItem and tracks which are selected according to checkType:
 * single mode keeps one checked button in currentChecked/lastChecked, while the two multiple modes
 * collect checked boxes in checkedButtons. HALF_SELECT_TYPE also puts the ImageView iv at child
 * index 0 as a select-all toggle whose icon shows none, some or all selected, so item indices
 * start at 1 in that mode. setCheckType should be called before the user touches the boxes,
 * because it runs reset, which clears all state and rebuilds the toggle. onCheckedChanged keeps
 * the state current on every check change, and getSelectedItems reads it.
 */
package com.alritro.meap.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alritro.meap.core.util.NSMeapToast;

import java.util.LinkedList;
import java.util.List;

/***
 * MEAP定制RadioGroup和CheckBox组控件
 * <p>0. 继承LinearLayout,提供任意线性的复合按钮组。
 * <p>1. 添加CheckBox只需调用addItem(String item)方法传入对应Item的文本即可。
 * <p>2. 设置复选框类型通过setCheckType(int checkType)方法传入对应的类型,未设置类型时选择会提示先设置类型。
 * <p>3. 如果选择追加"全选"类型，会在最前面添加全选按钮，点击后在全选与全不选之间切换。
 * <p>4. 需要获取当前选中的项,通过getSelectedItems()方法返回一个 List<CheckBox>
 */

public class NSMeapCusGroupBoxView extends LinearLayout
		implements CompoundButton.OnCheckedChangeListener {

	/** 单选框类型 */
	public static final int SINGLE_TYPE = 1;
	/** 复选框类型 */
	public static final int MULTIPLE_TYPE = 2;
	/** 追加复选框全选类型 */
	public static final int HALF_SELECT_TYPE = 3;

	/** 复选框类型 */
	private int checkType;
	/** 当前单选类型选中的复选框 */
	private CompoundButton currentChecked;
	/** 上一个单选类型选中的复选框 */
	private CompoundButton lastChecked;
	/** 多选类型选中的复选框集合 */
	private List<CheckBox> checkedButtons = new LinkedList<CheckBox>();
	/** 全选按钮 */
	private ImageView iv = new ImageView(getContext());
	/** 全选按钮状态 半选情况或全选情况 */
	private boolean fullChecked;

	public NSMeapCusGroupBoxView(Context context) {
		super(context);
	}

	public NSMeapCusGroupBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getCheckType() {
		return checkType;
	}

	/**
	 * Changing the type at any time wipes the selection, because reset clears state and unchecks
	 * every item.
	 */
	public void setCheckType(int checkType) {
		this.checkType = checkType;
		// 设置复选框类型时，把原有复选框状态恢复
		reset();
	}

	/**
	 * State is cleared before the boxes are unchecked, so the onCheckedChanged callbacks fired by
	 * the uncheck loop see an empty selection.
	 */
	private void reset() {
		currentChecked = null;
		lastChecked = null;
		checkedButtons.clear();
		// 恢复全选UI
		if (getChildAt(0) instanceof ImageView) {
			removeViewAt(0);
		}

		// After the toggle is removed, every remaining child is cast to CheckBox, so only views
		// added through addItem may sit in this layout.
		for (int i = 0; i < getChildCount(); i++) {
			CheckBox cb = (CheckBox) getChildAt(i);
			cb.setChecked(false);
		}
		
		if (checkType == HALF_SELECT_TYPE) {
			int imgId = getResources().getIdentifier("star_unchecked",
					"drawable", getContext().getPackageName());
			iv.setImageResource(imgId);
			// Index 0 is the toggle, so both loops start at 1; setChecked fires onCheckedChanged,
			// which already updates checkedButtons and the icon for each box whose state actually
			// changes.
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// fullChecked is true only when every item is selected, so a click then clears
					// all of them; otherwise a click selects all of them.
					if (fullChecked) {
						fullChecked = false;
						// 去掉所有复选框的勾，并且把集合checkedButtons清空
						if (checkedButtons.size() > 0) {
							for (int i = 1; i < getChildCount(); i++) {
								((CheckBox) getChildAt(i)).setChecked(false);
							}
							checkedButtons.clear();
						}
						// 改变UI
						int changeId = getResources().getIdentifier(
								"star_unchecked", "drawable",
								getContext().getPackageName());
						iv.setImageResource(changeId);
					} else {
						fullChecked = true;
						// 所有复选框都打勾，并且把集合checkedButtons填满
						if (checkedButtons.size() < getChildCount() - 1) {
							for (int i = 1; i < getChildCount(); i++) {
								CheckBox cb = (CheckBox) getChildAt(i);
								cb.setChecked(true);
								// By this point the listener has usually added cb already, so the
								// contains guard keeps the list free of duplicates.
								if (!checkedButtons.contains(cb)) {
									checkedButtons.add(cb);
								}
							}
						}
						// 改变UI
						int changeId = getResources().getIdentifier(
								"star_checked", "drawable",
								getContext().getPackageName());
						iv.setImageResource(changeId);
					}
				}
			});

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Inserting at index 0 keeps the toggle first even if items were added earlier, and it
			// matches the loops that skip index 0.
			addView(iv, 0, lp);
		}
	}

	/**
	 * 提供外部调用添加CheckBox方法
	 * 
	 * @param item
	 *            CheckBox文本
	 */
	public void addItem(String item) {
		// No type check happens here; each box reports to this view's onCheckedChanged, and the
		// current checkType decides what is tracked.
		CheckBox cb = new CheckBox(getContext());
		cb.setText(item);
		cb.setOnCheckedChangeListener(this);
		addView(cb);
	}
	
	/**
	 * 返回所有选择的复选框
	 * <p>
	 * 没有选中项时返回null。
	 * 
	 * @return List<CheckBox> 选中的复选框集合
	 */
	public List<CheckBox> getSelectedItems() {

		// The returned list is the checkedButtons field itself. Single mode rebuilds it to hold
		// just the current button, and an empty selection gives null. With no type set, a toast is
		// shown and the list is still returned.
		switch (checkType) {

		case SINGLE_TYPE:
			if (currentChecked != null && currentChecked.isChecked()) {
				checkedButtons.clear();
				checkedButtons.add((CheckBox) currentChecked);
			} else {
				return null;
			}
			break;
		case MULTIPLE_TYPE:
			if (checkedButtons.size() == 0) {
				
				return null;
			}
			break;
		case HALF_SELECT_TYPE:
			if (checkedButtons.size() == 0) {
				
				return null;
			}
			break;
		default:
			NSMeapToast.showToast(getContext(), "没有设置复选框类型");
			break;
		}
		return checkedButtons;
	}
	

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		switch (checkType) {
		case SINGLE_TYPE:
			// Example: A is checked, then B is checked, so B becomes current and A is unchecked.
			// That uncheck re-enters here with isChecked false and is ignored, and lastChecked
			// becomes B. A user uncheck of the current box leaves currentChecked set, which is why
			// getSelectedItems tests isChecked.
			if (buttonView != currentChecked&&isChecked) {
				currentChecked = buttonView;
				if (lastChecked != null) {
					lastChecked.setChecked(false);
				}
				lastChecked = currentChecked;
			}
			break;
		case MULTIPLE_TYPE:
			if (isChecked) {
				checkedButtons.add((CheckBox) buttonView);
			} else {
				checkedButtons.remove((CheckBox) buttonView);
			}
			break;
		case HALF_SELECT_TYPE:

			if (isChecked) {
				checkedButtons.add((CheckBox) buttonView);
			} else {
				checkedButtons.remove((CheckBox) buttonView);
			}

			// The icon has three states, and the toggle is left out of the count. With three
			// items, 0 selected shows star_unchecked, 3 shows star_checked, and 1 or 2 shows
			// star_checked_half; only the full case sets fullChecked.
			if (checkedButtons.size() == 0) {// 恢复全选按钮初始状态
				int imgId = getResources().getIdentifier("star_unchecked",
						"drawable", getContext().getPackageName());
				iv.setImageResource(imgId);
				fullChecked = false;
			} else if (checkedButtons.size() == (getChildCount() - 1)) {// 全选
				int imgId = getResources().getIdentifier("star_checked",
						"drawable", getContext().getPackageName());
				iv.setImageResource(imgId);
				fullChecked = true;
			} else {// 半选
				int imgId = getResources().getIdentifier("star_checked_half",
						"drawable", getContext().getPackageName());
				iv.setImageResource(imgId);
				fullChecked = false;
			}
			break;
		default:
			// A check change with no type set shows this toast and records nothing.
			NSMeapToast.showToast(getContext(), "请先设置复选框类型");
			break;
		}

	}
}
