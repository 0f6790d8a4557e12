package com.alritro.nest.contacts.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alritro.nest.view.gridview.StickyGridHeadersGridView;
import com.alritro.rmad.R;

/**
 * Links the fragment's grid field to its view when constructed and clears the field on unbind,
 * which may be called only once.
 */
public class HorOwnDepartmentFragment_ViewBinding implements Unbinder {
    private HorOwnDepartmentFragment target;

    @UiThread
    public HorOwnDepartmentFragment_ViewBinding(HorOwnDepartmentFragment target, View source) {
        this.target = target;

        // Throws if the layout has no view with this id or the view is not a
        // StickyGridHeadersGridView.
        target.mGvDeptPeopleList = Utils.findRequiredViewAsType(source, R.id.own_department_gridview, "field 'mGvDeptPeopleList'", StickyGridHeadersGridView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HorOwnDepartmentFragment target = this.target;
        // A second unbind finds target already null and throws, rather than silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mGvDeptPeopleList = null;
    }
}
