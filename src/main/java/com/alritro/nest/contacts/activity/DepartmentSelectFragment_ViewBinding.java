/*
 * Binds the fragment's ListView from the given root view and clears it on unbind. There is no
 * decor-view constructor, so the caller must supply the fragment's inflated view.
 */
package com.alritro.nest.contacts.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alritro.rmad.R;

public class DepartmentSelectFragment_ViewBinding implements Unbinder {
    private DepartmentSelectFragment target;

    @UiThread
    public DepartmentSelectFragment_ViewBinding(DepartmentSelectFragment target, View source) {
        this.target = target;

        // Throws if the layout lacks this id or the view is not a ListView.
        target.mListView = Utils.findRequiredViewAsType(source, R.id.to_own_department_listview, "field 'mListView'", ListView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        DepartmentSelectFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mListView = null;
    }
}
