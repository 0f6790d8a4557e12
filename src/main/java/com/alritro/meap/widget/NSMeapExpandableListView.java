/*
 * ExpandableListView subclass with only a Context constructor, so it cannot be inflated from XML.
 */
package com.alritro.meap.widget;

import android.content.Context;
import android.widget.ExpandableListView;

public class NSMeapExpandableListView extends ExpandableListView {

	public NSMeapExpandableListView(Context context) {
		super(context);
	}
}
