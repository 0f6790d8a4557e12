/*
 * Shows an icon and a line of text taken from the layout "nsmeap_about". The layout and its child
 * ids are resolved by name at runtime against the host app's package. setIcon and setText change
 * the two views afterwards.
 */
package com.alritro.meap.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** 
 * 显示meap相关信息的控件
 */
public class NSMeapAboutView extends RelativeLayout{

	private ImageView iv_icon;
	private TextView tv_descripton;
	
	/**
	 * 构造函数
	 * @param context 表示上下文对象
	 * @param attrs 表示属性集
	 * @param defStyle 表示默认的样式
	 */
	public NSMeapAboutView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	/**
	 * 构造函数
	 * @param context 表示上下文对象
	 * @param attrs 表示属性集
	 */
	public NSMeapAboutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * 构造函数
	 * @param context 表示上下文对象
	 */
	public NSMeapAboutView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context){
		// getIdentifier returns 0 when a name is not found, so the host app must define the
		// nsmeap_about layout with ids iv_icon and tv_description. Otherwise inflation or the
		// later setIcon and setText calls fail.
		int layout = context.getResources().getIdentifier("nsmeap_about", "layout", context.getPackageName());
		View view = View.inflate(context, layout, this);
		int icon = context.getResources().getIdentifier("iv_icon", "id", context.getPackageName());
		int description = context.getResources().getIdentifier("tv_description", "id", context.getPackageName());
		iv_icon = (ImageView)view.findViewById(icon);
		tv_descripton = (TextView)view.findViewById(description);
	}
	
	/**
	 * 用于更换图标
	 * @param id 表示要更换图片的资源id
	 */
	public void setIcon(int id){
		iv_icon.setImageResource(id);
	}
	
	/**
	 *用于更换文本 
	 * @param text 表示更换的文本内容
	 */
	public void setText(String text){
		tv_descripton.setText(text);
	}
}
