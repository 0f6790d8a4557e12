/*
 * Mutable rectangle record used for hit tests, holding edges, measured size, shape tag name and
 * layout id.
 */
package com.alritro.meap.widget.pageview;

public class RecLayout {
	public int left;
	public int right;
	public int top;
	public int bottom;
	public int layoutId;
	public int withd;
	public int height;
	public String name;
}
