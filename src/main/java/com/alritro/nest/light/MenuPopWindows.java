/*
 * Shows a popup built from alert_dialog with fixed action texts (copy, resu, other, wechat,
 * friend, webo) plus cancel. Each action text passes the clicked view to the caller's listener and
 * then closes the popup. The window fills the width, takes focus and uses a translucent dark
 * background. It closes when a touch ends above pop_layout.
 */
package com.alritro.nest.light;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alritro.rmad.R;

public class MenuPopWindows extends PopupWindow{

	private View mMenuView;
	private TextView titeView;
	private TextView cacel;
	private TextView copy;
	private TextView resu;
	private TextView other;
	private TextView wechat;
	private TextView friend;
	private TextView webo;
	private View line;
	private LinearLayout naLinearLayout;
	/**
	 * The constructor's isVisib parameter shadows this field, so the field stays false until
	 * setVisib is called.
	 */
	private boolean isVisib=false;


	public MenuPopWindows(Activity context,View.OnClickListener itemsOnClick,boolean isVisib){

		super(context);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.alert_dialog, null);
		// pop_line is kept so its visibility can follow pop_layout's.
		line=(View) mMenuView.findViewById(R.id.pop_line);
		// Tapping mp_zh closes the popup without calling itemsOnClick.
		mMenuView.findViewById(R.id.mp_zh).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0){
				dismiss();
			}
		});


		titeView = (TextView)mMenuView.findViewById(R.id.pop_text_tishi);

		cacel= (TextView) mMenuView.findViewById(R.id.pop_text_cancel);

		copy= (TextView) mMenuView.findViewById(R.id.pop_text_copy);

		resu= (TextView) mMenuView.findViewById(R.id.pop_text_resu);
		
		other=(TextView) mMenuView.findViewById(R.id.pop_text_other);

		wechat=(TextView) mMenuView.findViewById(R.id.pop_text_wechat);

		friend=(TextView) mMenuView.findViewById(R.id.pop_text_friend);

		webo=(TextView) mMenuView.findViewById(R.id.pop_text_webo);
		
		naLinearLayout=(LinearLayout) mMenuView.findViewById(R.id.pop_layout);
		
		// Initial visibility comes from the constructor argument and setVisib can change it later;
		// false hides pop_layout and the separator line.
		if (!isVisib) {
			naLinearLayout.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		
        // Cancel dismisses without notifying itemsOnClick, unlike the action texts below.
        cacel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){
				dismiss();
			}
		});
        
		// The caller's listener runs before dismiss, so it sees the popup still showing; with a
		// null listener the tap only closes the popup.
		copy.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){
				if (itemsOnClick!=null) {
					itemsOnClick.onClick(v);
				}
				dismiss();
			}
		});
		
		other.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){
				if (itemsOnClick!=null) {
					itemsOnClick.onClick(v);
				}
				dismiss();
			}
		});

		resu.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){

				if (itemsOnClick!=null) {
					itemsOnClick.onClick(v);
				}
				dismiss();

			}
		});


		wechat.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){

				if (itemsOnClick!=null) {
					itemsOnClick.onClick(v);
				}
				dismiss();

			}
		});

		friend.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){
				if (itemsOnClick!=null) {
					itemsOnClick.onClick(v);
				}
				dismiss();
			}
		});

		webo.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){

				if (itemsOnClick!=null) {
					itemsOnClick.onClick(v);
				}
				dismiss();
			}

		});


		this.setContentView(mMenuView);
		//设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		//设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		//设置弹出窗体可点击
		this.setFocusable(true);
		//设置弹出窗体动画效果
		this.setAnimationStyle(android.R.style.Animation);
		//实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		//mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event){

				// Only an ACTION_UP above pop_layout's top closes the window. For example, y 80
				// against a top of 200 dismisses it. Returning true consumes every touch this view
				// gets.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}
				return true;
			}
		});

	}

	/**
	 * Both views always switch together, and the field keeps the latest value passed in.
	 */
	public void setVisib(boolean bo){
		isVisib=bo;
		naLinearLayout.setVisibility(bo ? View.VISIBLE : View.GONE);
		line.setVisibility(bo ? View.VISIBLE : View.GONE);
	}

}
