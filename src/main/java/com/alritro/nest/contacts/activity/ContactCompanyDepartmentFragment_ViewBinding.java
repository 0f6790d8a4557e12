/*
 * Binds the views of ContactCompanyDepartmentFragment's layout into its fields and routes clicks
 * on contact_root to onClickContactRoot. The constructor runs on the UI thread once the layout is
 * inflated, and each required lookup fails if its ID is absent. unbind clears the fields and the
 * click listener and may be called only once; a second call throws IllegalStateException.
 */
package com.alritro.nest.contacts.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alritro.rmad.R;

public class ContactCompanyDepartmentFragment_ViewBinding implements Unbinder {
    private ContactCompanyDepartmentFragment target;

    /**
     * Kept so unbind can detach the click listener set on it.
     */
    private View view2131821534;

    @UiThread
    public ContactCompanyDepartmentFragment_ViewBinding(final ContactCompanyDepartmentFragment target, View source) {
        this.target = target;

        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.structure_title, "field 'mTvTitle'", TextView.class);
        target.mTitleLayout = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'mTitleLayout'", HorizontalScrollView.class);
        target.mContactListNavigationView = Utils.findRequiredViewAsType(source, R.id.structure_navigation_subfolder, "field 'mContactListNavigationView'", LinearLayout.class);
        target.mCompanyStructureView = Utils.findRequiredViewAsType(source, R.id.organ_structure_listview, "field 'mCompanyStructureView'", RecyclerView.class);
        target.mEmptyView = Utils.findRequiredView(source, R.id.empty_contact_view, "field 'mEmptyView'");
        View view;
        view = Utils.findRequiredView(source, R.id.contact_root, "method 'onClickContactRoot'");
        view2131821534 = view;
        // Butter Knife's debouncing listener ignores further clicks that arrive in quick
        // succession after one has been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickContactRoot();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ContactCompanyDepartmentFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling the target first is what makes any later call throw instead of clearing again.
        this.target = null;

        target.mTvTitle = null;
        target.mTitleLayout = null;
        target.mContactListNavigationView = null;
        target.mCompanyStructureView = null;
        target.mEmptyView = null;

        // The listener is removed before the reference is dropped, so the view no longer calls
        // back into the fragment.
        view2131821534.setOnClickListener(null);
        view2131821534 = null;
    }
}
