/*
 * Binds the views of ContactCompanyFragment's layout into its fields and wires two click handlers.
 * The contact_list_title view is also stored in mContactListTitleLayout and calls
 * onClickContactListTitle, while contact_root calls onClickContactRoot. Every lookup is required
 * and fails if its ID is missing from the inflated layout. unbind nulls all ten bound fields,
 * detaches both listeners and throws IllegalStateException when called a second time.
 */
package com.alritro.nest.contacts.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alritro.nest.view.gridview.StickyGridHeadersGridView;
import com.alritro.rmad.R;

public class ContactCompanyFragment_ViewBinding implements Unbinder {
    private ContactCompanyFragment target;

    /**
     * The two clickable views are kept so unbind can remove their listeners.
     */
    private View view2131821536;
    private View view2131821534;

    @UiThread
    public ContactCompanyFragment_ViewBinding(final ContactCompanyFragment target, View source) {
        this.target = target;

        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.structure_title, "field 'mTvTitle'", TextView.class);
        target.mTitleLayout = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'mTitleLayout'", HorizontalScrollView.class);
        target.mContactListNavigationView = Utils.findRequiredViewAsType(source, R.id.structure_navigation_subfolder, "field 'mContactListNavigationView'", LinearLayout.class);
        target.mCompanyStructureView = Utils.findRequiredViewAsType(source, R.id.organ_structure_listview, "field 'mCompanyStructureView'", RecyclerView.class);
        target.mEmptyView = Utils.findRequiredView(source, R.id.empty_contact_view, "field 'mEmptyView'");
        View view;
        // One lookup serves as both a bound field and a click source, so the field is set and the
        // listener attached from the same view.
        view = Utils.findRequiredView(source, R.id.contact_list_title, "field 'mContactListTitleLayout' and method 'onClickContactListTitle'");
        target.mContactListTitleLayout = view;
        view2131821536 = view;
        // Butter Knife's debouncing listener ignores further clicks that arrive in quick
        // succession after one has been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickContactListTitle();
            }
        });
        // The contact list title text is bound from the tv_user_name view.
        target.mTvContactListTitle = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'mTvContactListTitle'", TextView.class);
        // This ID comes from the com.alritro.meap R class, not the app's own R. The view must exist
        // under that ID in the inflated layout.
        target.mIvContactListTitleArrow = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.icon, "field 'mIvContactListTitleArrow'", ImageView.class);
        // The grid is cast to StickyGridHeadersGridView, so the layout must declare that type
        // under contact_list.
        target.mGvContactListView = Utils.findRequiredViewAsType(source, R.id.contact_list, "field 'mGvContactListView'", StickyGridHeadersGridView.class);
        // Bound as a plain View, so any view type is accepted under structure_list_title.
        target.mTvStructureListTitleLayout = Utils.findRequiredView(source, R.id.structure_list_title, "field 'mTvStructureListTitleLayout'");
        view = Utils.findRequiredView(source, R.id.contact_root, "method 'onClickContactRoot'");
        view2131821534 = view;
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
        ContactCompanyFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling the target first makes any later call throw instead of clearing again.
        this.target = null;

        target.mTvTitle = null;
        target.mTitleLayout = null;
        target.mContactListNavigationView = null;
        target.mCompanyStructureView = null;
        target.mEmptyView = null;
        target.mContactListTitleLayout = null;
        target.mTvContactListTitle = null;
        target.mIvContactListTitleArrow = null;
        target.mGvContactListView = null;
        target.mTvStructureListTitleLayout = null;

        // Both listeners are removed before the references are dropped, so neither view calls back
        // into the fragment afterwards.
        view2131821536.setOnClickListener(null);
        view2131821536 = null;
        view2131821534.setOnClickListener(null);
        view2131821534 = null;
    }
}
