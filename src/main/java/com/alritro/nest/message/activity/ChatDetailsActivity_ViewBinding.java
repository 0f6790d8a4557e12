/*
 * Looks up the watermark and four title-bar views of ChatDetailsActivity by id and stores them in
 * its fields, and unbind clears them again. Each lookup is required, so a layout missing any id
 * fails at binding with an error naming the field. unbind may run only once; a second call throws.
 */
package com.alritro.nest.message.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alritro.nest.view.WatermarkView;
import com.alritro.rmad.R;

public class ChatDetailsActivity_ViewBinding implements Unbinder {
    private ChatDetailsActivity target;

    @UiThread
    public ChatDetailsActivity_ViewBinding(ChatDetailsActivity target) {
        // With no source given, the window's decor view is searched, so the content view must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ChatDetailsActivity_ViewBinding(ChatDetailsActivity target, View source) {
        this.target = target;

        target.mWatermarkView = Utils.findRequiredViewAsType(source, R.id.watermark_view, "field 'mWatermarkView'", WatermarkView.class);
        target.mCenterTitle = Utils.findRequiredViewAsType(source, R.id.text_center_title, "field 'mCenterTitle'", TextView.class);
        target.mBackView = Utils.findRequiredViewAsType(source, R.id.back_view, "field 'mBackView'", TextView.class);
        target.mRightIcon2 = Utils.findRequiredViewAsType(source, R.id.title_right_icon_2, "field 'mRightIcon2'", ImageView.class);
        target.mRightIcon1 = Utils.findRequiredViewAsType(source, R.id.title_right_icon_1, "field 'mRightIcon1'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChatDetailsActivity target = this.target;
        // target is cleared before the fields, so any later unbind call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWatermarkView = null;
        target.mCenterTitle = null;
        target.mBackView = null;
        target.mRightIcon2 = null;
        target.mRightIcon1 = null;
    }
}
