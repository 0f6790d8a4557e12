package com.alritro.nest.share.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

/***
 * The logo to be displayed on the share menu
 * */
public class CustomerLogo {
	
	/**
	 * Two bitmaps let the menu show enabled and disabled states.
	 */
	public Bitmap enableLogo;
	public Bitmap disableLogo;
	public String label;
	public View.OnClickListener listener;
	
}
