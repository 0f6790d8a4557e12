/*
 * Binds the email section shown for a one-to-one chat to an IndividualViewHolder: the layout, the
 * label and the email EditText. A long press on the EditText calls actionSelectEmailAddress. That
 * view is kept in a field so unbind can remove its long-click listener. unbind nulls target first,
 * so a repeated call throws IllegalStateException.
 */
package com.alritro.nest.message.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alritro.rmad.R;

public class ChatSettingsActivity$IndividualViewHolder_ViewBinding implements Unbinder {
    private ChatSettingsActivity.IndividualViewHolder target;

    private View view2131821137;

    @UiThread
    public ChatSettingsActivity$IndividualViewHolder_ViewBinding(
            final ChatSettingsActivity.IndividualViewHolder target, View source) {
        this.target = target;

        View view;
        target.mIndividualEmailLayout = Utils.findRequiredView(source, R.id.chat_settings_email_layout, "field 'mIndividualEmailLayout'");
        target.mEmailText = Utils.findRequiredViewAsType(source, R.id.chat_settings_email_text, "field 'mEmailText'", TextView.class);
        // One lookup serves both the mIndividualEmail field and the long-press handler; the
        // description string names both for the error message if the view is missing.
        view = Utils.findRequiredView(source, R.id.chat_settings_email_address, "field 'mIndividualEmail' and method 'actionSelectEmailAddress'");
        target.mIndividualEmail = Utils.castView(view, R.id.chat_settings_email_address, "field 'mIndividualEmail'", EditText.class);
        view2131821137 = view;
        // The listener returns the holder method's boolean, which tells the framework whether the
        // long press was consumed.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View p0) {
                return target.actionSelectEmailAddress(Utils.castParam(p0, "onLongClick", 0, "actionSelectEmailAddress", 0, EditText.class));
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // The local copy lets the fields be cleared after this.target is nulled, which is what
        // makes the binding single-use.
        ChatSettingsActivity.IndividualViewHolder target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIndividualEmailLayout = null;
        target.mEmailText = null;
        target.mIndividualEmail = null;

        view2131821137.setOnLongClickListener(null);
        view2131821137 = null;
    }
}
