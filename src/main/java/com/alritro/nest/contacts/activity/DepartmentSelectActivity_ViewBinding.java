/*
 * Binds DepartmentSelectActivity's single field to the back_view TextView and releases it on
 * unbind.
 */
package com.alritro.nest.contacts.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alritro.rmad.R;

public class DepartmentSelectActivity_ViewBinding implements Unbinder {
    private DepartmentSelectActivity target;

    @UiThread
    public DepartmentSelectActivity_ViewBinding(DepartmentSelectActivity target) {
        // Looks views up in the decor view, so it works only after the content view has been set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DepartmentSelectActivity_ViewBinding(DepartmentSelectActivity target, View source) {
        this.target = target;

        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.back_view, "field 'mTitleView'", TextView.class);
    }

    /**
     * A subclass that overrides unbind must call this version so the field is still cleared;
     * calling it twice throws.
     */
    @CallSuper
    @Override
    public void unbind() {
        DepartmentSelectActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleView = null;
    }
}
