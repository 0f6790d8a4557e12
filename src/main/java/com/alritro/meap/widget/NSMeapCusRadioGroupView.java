/*
 * Inflates a layout looked up by name into this view, picks three buttons from it by id name, and
 * registers them in buttons together with any added later through addButton. A click on a
 * registered button makes it currentSelected, and refreshStyle gives it the selected colors and
 * returns the previous one to the normal colors. Each color setter stores its value and repaints
 * right away only the buttons that match its selection state; otherwise colors change only through
 * clicks. setOrientation is redirected to the inner container.
 */
package com.alritro.meap.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * MEAP定制化的RadioGroup：<br>
 * 1. 由布局nsmeap_customeradiogroup中的三个按钮组成，可通过addButton追加按钮<br>
 * 2. 点击按钮时切换选中与未选中的文本颜色和背景颜色<br>
 * 3. 按钮容器的方向可以更改<br>
 * */
public class NSMeapCusRadioGroupView extends LinearLayout implements
		View.OnClickListener {
	/**当前选中的按钮*/
	private Button currentSelected;
	/**之前选中的按钮*/
	private Button oldSelected;
	/** 未选中时按钮背景颜色 */
	private int btnBackgroundColor;
	/** 未选中时文本的颜色 */
	private int textColor;
	/** 选中时按钮的背景颜色 */
	private int selectedBackgrondColor;
	/** 选中时文本的颜色 */
	private int selectedTextColor;

	/**
	 * This is the inner container found in the inflated layout; the overridden setOrientation acts
	 * on it, not on this view.
	 */
	private LinearLayout ll_container;

	private Button bt_A;
	private Button bt_B;
	private Button bt_C;

	/** 按钮集合 */
	private List<Button> buttons = new ArrayList<Button>();

	/**
	 * Before any click currentSelected is null, so every registered button takes this color.
	 */
	public void setBtnBackgroundColor(int btnBackgroundColor) {
		this.btnBackgroundColor = btnBackgroundColor;
		// 未选中按钮全部更换颜色
		for (int i = 0; i < buttons.size(); i++) {
			if (buttons.get(i) != currentSelected) {
				buttons.get(i).setBackgroundColor(btnBackgroundColor);
			}
		}
	}

	/**
	 * Before any click no button matches, so only the stored value changes, and it is used at the
	 * next refreshStyle.
	 */
	public void setSelectedBackgrondColor(int selectedBackgrondColor) {
		this.selectedBackgrondColor = selectedBackgrondColor;
		// 选中按钮更换颜色
		for (int i = 0; i < buttons.size(); i++) {
			if (buttons.get(i) == currentSelected) {
				buttons.get(i).setBackgroundColor(selectedBackgrondColor);
			}
		}
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		// 非选中按钮更换文本颜色
		for (int i = 0; i < buttons.size(); i++) {
			if (buttons.get(i) != currentSelected) {
				buttons.get(i).setTextColor(textColor);
			}
		}
	}

	public void setSelectedTextColor(int selectedTextColor) {
		this.selectedTextColor = selectedTextColor;
		// 选中按钮更换文本颜色
		for (int i = 0; i < buttons.size(); i++) {
			if (buttons.get(i) == currentSelected) {
				buttons.get(i).setTextColor(selectedTextColor);
			}
		}
	}

	/**
	 * This only stores the reference and changes no colors. A later click on that same button is
	 * then ignored by onClick, because it already equals currentSelected.
	 */
	public void setCurrentSelected(Button currentSelected) {
		this.currentSelected = currentSelected;
	}

	/**
	 * 设置字体大小(sp)
	 * 
	 * @param size
	 *            float
	 */
	public void setTextSize(float size) {

		// The size applies to the buttons registered so far; buttons added later keep their own
		// size.
		for (int i = 0; i < buttons.size(); i++) {
			buttons.get(i).setTextSize(size);
		}

	}

	/**
	 * 添加按钮文本
	 * 
	 * @param texts
	 *            str
	 */
	public void setTexts(String[] texts) {

		// Example with three buttons: {"a"} gives "a", "undefined", "undefined", and five texts
		// label the three buttons while the extra two are ignored. null labels every button
		// "undefined".
		if (texts != null) {

			if (texts.length >= buttons.size()) {// 数组数量多于展现按钮数量
				for (int i = 0; i < texts.length && i < buttons.size(); i++) {
					buttons.get(i).setText(texts[i]);
				}
			} else {// 数组数量小于按钮数量
				for (int i = 0; i < buttons.size(); i++) {

					if (i < texts.length) {
						buttons.get(i).setText(texts[i]);
					} else {
						buttons.get(i).setText("undefined");
					}

				}
			}

		} else {// 文本没有指定

			for (int i = 0; i < buttons.size(); i++) {
				buttons.get(i).setText("undefined");
			}

		}
	}

	public NSMeapCusRadioGroupView(Context context) {
		super(context);
		initView(context);
	}

	public NSMeapCusRadioGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * This returns the live list, so changes made by callers affect which buttons the setters and
	 * clicks handle.
	 */
	public List<Button> getButtons() {
		return buttons;
	}

	/**
	 * 设置按钮的方向
	 * 
	 * @param orientation
	 *            int
	 */
	@Override
	public void setOrientation(int orientation) {
		// Before initView assigns the container, this call has no effect.
		if (ll_container != null) {
			ll_container.setOrientation(orientation);
		}
	}

	/**
	 * The layout and ids are resolved by name at runtime, so the host package must define
	 * nsmeap_customeradiogroup, ll_container and the three button ids; the inflated layout is
	 * attached to this view.
	 */
	private void initView(Context context) {

		int layout = context.getResources().getIdentifier(
				"nsmeap_customeradiogroup", "layout", context.getPackageName());
		View view = View.inflate(context, layout, this);

		// 根据你的xml中的Button id获取实例
		int containerId = context.getResources().getIdentifier("ll_container",
				"id", context.getPackageName());
		ll_container = (LinearLayout) view.findViewById(containerId);

		int bt_A_id = context.getResources().getIdentifier(
				"btA_of_cusRadioBt", "id", context.getPackageName());
		bt_A = (Button) view.findViewById(bt_A_id);
		int bt_B_id = context.getResources().getIdentifier(
				"btB_of_cusRadioBt", "id", context.getPackageName());
		bt_B = (Button) view.findViewById(bt_B_id);
		int bt_C_id = context.getResources().getIdentifier(
				"btC_of_cusRadioBt", "id", context.getPackageName());
		bt_C = (Button) view.findViewById(bt_C_id);

		buttons.add(bt_A);
		buttons.add(bt_B);
		buttons.add(bt_C);

		for (int i = 0; i < buttons.size(); i++) {
			buttons.get(i).setOnClickListener(this);
		}

		// 默认显示为undefined按钮
		setTexts(null);

	}

	/**
	 * 追加按钮，格式应与原来一致
	 */
	public void addButton(Button bt) {
		// The button is added to this view directly, not to ll_container, so setOrientation does
		// not arrange it; it still joins click handling and the color setters.
		addView(bt);
		bt.setOnClickListener(this);
		buttons.add(bt);
	}

	/**
	 * 更换样式
	 */
  private void refreshStyle() {
		// 给当前选中按钮更换颜色
		currentSelected.setTextColor(selectedTextColor);
		// The new selection is colored first and the previous one restored. oldSelected is then
		// updated so the next click restores this button. Colors stay 0 until their setters are
		// called.
		currentSelected.setBackgroundColor(selectedBackgrondColor);

		// 把旧按钮更改回原来的颜色
		if (oldSelected != null) {
			oldSelected.setTextColor(textColor);
		oldSelected.setBackgroundColor(btnBackgroundColor);
	}
		// 标记新按钮已选中
		oldSelected = currentSelected;
	}

	@Override
	public void onClick(View v) {
		// Views that are not Buttons are ignored, and clicking the already selected button does
		// nothing.
		if (v instanceof Button) {

			if (v != currentSelected) {
				Button bt = (Button) v;
				currentSelected = bt;
				refreshStyle();
			}
		}
	}
}
