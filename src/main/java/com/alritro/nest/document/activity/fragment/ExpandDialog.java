/*
 * Shows a frameless, title-less popup menu with inspect, create-folder and upload entries, and
 * forwards each tap to a listener set through setExpandDialogListener. An int argument under the
 * key "dialog" picks which entries show once the activity exists: 1 shows all three, and 2 hides
 * create and upload. Every tap closes the dialog, and with no listener set the tap only closes it.
 */
package com.alritro.nest.document.activity.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alritro.rmad.R;

public class ExpandDialog extends DialogFragment implements
		View.OnClickListener {

	// view
	private TextView button_create_new_folder;
	private TextView button_upload_file;
	/**
	 * Callbacks for the three entries; exactly one of them runs per tap, after dismiss() has been
	 * called.
	 */
	public static interface ExpandDialogListener {
		void inspect();
		void create();
		void upload();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ExpandDialog);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater layoutInflater,
			ViewGroup viewGroup, Bundle savedInstanceState) {
		// The title feature has to be requested here, before the inflated view becomes the dialog
		// window's content.
		getDialog().requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		View view = layoutInflater.inflate(R.layout.dialog_document_expand,
				viewGroup, false);
		
		// init
		view.findViewById(R.id.button_inspect_category).setOnClickListener(this);
		button_create_new_folder = (TextView) view
				.findViewById(R.id.button_create_new_folder);
		button_create_new_folder.setOnClickListener(this);
		button_upload_file = (TextView) view
				.findViewById(R.id.button_upload_file);
		button_upload_file.setOnClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The buttons were found in onCreateView, which runs before this, so the fields are set
		// here. With no arguments, or a value other than 1 or 2, the visibility from the layout
		// stays.
		if (getArguments() != null) {
			int dialog = getArguments().getInt("dialog");
			if (dialog == 1) {
				button_create_new_folder.setVisibility(View.VISIBLE);
				button_upload_file.setVisibility(View.VISIBLE);
			} else if (dialog == 2) {
				// INVISIBLE rather than GONE keeps the hidden rows' space, so the dialog keeps its
				// size.
				button_create_new_folder.setVisibility(View.INVISIBLE);
				button_upload_file.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.button_inspect_category:
				// Dismissal happens whether or not a listener is set; the null check makes the
				// listener optional.
				dismiss();
				if (expandDialogListener != null) {
					expandDialogListener.inspect();
				}
				break;
			case R.id.button_create_new_folder:
				dismiss();
				if (expandDialogListener != null) {
					expandDialogListener.create();
				}
				break;
			case R.id.button_upload_file:
				dismiss();
				if (expandDialogListener != null) {
					expandDialogListener.upload();
				}
				break;
		}
	}

	/**
	 * Stays null until setExpandDialogListener is called, which is why each click case checks it.
	 */
	private ExpandDialogListener expandDialogListener;

	public void setExpandDialogListener(ExpandDialogListener expandDialogListener) {
		this.expandDialogListener = expandDialogListener;
	}
}
