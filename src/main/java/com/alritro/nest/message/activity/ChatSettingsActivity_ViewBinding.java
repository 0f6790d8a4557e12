/*
 * Binds ChatSettingsActivity's title view, two switches and two view stubs, and forwards each
 * switch's checked changes to onMuteChanged or onTopChanged with the new state. The switch views
 * are also kept in this object so unbind can detach their listeners after clearing the activity's
 * fields. Every lookup is required, so a missing id fails at binding with the field named in the
 * error.
 */
package com.alritro.nest.message.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewStub;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alritro.meap.R;
import com.alritro.nest.view.TitleView;

/**
 * Auto filled Code, use for the  butter knife library.
 */

public class ChatSettingsActivity_ViewBinding implements Unbinder {
    private ChatSettingsActivity target;

    /**
     * Kept so unbind can still reach the switches to remove their listeners after the activity's
     * fields are nulled.
     */
    private View muteSwitchView;

    private View topSwitchView;

    @UiThread
    public ChatSettingsActivity_ViewBinding(ChatSettingsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ChatSettingsActivity_ViewBinding(final ChatSettingsActivity target, View source) {
        this.target = target;

        // The title id comes from com.alritro.meap.R and the switch and stub ids from
        // com.alritro.rmad.R; each must stay with its own R class.
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'",
                TitleView.class);
        View view;
        // Found untyped and then cast for the field, because the same view is also cast to
        // CompoundButton for the listener; this works because SwitchCompat is a CompoundButton.
        view = Utils.findRequiredView(source, com.alritro.rmad.R.id.chat_switch_mute,
                "field 'mSwitchMute' and method 'onMuteChanged'");
        target.mSwitchMute = Utils.castView(view, com.alritro.rmad.R.id.chat_switch_mute, "field 'mSwitchMute'",
                SwitchCompat.class);
        muteSwitchView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton p0, boolean p1) {
                        // Only the new checked state is passed on; the button argument is dropped.
                        target.onMuteChanged(p1);
                    }
        });
        view = Utils.findRequiredView(source, com.alritro.rmad.R.id.chat_switch_top,
                "field 'mSwitchTop' and method 'onTopChanged'");
        target.mSwitchTop = Utils.castView(view, com.alritro.rmad.R.id.chat_switch_top, "field 'mSwitchTop'",
                SwitchCompat.class);
        topSwitchView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton p0, boolean p1) {
                        target.onTopChanged(p1);
                    }
        });
        // Both stubs are stored as ViewStub without being inflated here.
        target.mGroupStub = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.chat_settings_group,
                "field 'mGroupStub'", ViewStub.class);
        target.mBottomStub = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.chat_settings_bottom_stub,
                "field 'mBottomStub'", ViewStub.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChatSettingsActivity target = this.target;
        // target is cleared before the fields, so a second unbind throws instead of repeating the
        // work.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mTitleView = null;
        target.mSwitchMute = null;
        target.mSwitchTop = null;
        target.mGroupStub = null;
        target.mBottomStub = null;

        ((CompoundButton) muteSwitchView).setOnCheckedChangeListener(null);
        muteSwitchView = null;
        ((CompoundButton) topSwitchView).setOnCheckedChangeListener(null);
        topSwitchView = null;
    }
}
