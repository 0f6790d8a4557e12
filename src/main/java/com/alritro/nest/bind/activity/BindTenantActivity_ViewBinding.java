/*
 * Binds the views of a BindTenantActivity layout to its fields and routes their events to its
 * methods. The constructor looks up each required view, failing at once on a missing id or wrong
 * type. It assigns each view to the target and attaches listeners, keeping the listened views and
 * the text watcher in its own fields. unbind can run only once: it nulls the target's fields and
 * removes those same listeners, so the activity no longer holds views or receives callbacks.
 */
package com.alritro.nest.bind.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alritro.rmad.R;

public class BindTenantActivity_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind; a second unbind sees null and throws.
     */
    private BindTenantActivity target;
    private View tenantAliasView;
    private TextWatcher tenantAliasTextWatcher;
    private View clearTenantView;
    private View nextView;
    private View closeView;

    @UiThread
    public BindTenantActivity_ViewBinding(BindTenantActivity target) {
        // Searches from the window's decor view, so every bound id must be somewhere in the
        // activity's window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BindTenantActivity_ViewBinding(final BindTenantActivity target, View source) {
        this.target = target;

        View view;
        // One lookup serves the field and both listeners, and the message names all three so a
        // missing id reports every binding that depends on it.
        view = Utils.findRequiredView(source, R.id.tenantAlias, "field 'mEtTenantAlias', method 'onEditorAction', and method 'onTextChanged'");
        target.mEtTenantAlias = Utils.castView(view, R.id.tenantAlias, "field 'mEtTenantAlias'", EditText.class);
        tenantAliasView = view;
        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
                // Only the action id reaches the activity, and its return value tells the TextView
                // whether the action was handled.
                return target.onEditorAction(p1);
            }
        });
        // Kept in a field because removeTextChangedListener in unbind needs this same instance.
        tenantAliasTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                // Called on every edit; the change details are not passed on.
                target.onTextChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {

            }

            @Override
            public void afterTextChanged(Editable p0) {

            }
        };
        ((TextView) view).addTextChangedListener(tenantAliasTextWatcher);
        target.mTenantDetailsLayout = Utils.findRequiredViewAsType(source, R.id.layout_tenant_details, "field 'mTenantDetailsLayout'", LinearLayout.class);
        target.mTvTenantName = Utils.findRequiredViewAsType(source, R.id.tenant_name, "field 'mTvTenantName'", TextView.class);
        target.mTvTenantContact = Utils.findRequiredViewAsType(source, R.id.tenant_contact, "field 'mTvTenantContact'", TextView.class);
        target.mTvTenantStatus = Utils.findRequiredViewAsType(source, R.id.tenant_status, "field 'mTvTenantStatus'", TextView.class);
        view = Utils.findRequiredView(source, R.id.button_clear, "field 'mBtnClearTenant' and method 'clear'");
        target.mBtnClearTenant = Utils.castView(view, R.id.button_clear, "field 'mBtnClearTenant'", Button.class);
        clearTenantView = view;
        // DebouncingOnClickListener drops clicks that arrive before it re-enables itself on a
        // later main-thread pass, so a quick double tap calls clear once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clear();
            }
        });
        view = Utils.findRequiredView(source, R.id.next, "field 'mTvNext' and method 'onClick'");
        target.mTvNext = Utils.castView(view, R.id.next, "field 'mTvNext'", TextView.class);
        nextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.close, "field 'mIvClose' and method 'close'");
        target.mIvClose = Utils.castView(view, R.id.close, "field 'mIvClose'", ImageView.class);
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.close();
            }
        });
        target.mTvBoundTitle = Utils.findRequiredViewAsType(source, R.id.tenant_bound_title, "field 'mTvBoundTitle'", TextView.class);
    }

    /**
     * Must be called on the same binding at most once; it undoes everything the constructor set
     * up.
     */
    @Override
    @CallSuper
    public void unbind() {
        BindTenantActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the rest of the teardown so any repeated call hits the guard above.
        this.target = null;

        // Nulling the target's fields stops the activity from keeping views alive after its view
        // tree is gone.
        target.mEtTenantAlias = null;
        target.mTenantDetailsLayout = null;
        target.mTvTenantName = null;
        target.mTvTenantContact = null;
        target.mTvTenantStatus = null;
        target.mBtnClearTenant = null;
        target.mTvNext = null;
        target.mIvClose = null;
        target.mTvBoundTitle = null;

        ((TextView) tenantAliasView).setOnEditorActionListener(null);
        ((TextView) tenantAliasView).removeTextChangedListener(tenantAliasTextWatcher);
        // The listener removal just above reads these fields, so they can only be nulled
        // afterwards.
        tenantAliasTextWatcher = null;
        tenantAliasView = null;
        // Each clickable view gets its listener removed before its reference is dropped.
        clearTenantView.setOnClickListener(null);
        clearTenantView = null;
        nextView.setOnClickListener(null);
        nextView = null;
        closeView.setOnClickListener(null);
        closeView = null;
    }
}
