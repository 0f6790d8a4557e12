/*
 * Binds ContactDetailActivity's view fields from its layout by id. It also attaches click
 * listeners that forward to five of its methods: actionEmail, onMobileClick, onTelephoneClick,
 * actionBetalk and actionMeeting. Either constructor must run after the layout is set. unbind then
 * nulls every field and detaches those listeners, and a second unbind throws.
 */
package com.alritro.nest.contacts.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alritro.rmad.R;
import com.alritro.nest.view.KeyValueView;
import com.alritro.nest.view.TitleView;
import com.alritro.nest.view.WatermarkView;

public class ContactDetailActivity_ViewBinding implements Unbinder {
    /**
     * The activity being bound; unbind sets it to null, which is how a repeated unbind is
     * detected.
     */
    private ContactDetailActivity target;

    @UiThread
    public ContactDetailActivity_ViewBinding(ContactDetailActivity target) {
        // Binds against the window's decor view, so the activity's content view must already be
        // set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ContactDetailActivity_ViewBinding(final ContactDetailActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is absent or the view has another type; the
        // quoted text names the field in that error.
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TitleView.class);
        target.mPhoto = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.contact_photo, "field 'mPhoto'", ImageView.class);
        target.mName = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.contact_name, "field 'mName'", TextView.class);
        View view;
        // Each clickable view is found once, cast into its field, kept in a private field for
        // unbind, and given a listener.
        view = Utils.findRequiredView(source, com.alritro.rmad.R.id.contact_mailbox, "field 'mEmail' and method 'actionEmail'");
        target.mEmail = Utils.castView(view, com.alritro.rmad.R.id.contact_mailbox, "field 'mEmail'", KeyValueView.class);
        emailView = view;
        // The debouncing listener drops rapid repeated taps; doClick forwards to the activity's
        // handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.actionEmail();
            }
        });
        view = Utils.findRequiredView(source, com.alritro.rmad.R.id.contact_mobile, "field 'mMobile' and method 'onMobileClick'");
        target.mMobile = Utils.castView(view, com.alritro.rmad.R.id.contact_mobile, "field 'mMobile'", KeyValueView.class);
        mobileView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMobileClick();
            }
        });
        target.mDepartmentLayout = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.contact_department_layout, "field 'mDepartmentLayout'", LinearLayout.class);
        view = Utils.findRequiredView(source, com.alritro.rmad.R.id.contact_telephone, "field 'mTelephone' and method 'onTelephoneClick'");
        target.mTelephone = Utils.castView(view, com.alritro.rmad.R.id.contact_telephone, "field 'mTelephone'", KeyValueView.class);
        telephoneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTelephoneClick();
            }
        });
        view = Utils.findRequiredView(source, com.alritro.rmad.R.id.action_betalk, "field 'mActionBeTalk' and method 'actionBetalk'");
        target.mActionBeTalk = Utils.castView(view, com.alritro.rmad.R.id.action_betalk, "field 'mActionBeTalk'", ImageView.class);
        betalkView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.actionBetalk();
            }
        });
        view = Utils.findRequiredView(source, com.alritro.rmad.R.id.action_meeting, "field 'mActionMeeting' and method 'actionMeeting'");
        target.mActionMeeting = Utils.castView(view, com.alritro.rmad.R.id.action_meeting, "field 'mActionMeeting'", ImageView.class);
        meetingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.actionMeeting();
            }
        });
        target.mWatermarkView = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.watermark_view, "field 'mWatermarkView'", WatermarkView.class);
        target.mCompany = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.contact_company, "field 'mCompany'", KeyValueView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ContactDetailActivity target = this.target;
        // A second call finds target null and throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleView = null;
        target.mPhoto = null;
        target.mName = null;
        target.mEmail = null;
        target.mMobile = null;
        target.mDepartmentLayout = null;
        target.mTelephone = null;
        target.mActionBeTalk = null;
        target.mActionMeeting = null;
        target.mWatermarkView = null;
        target.mCompany = null;

        // Listeners are removed from the stored views so that taps no longer reach the activity
        // after unbinding.
        emailView.setOnClickListener(null);
        emailView = null;
        mobileView.setOnClickListener(null);
        mobileView = null;
        telephoneView.setOnClickListener(null);
        telephoneView = null;
        betalkView.setOnClickListener(null);
        betalkView = null;
        meetingView.setOnClickListener(null);
        meetingView = null;
    }

    /**
     * References to the five clickable views, kept only so unbind can clear their listeners.
     */
    private View emailView;

    private View mobileView;

    private View telephoneView;

    private View betalkView;

    private View meetingView;
}
