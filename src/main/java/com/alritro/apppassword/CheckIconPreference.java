/*
 * A preference row with its own layout that shows a check mark beside the title and can recolor
 * the title. setChecked asks the list to rebind only when the state really changes, and onBindView
 * applies the stored check state and color each time the row is bound.
 */
package com.alritro.apppassword;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.Preference;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class CheckIconPreference extends Preference {
    private boolean mChecked = false;
    @ColorRes
    private int mTitleColor = 0;

    public CheckIconPreference(Context context) {
        super(context);
    }

    public CheckIconPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckIconPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CheckIconPreference(Context context, AttributeSet attrs,
                               int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Replaces the default row layout, which must hold the check mark image and a TextView with
     * the id title.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected View onCreateView(ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(
            R.layout.preference_check_icon, parent, false);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // 设置标题左边的勾选图标
        ImageView checkView = (ImageView) view.findViewById(R.id.preference_check_mark);
        // INVISIBLE, not GONE, keeps the title in the same place whether the row is checked or
        // not.
        checkView.setVisibility(mChecked ? View.VISIBLE : View.INVISIBLE);

        TextView tvTitle = (TextView) view.findViewById(R.id.title);

        // 设置Title
        tvTitle.setText(getTitle());

        // Zero means no color was set, so the title keeps the color from its layout.
        if (mTitleColor != 0) {
            tvTitle.setTextColor(ContextCompat.getColor(getContext(), mTitleColor));
        }
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            notifyChanged();
        }
    }

    /**
     * Takes a color resource id that is resolved at bind time; with no notifyChanged here, the
     * change shows only on the next bind.
     */
    void setTitleColor(@ColorRes int color) {
        mTitleColor = color;
    }
}
