/*
 * Builds a dialog with a single row holding one swatch per entry of COLORS, all in the
 * constructor. Tapping a swatch reports its color to the listener and then dismisses the dialog.
 * The swatch equal to initialColor gets 2-pixel margins instead of 6; this code marks it in no
 * other way.
 */
package com.alritro.meap.widget.paint;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 选色对话框：一排色块，点选后回调并关闭；当前颜色的色块带边框
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private static final int[] COLORS = { Color.BLACK, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW,
			Color.CYAN, Color.MAGENTA, Color.GRAY };

	public ColorPickerDialog(Context context, final OnColorChangedListener listener, int initialColor, String title) {
		super(context);
		setTitle(title);
		LinearLayout row = new LinearLayout(context);
		// 40 dp converted to pixels, for example 80 at density 2.0.
		int size = (int) (40 * context.getResources().getDisplayMetrics().density);
		for (final int color : COLORS) {
			View swatch = new View(context);
			swatch.setBackgroundColor(color);
			// The ARGB value in hex, for example ffff0000 for Color.RED.
			swatch.setContentDescription(Integer.toHexString(color));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			// Only an exact int match counts, so an initialColor outside the list marks no swatch.
			// The margins are raw pixels, not scaled by density.
			int margin = color == initialColor ? 2 : 6;
			lp.setMargins(margin, margin, margin, margin);
			swatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is called before the dialog closes and must not be null.
					listener.colorChanged(color);
					dismiss();
				}
			});
			row.addView(swatch, lp);
		}
		setContentView(row);
	}
}
