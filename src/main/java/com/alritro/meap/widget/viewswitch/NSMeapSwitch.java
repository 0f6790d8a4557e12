/*
 * Subclass of Switch that adds no behaviour; its constructors pass their arguments straight to
 * Switch, so it can be created from code or XML.
 */
package com.alritro.meap.widget.viewswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class NSMeapSwitch extends Switch
{

	public NSMeapSwitch(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public NSMeapSwitch(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public NSMeapSwitch(Context context)
	{
		super(context);
	}

}
