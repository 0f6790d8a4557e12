/*
 * A settings screen that loads a preference layout found by name and attaches click handlers to
 * the width, colour and style entries. Width and colour skip the stored preferences and write
 * straight into the shared NSMeapPaint.getPaint() object, so new strokes use them at once. Style
 * reaches the paint only through the activity's SharedPreferences listener.
 */
package com.alritro.meap.widget.paint;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.SeekBar;

public class NSMeapPaintSetting extends PreferenceFragment {

	private Preference pen_width;
	private Preference pen_color;
	private Preference pen_style;
	
	private android.app.AlertDialog.Builder builder = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resources are looked up by name, so the XML file and the three key strings must exist
		// under exactly these names.
		int settings = getResources().getIdentifier("setting", "xml", 
				getActivity().getPackageName());
		addPreferencesFromResource(settings);
		
		int pen_width_key = getResources().getIdentifier("pen_width_key","string",
				getActivity().getPackageName());
		
		int pen_color_key = getResources().getIdentifier("pen_color_key", "string", 
				getActivity().getPackageName());
		
		int pen_style_key = getResources().getIdentifier("pen_style_key", "string", 
				getActivity().getPackageName());
		
		pen_width = findPreference(getResources().getString(pen_width_key));
		pen_color = findPreference(getResources().getString(pen_color_key));
		pen_style = findPreference(getResources().getString(pen_style_key));
		
		//添加pen width key 的listener
		pen_width.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				showWidthSeekBar();
				// Returning false reports that this listener did not handle the click.
				return false;
			}
		});
		
		//添加color picker
		pen_color.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The picker opens on the current pen colour, and each chosen colour is written
				// directly into the shared paint.
				new ColorPickerDialog(getActivity(), new ColorPickerDialog.OnColorChangedListener() {
					@Override
					public void colorChanged(int color) {
						NSMeapPaint pent = NSMeapPaint.getPaint();
						pent.setColor(color);
					}
				}, NSMeapPaint.getPaint().getColor(), "选择颜色").show();
				return true;
			}
		});
		
		//添加style监听器
		pen_style.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Consumes the click without further action; the activity applies the style when
				// the stored pen_style_key value changes.
				return true;
			}
		});
	}

	/**
	 * 设置画笔粗细
	 */
	private void showWidthSeekBar() {
		builder = new AlertDialog.Builder(getActivity());
		final android.app.AlertDialog dialog = builder.create();
		dialog.setTitle(NSMeapPaint.getPaint().getStrokeWidth() + " pixar");
		final SeekBar sb = new SeekBar(getActivity());
		// Widths run from 0 to 20 whole pixels, and the current float width is truncated for the
		// start position, so 5.7 shows as 5.
		sb.setMax(20);
		sb.setProgress((int)NSMeapPaint.getPaint().getStrokeWidth());
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekbar, int progress,
					boolean fromUser) {
				// Each drag step sets the width immediately, so OK only closes the dialog and
				// nothing undoes the change. The title then reads like 12.0 pixar.
				NSMeapPaint.getPaint().setStrokeWidth(progress);
				dialog.setTitle(NSMeapPaint.getPaint().getStrokeWidth() + " pixar");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekbar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekbar) {}
			
		});
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.setView(sb);
		dialog.show();
	}
}
