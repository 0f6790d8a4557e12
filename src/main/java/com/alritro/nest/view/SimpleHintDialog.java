/*
 * Shows a small hint dialog holding a message with an icon, or a progress bar when no icon is
 * given, plus an optional button. Every constructor feeds the four-argument one, which only stores
 * icon, text and listener. The views are inflated in onCreate, so they exist only once the dialog
 * is first shown. The static show methods build the dialog, set cancelation, show it and return it
 * for the caller to dismiss.
 */
package com.alritro.nest.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alritro.rmad.R;

public class SimpleHintDialog extends AppCompatDialog {
    
    /**
     * 0 is never a valid resource id, so it marks the absence of an icon and selects the progress
     * bar in init.
     */
    @DrawableRes
    private static final int INVALID_ICON_ID = 0;
    
    @DrawableRes
    private int mIcon = INVALID_ICON_ID;
    
    /**
     * Kept so init can set the text when the view is built. setMessage updates it once the view
     * exists.
     */
    private CharSequence mText;
    
    /**
     * Non-null selects the horizontal layout with a cancel button wired to it; null selects the
     * plain layout.
     */
    private View.OnClickListener mButtonClickListener;
    
    
    public SimpleHintDialog(@NonNull Context context, @DrawableRes int iconId, CharSequence text, View.OnClickListener buttonClickListener) {
        super(context);
        mIcon = iconId;
        mText = text;
        mButtonClickListener = buttonClickListener;
    }
    
    /**
     * Has no icon, so it shows a progress bar, and by default neither back nor an outside touch
     * closes it.
     */
    public static SimpleHintDialog showProgressDialog(@NonNull Context context, @StringRes int textId) {
        return showProgressDialog(context, context.getText(textId));
    }
    
    public static SimpleHintDialog showProgressDialog(@NonNull Context context, CharSequence message) {
        return showProgressDialog(context, message, false);
    }
    
    public static SimpleHintDialog showProgressDialog(@NonNull Context context, CharSequence message, boolean cancelable) {
        SimpleHintDialog dialog = new SimpleHintDialog(context, message);
        dialog.setCancelable(cancelable);
        // Both settings come from the one flag, so back and outside touch agree.
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        return dialog;
    }
    
    public static SimpleHintDialog showProgressOneButtonDialog(@NonNull Context context, @StringRes int textId, View.OnClickListener buttonClickListener) {
        return showProgressOneButtonDialog(context, context.getText(textId), buttonClickListener);
    }
    
    /**
     * Progress bar with a button, and back and outside touches are off, so the button is what the
     * user can act on. init attaches the listener but does not dismiss the dialog.
     */
    public static SimpleHintDialog showProgressOneButtonDialog(@NonNull Context context, CharSequence message, View.OnClickListener buttonClickListener) {
        SimpleHintDialog dialog = new SimpleHintDialog(context, message, buttonClickListener);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
    
    public static SimpleHintDialog showSuccessDialog(@NonNull Context context, @StringRes int textId) {
        return showSuccessDialog(context, context.getText(textId));
    }
    
    /**
     * The success, fail and info variants differ only in the icon. None has a button or can be
     * canceled, so only the caller's dismiss closes them.
     */
    public static SimpleHintDialog showSuccessDialog(@NonNull Context context, CharSequence message) {
        SimpleHintDialog dialog = new SimpleHintDialog(context, R.drawable.dialog_icon_success, message);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
    
    public static SimpleHintDialog showFailDialog(@NonNull Context context, @StringRes int textId) {
        return showFailDialog(context, context.getText(textId));
    }
    
    public static SimpleHintDialog showFailDialog(@NonNull Context context, CharSequence message) {
        SimpleHintDialog dialog = new SimpleHintDialog(context, R.drawable.dialog_icon_fail, message);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
    
    public static SimpleHintDialog showInfoDialog(@NonNull Context context, @StringRes int textId) {
        return showInfoDialog(context, context.getText(textId));
    }
    
    public static SimpleHintDialog showInfoDialog(@NonNull Context context, CharSequence message) {
        SimpleHintDialog dialog = new SimpleHintDialog(context, R.drawable.dialog_icon_info, message);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
    
    /**
     * Text from a string resource with no icon and no button, which makes a progress dialog.
     */
    public SimpleHintDialog(@NonNull Context context, @StringRes int textId) {
        this(context, INVALID_ICON_ID, context.getText(textId));
    }
    
    public SimpleHintDialog(@NonNull Context context, @DrawableRes int iconId, @StringRes int textId) {
        this(context, iconId, context.getText(textId));
    }
    
    public SimpleHintDialog(@NonNull Context context, CharSequence text) {
        this(context, INVALID_ICON_ID, text);
    }
    
    public SimpleHintDialog(@NonNull Context context, @DrawableRes int iconId, CharSequence text) {
        this(context, iconId, text, null);
    }
    
    public SimpleHintDialog(@NonNull Context context, @StringRes int textId, View.OnClickListener buttonClickListener) {
        this(context, INVALID_ICON_ID, context.getText(textId), buttonClickListener);
    }
    
    public SimpleHintDialog(@NonNull Context context, CharSequence text, View.OnClickListener buttonClickListener) {
        this(context, INVALID_ICON_ID, text, buttonClickListener);
    }
    
    public void setMessage(@StringRes int string) {
        setMessage(getContext().getText(string));
    }
    
    /**
     * Only when dialog_msg is found, after onCreate has set the content, are the view and mText
     * updated. Before that the call has no effect and the constructor's text is shown.
     */
    public void setMessage(CharSequence message) {
        TextView textView = (TextView) findViewById(R.id.dialog_msg);
        if (textView != null) {
            mText = message;
            textView.setText(message);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }
    
    private void init() {
        View view;
    
        // The layout choice rests on the listener alone. The code below runs on both layouts, so
        // both must contain dialog_icon, dialog_progress_bar and dialog_msg.
        if (mButtonClickListener == null) {
            view = View.inflate(getContext(), R.layout.hint_dialog_layout, null);
        } else {
            view = View.inflate(getContext(), R.layout.hint_dialog_horizontal_layout, null);
            Button cancelButton = view.findViewById(R.id.cancel);
            cancelButton.setOnClickListener(mButtonClickListener);
        }
        setContentView(view);
    
        ImageView imageView = view.findViewById(R.id.dialog_icon);
        // With no icon the image is hidden and the progress bar made visible. With an icon the
        // progress bar keeps the layout's own visibility.
        if (mIcon == INVALID_ICON_ID) {
            ProgressBar progressBar = view.findViewById(R.id.dialog_progress_bar);
            progressBar.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImageResource(mIcon);
        }
    
        TextView textView = view.findViewById(R.id.dialog_msg);
        textView.setText(mText);
    }
}
