/*
 * Builds a horizontal title bar in code. It holds left text and image buttons, a title that takes
 * the remaining width, and right text and image buttons, with every button hidden at first. A
 * screen configures the bar by passing a SimpleBarConfiguration to setActionBarConfiguration,
 * which calls back configure with this bar. The show methods for each side hide that side's other
 * button, so text and image do not appear together. setOnClickListener hands one listener to all
 * four buttons. A sign title is created on first use and placed right after the title.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;

/**
 * The title bar of the chat screens: a left button (text or image), the title and a right button
 * (text or image). The buttons keep the ids btn_left_text, btn_left_image, btn_right_text and
 * btn_right_image, so that the click listener (the screen's fragment) tells them apart.
 */
public class ActionBarView extends LinearLayout {

    private TextView leftText;
    private ImageButton leftImage;
    private TextView title;
    private TextView rightText;
    private ImageButton rightImage;

    public ActionBarView(Context context) {
        super(context);
        init(context);
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors call this. The children are added in the order left text, left image,
     * title, right text, right image, and getSignTitle relies on the title's position in that
     * order.
     */
    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        leftText = new TextView(context);
        leftText.setId(R.id.btn_left_text);
        leftImage = new ImageButton(context);
        leftImage.setId(R.id.btn_left_image);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        rightText = new TextView(context);
        rightText.setId(R.id.btn_right_text);
        rightImage = new ImageButton(context);
        rightImage.setId(R.id.btn_right_image);
        addView(leftText);
        addView(leftImage);
        // A width of 0 with weight 1 lets the title fill whatever space the visible buttons leave.
        // Its centre gravity centres the text within that space, not within the whole bar.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(rightText);
        addView(rightImage);
        // Each screen's configuration turns on only the buttons it needs.
        hideLeftButton();
        hideRightButton();
    }

    public void setActionBarConfiguration(SimpleBarConfiguration configuration) {
        // A null configuration leaves the bar exactly as it is.
        if (configuration != null) {
            configuration.configure(this);
        }
    }

    /**
     * super is not called, so the listener goes only to the four buttons and not to the bar
     * itself. The listener then tells the buttons apart by their ids.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        leftText.setOnClickListener(listener);
        leftImage.setOnClickListener(listener);
        rightText.setOnClickListener(listener);
        rightImage.setOnClickListener(listener);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setTitle(int resId) {
        title.setText(resId);
    }

    public void setTitleTextColor(int color) {
        title.setTextColor(color);
    }

    public void setHeaderbarBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void hideLeftButton() {
        leftText.setVisibility(GONE);
        leftImage.setVisibility(GONE);
    }

    /**
     * The image is hidden so that only the text button shows on the left.
     */
    public void showLeftButtonAsNormal(int resId) {
        leftImage.setVisibility(GONE);
        leftText.setText(resId);
        leftText.setVisibility(VISIBLE);
    }

    public void showLeftButtonAsNormal(int resId, String text) {
        leftImage.setVisibility(GONE);
        // The given text takes priority, and resId is only the fallback. For example,
        // (R.string.Cancel, null) shows the Cancel string.
        leftText.setText(text != null ? text : getContext().getString(resId));
        leftText.setVisibility(VISIBLE);
    }

    public void showDefaultBackButton(int resId) {
        showLeftButtonAsNormal(resId);
    }

    /**
     * The arguments come in the reverse order of showLeftButtonAsNormal(int, String), which this
     * method passes them on to.
     */
    public void showDefaultBackButton(String text, int resId) {
        showLeftButtonAsNormal(resId, text);
    }

    public void hideRightButton() {
        rightText.setVisibility(GONE);
        rightImage.setVisibility(GONE);
    }

    /**
     * Shows the text button with whatever text and typeface it already has. The image button is
     * not touched.
     */
    public void showRightButton() {
        rightText.setVisibility(VISIBLE);
    }

    public void showRightButtonAsNormal(int resId) {
        rightImage.setVisibility(GONE);
        rightText.setText(resId);
        // The typeface is reset so that a button shown bold earlier becomes normal again.
        rightText.setTypeface(Typeface.DEFAULT);
        rightText.setVisibility(VISIBLE);
    }

    public void showRightButtonAsBold(int resId) {
        // It goes through the normal path first, so text, visibility and the hidden image match
        // that path. Only the typeface differs.
        showRightButtonAsNormal(resId);
        rightText.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public void showRightButtonAsImage(int resId) {
        // Hiding the text leaves only the image visible on the right.
        rightText.setVisibility(GONE);
        rightImage.setImageResource(resId);
        rightImage.setVisibility(VISIBLE);
    }

    public void setRightButtonTextColor(int color) {
        rightText.setTextColor(color);
    }

    /**
     * The right button, text or image, takes clicks only while enabled.
     */
    public void enableRightButton(boolean enable) {
        rightText.setEnabled(enable);
        rightImage.setEnabled(enable);
    }

    /**
     * The sign title under the title (the signer whose fields are being placed), made on first use.
     */
    public void showSignContainer(boolean show) {
        getSignTitle().setVisibility(show ? VISIBLE : GONE);
    }

    public void setSignTitle(String text) {
        getSignTitle().setText(text);
        // Setting the text also shows the sign title.
        showSignContainer(true);
    }

    public void setSignTitleOnClickListner(View.OnClickListener listener) {
        getSignTitle().setOnClickListener(listener);
    }

    private TextView signTitle;

    private TextView getSignTitle() {
        // The view is created once and then reused. It is inserted right after the title and
        // before the right buttons, so it sits between them.
        if (signTitle == null) {
            signTitle = new TextView(getContext());
            addView(signTitle, indexOfChild(title) + 1);
        }
        return signTitle;
    }

    /** The plain back button on the left. */
    public void showLeftButton() {
        // Hiding the text leaves only the image button visible on the left. This class never sets
        // a picture on it.
        leftText.setVisibility(GONE);
        leftImage.setVisibility(VISIBLE);
    }
}
