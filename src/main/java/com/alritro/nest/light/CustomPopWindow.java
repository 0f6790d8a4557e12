/*
 * Builds a popup menu from a Menu model. It inflates menu_dialog and adds one styled TextView per
 * Menu.Item into menu_layout. Each item stores its method value as a view tag under R.id.menu, so
 * the caller's shared click listener can read which item was tapped before the popup closes. The
 * window fills the width, takes focus and uses a translucent dark background. It closes on cancel,
 * on mp_zh, or when a touch ends above the item list.
 */
package com.alritro.nest.light;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alritro.nest.light.mode.Menu;
import com.alritro.rmad.R;

public class CustomPopWindow extends PopupWindow{

	private View mMenuView;
	private TextView titeView;
	private TextView cacel;

	private LinearLayout naLinearLayout;

	@SuppressWarnings("deprecation")
	public CustomPopWindow(Activity context,View.OnClickListener itemsOnClick,Menu menu){

		super(context);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.menu_dialog, null);
		mMenuView.findViewById(R.id.mp_zh).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0){
				dismiss();
			}
		});


		titeView = (TextView)mMenuView.findViewById(R.id.menu_text_tishi);

		cacel= (TextView) mMenuView.findViewById(R.id.menu_text_cancel);

		naLinearLayout= (LinearLayout) mMenuView.findViewById(R.id.menu_layout);

		cacel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){
				dismiss();
			}
		});

		// This listener replaces the one set on mp_zh above; both only dismiss.
		mMenuView.findViewById(R.id.mp_zh).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0){
				dismiss();
			}
		});
		// With null items, menu_layout keeps only what the layout already contains.
		if(menu.items!=null){
			for (Menu.Item items:menu.items) {
				@SuppressWarnings("deprecation")
				TextView textView = new TextView(new ContextThemeWrapper(context, R.style.menu_pop_style),null,0);
				textView.setTag(R.id.menu, items.method);
				textView.setText(items.name);
				textView.setTextColor(context.getResources().getColor(R.color.text_blue));
				textView.setGravity(Gravity.CENTER);
				textView.setPadding(10, 10, 10,10);
				// setBackground needs API 16, so on older devices the mp_button background is left
				// unset.
				if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN){
					textView.setBackground(context.getResources().getDrawable(R.drawable.mp_button));
				}
				naLinearLayout.addView(textView);
				textView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A null itemsOnClick is skipped, and the popup still dismisses after
						// every item tap.
						if (itemsOnClick!=null) {
							itemsOnClick.onClick(v);
						}
						dismiss();
						
					}
				});
			}
		}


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

				// menu_layout's top edge is the boundary. For example, an ACTION_UP at y 120 with
				// a top of 300 dismisses the popup. Returning true consumes every touch this view
				// receives.
				int height = mMenuView.findViewById(R.id.menu_layout).getTop();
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

}
