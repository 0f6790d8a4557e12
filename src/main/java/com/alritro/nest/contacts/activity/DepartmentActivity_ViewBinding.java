/*
 * Connects DepartmentActivity's title and back-button fields to the views in its layout, and
 * clears them again on unbind.
 */
package com.alritro.nest.contacts.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alritro.rmad.R;

public final class DepartmentActivity_ViewBinding implements Unbinder {
    private DepartmentActivity target;

    @UiThread
    public DepartmentActivity_ViewBinding(DepartmentActivity target) {
        // Searches the window's decor view, so setContentView must already have run.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DepartmentActivity_ViewBinding(DepartmentActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view is not a TextView, so
        // layout changes fail here.
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.text_center_title, "field 'mTitleView'", TextView.class);
        target.mBackView = Utils.findRequiredViewAsType(source, R.id.back_view, "field 'mBackView'", TextView.class);
    }

    @Override
    public void unbind() {
        DepartmentActivity target = this.target;
        // A second unbind throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleView = null;
        target.mBackView = null;
    }
}
