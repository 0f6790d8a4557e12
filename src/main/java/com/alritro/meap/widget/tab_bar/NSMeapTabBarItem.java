package com.alritro.meap.widget.tab_bar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;

/**
 * A RadioButton used as one tab: icon above text, centred, with no radio circle, so a RadioGroup
 * keeps only one tab checked.
 */
public class NSMeapTabBarItem extends RadioButton
{

	private String mText;
	private Drawable mResource;
	private View.OnClickListener mListener;
	private Context mContext;

	/**
	 * 布局中实例化
	 * 
	 * @param context
	 * @param attrs
	 *            属性
	 */
	public NSMeapTabBarItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.mContext = context;
		// When inflated from XML, mText, mResource and mListener are still null here, so init()
		// keeps the text, icon and listener from the layout.
		init();
	}

	/**
	 * 代码中实例化
	 * 
	 * @param context
	 *            上下文
	 * @param resource
	 *            按钮图片
	 * @param txt
	 *            按钮文字
	 * @param listener
	 *            点击事件
	 */
	public NSMeapTabBarItem(Context context, Drawable resource, String txt,
			View.OnClickListener listener)
	{
		super(context);
		this.mContext = context;
		this.mResource = resource;
		this.mText = txt;
		this.mListener = listener;
		init();
	}

	private void init()
	{
		setButtonDrawable(android.R.color.transparent);
		if (mText != null)
			setText(mText);
		// The color is looked up by name in the host app's package; if no resource named black
		// exists, the id is 0 and the current text color is kept.
		int colorId = mContext.getResources().getIdentifier("black", "color",
				mContext.getPackageName());
		// resolve the resource id to its color value
		if (colorId != 0)
			setTextColor(mContext.getResources().getColor(colorId));
		if (mResource != null)
			setCompoundDrawablesWithIntrinsicBounds(null, mResource, null, null);
		setGravity(Gravity.CENTER);
		if (mListener != null)
			setOnClickListener(mListener);
	}

	/**
	 * 设置字体颜色
	 * 
	 * @param id
	 *            颜色id
	 */
	public void setColor(ColorStateList id)
	{
		setTextColor(id);
	}

	public void setColor(int id)
	{
		setTextColor(id);
	}

	/**
	 * 选项卡背景图片
	 * 
	 * @param drawable
	 */
	public void setBDrawable(Drawable drawable)
	{
		// Replaces the top compound icon set in init(), not the view background.
		setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
	}

}
