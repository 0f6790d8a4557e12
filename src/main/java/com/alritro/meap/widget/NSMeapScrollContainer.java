/*
 * Inflates a layout found by name into this RelativeLayout and keeps its LinearLayout with id
 * ll_container. Views passed to addViewToContainer are placed in that inner layout in call order.
 */
package com.alritro.meap.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class NSMeapScrollContainer extends RelativeLayout {
	private LinearLayout ll_container;
	public NSMeapScrollContainer(Context context) {
		super(context);
		initView(context);
	}

	public NSMeapScrollContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public NSMeapScrollContainer(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context){
		int id = context.getResources().getIdentifier("nsmeap_scroll_container",
				"layout", context.getPackageName());
		View view=View.inflate(context, id, this);
	
		int container_id= context.getResources().getIdentifier("ll_container",
				"id", context.getPackageName());
		ll_container=(LinearLayout)view.findViewById(container_id);
	}
	/**
	 * Needs ll_container, which every constructor sets through initView; each view is appended
	 * after those already added.
	 */
	public void addViewToContainer(View view){
		ll_container.addView(view);
	}
}
