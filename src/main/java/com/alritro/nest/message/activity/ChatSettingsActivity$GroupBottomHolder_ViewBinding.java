/*
 * Binds the bottom panel of a group's settings to a GroupBottomHolder: its four fields get their
 * views, and taps on the change-admin, leave and dismiss rows call the holder's matching action
 * methods. The constructor finds each required view in source and keeps the three clickable views
 * in fields so that unbind can detach their listeners later. unbind may run once per binding. It
 * nulls target first, so a second call throws IllegalStateException instead of clearing again.
 */
package com.alritro.nest.message.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alritro.rmad.R;

public class ChatSettingsActivity$GroupBottomHolder_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null here means the binding has already been cleared.
     */
    private ChatSettingsActivity.GroupBottomHolder target;

    private View view2131821139;

    private View view2131821141;

    private View view2131821143;

    @UiThread
    public ChatSettingsActivity$GroupBottomHolder_ViewBinding(final ChatSettingsActivity.GroupBottomHolder target,
            View source) {
        this.target = target;

        View view;
        target.mSettingsBottom = Utils.findRequiredViewAsType(source, R.id.chat_settings_bottom, "field 'mSettingsBottom'", LinearLayout.class);
        target.mOwnerSettingsBottom = Utils.findRequiredViewAsType(source, R.id.chat_owner_settings_bottom, "field 'mOwnerSettingsBottom'", LinearLayout.class);
        // One lookup serves both the mChangeOwner field and the click handler, so the description
        // names both and a missing view reports which of them needed it.
        view = Utils.findRequiredView(source, R.id.chat_settings_change_admin, "field 'mChangeOwner' and method 'actionChangeAdmin'");
        target.mChangeOwner = Utils.castView(view, R.id.chat_settings_change_admin, "field 'mChangeOwner'", LinearLayout.class);
        view2131821141 = view;
        // ButterKnife's DebouncingOnClickListener ignores a further click until the next
        // main-thread tick, so a fast double tap runs actionChangeAdmin once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.actionChangeAdmin();
            }
        });
        target.mChangeAdminDivider = Utils.findRequiredView(source, R.id.chat_settings_change_admin_divider, "field 'mChangeAdminDivider'");
        // The leave row has no field in the holder, so this binding is the only place the view is
        // kept, for removing its listener in unbind.
        view = Utils.findRequiredView(source, R.id.chat_settings_leave, "method 'actionLeave'");
        view2131821139 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.actionLeave();
            }
        });
        view = Utils.findRequiredView(source, R.id.chat_settings_dismiss, "method 'actionDismiss'");
        view2131821143 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.actionDismiss();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // target is copied and this.target nulled before any clearing, so a repeated unbind fails
        // at the null check rather than touching views twice.
        ChatSettingsActivity.GroupBottomHolder target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSettingsBottom = null;
        target.mOwnerSettingsBottom = null;
        target.mChangeOwner = null;
        target.mChangeAdminDivider = null;

        // Each kept view drops its listener, because the anonymous listeners capture the holder
        // and would otherwise keep it reachable from the view.
        view2131821141.setOnClickListener(null);
        view2131821141 = null;
        view2131821139.setOnClickListener(null);
        view2131821139 = null;
        view2131821143.setOnClickListener(null);
        view2131821143 = null;
    }
}
