/*
 * Binds the group header part of the chat settings screen to a GroupViewHolder. The constructor
 * fills nine view fields and attaches four listeners. Taps on the icon, the name row and the
 * bulletin row call actionEditChatIcon, actionEditName and showBulletinDetail. A long press on the
 * email field calls actionSelectEmailAddress. The four listened-to views are kept in fields so
 * unbind can remove exactly the listener type it set on each. unbind clears the holder's fields
 * and may run only once per binding.
 */
package com.alritro.nest.message.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alritro.rmad.R;

public class ChatSettingsActivity$GroupViewHolder_ViewBinding implements Unbinder {
    /**
     * Null after unbind; the null check in unbind relies on this.
     */
    private ChatSettingsActivity.GroupViewHolder target;

    private View view2131821147;

    private View view2131821137;

    private View view2131821144;

    private View view2131821151;

    @UiThread
    public ChatSettingsActivity$GroupViewHolder_ViewBinding(final ChatSettingsActivity.GroupViewHolder target,
            View source) {
        this.target = target;

        View view;
        target.mGroupName = Utils.findRequiredViewAsType(source, R.id.chat_settings_group_name, "field 'mGroupName'", TextView.class);
        // The icon container is both a field and a click target, so one lookup is cast to
        // RelativeLayout for the field and reused for the listener.
        view = Utils.findRequiredView(source, R.id.chat_group_icon, "field 'mSettingsIcon' and method 'actionEditChatIcon'");
        target.mSettingsIcon = Utils.castView(view, R.id.chat_group_icon, "field 'mSettingsIcon'", RelativeLayout.class);
        view2131821147 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.actionEditChatIcon();
            }
        });
        target.mGroupIcon = Utils.findRequiredViewAsType(source, R.id.chat_settings_group_icon, "field 'mGroupIcon'", ImageView.class);
        target.mGroupEmailLayout = Utils.findRequiredView(source, R.id.chat_settings_email_layout, "field 'mGroupEmailLayout'");
        // The email view is fetched once, cast to EditText for mGroupEmail, and then kept so its
        // long-click listener can be removed in unbind.
        view = Utils.findRequiredView(source, R.id.chat_settings_email_address, "field 'mGroupEmail' and method 'actionSelectEmailAddress'");
        target.mGroupEmail = Utils.castView(view, R.id.chat_settings_email_address, "field 'mGroupEmail'", EditText.class);
        view2131821137 = view;
        // A plain OnLongClickListener is used rather than a debouncing one because the handler's
        // boolean result must reach the framework.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View p0) {
                // castParam casts the pressed view, the listener's argument at index 0, to
                // EditText for the method's parameter 0. The value the method returns decides
                // whether the long press counts as consumed.
                return target.actionSelectEmailAddress(Utils.castParam(p0, "onLongClick", 0, "actionSelectEmailAddress", 0, EditText.class));
            }
        });
        target.mBulletinDateView = Utils.findRequiredViewAsType(source, R.id.chat_settings_bulletin_date, "field 'mBulletinDateView'", TextView.class);
        target.mBulletinContentView = Utils.findRequiredViewAsType(source, R.id.chat_settings_bulletin_content, "field 'mBulletinContentView'", TextView.class);
        target.mBulletinRightIcon = Utils.findRequiredViewAsType(source, R.id.chat_settings_bulletin_right_icon, "field 'mBulletinRightIcon'", ImageView.class);
        target.mNameRightIcon = Utils.findRequiredViewAsType(source, R.id.chat_group_name_right_icon, "field 'mNameRightIcon'", ImageView.class);
        // The name row and the bulletin row are click targets only; the holder keeps no field for
        // them, so they exist here only as listener owners.
        view = Utils.findRequiredView(source, R.id.chat_group_name_item, "method 'actionEditName'");
        view2131821144 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.actionEditName();
            }
        });
        view = Utils.findRequiredView(source, R.id.chat_settings_bulletin, "method 'showBulletinDetail'");
        view2131821151 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showBulletinDetail();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copying target and nulling the field before clearing makes any second unbind throw
        // instead of repeating the work.
        ChatSettingsActivity.GroupViewHolder target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mGroupName = null;
        target.mSettingsIcon = null;
        target.mGroupIcon = null;
        target.mGroupEmailLayout = null;
        target.mGroupEmail = null;
        target.mBulletinDateView = null;
        target.mBulletinContentView = null;
        target.mBulletinRightIcon = null;
        target.mNameRightIcon = null;

        // The email view had a long-click listener, so it is cleared with setOnLongClickListener;
        // the other three get setOnClickListener(null), each matching what the constructor
        // attached.
        view2131821147.setOnClickListener(null);
        view2131821147 = null;
        view2131821137.setOnLongClickListener(null);
        view2131821137 = null;
        view2131821144.setOnClickListener(null);
        view2131821144 = null;
        view2131821151.setOnClickListener(null);
        view2131821151 = null;
    }
}
