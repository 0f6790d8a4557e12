/*
 * Connects PersonalInfoActivity's view fields to its layout and routes photo taps to onClickPhoto,
 * and unbind later reverses both. The constructor looks up each view by id and stores it in the
 * activity. The photo view is also kept here so its listener can be removed.
 */
package com.alritro.nest.personalinfo;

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

public class PersonalInfoActivity_ViewBinding implements Unbinder {
    private PersonalInfoActivity target;

    private View mPhotoView;

    @UiThread
    public PersonalInfoActivity_ViewBinding(PersonalInfoActivity target) {
        // Binds against the activity window's decor view, so the activity's content view must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PersonalInfoActivity_ViewBinding(PersonalInfoActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup fails with an error naming the quoted field when the id is missing
        // or the view has another type. The layout and the field types must therefore match.
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TitleView.class);
        view = Utils.findRequiredView(source, com.alritro.rmad.R.id.personal_info_photo, "field 'mPhoto' and method 'onClickPhoto'");
        target.mPhoto = Utils.castView(view, com.alritro.rmad.R.id.personal_info_photo, "field 'mPhoto'", ImageView.class);
        // Kept so that unbind can clear the click listener after the activity's field has been
        // nulled.
        mPhotoView = view;
        // The debouncing listener drops rapid repeat taps, so a quick double tap runs onClickPhoto
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickPhoto();
            }
        });
        target.mName = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.personal_info_name, "field 'mName'", TextView.class);
        target.mCompany = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.personal_info_company, "field 'mCompany'", KeyValueView.class);
        target.mDepartmentLayout = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.personal_info_department_layout, "field 'mDepartmentLayout'", LinearLayout.class);
        target.mMobile = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.personal_info_mobile, "field 'mMobile'", KeyValueView.class);
        target.mEmail = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.personal_info_mailbox, "field 'mEmail'", KeyValueView.class);
        target.mTelephone = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.personal_info_telephone, "field 'mTelephone'", KeyValueView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PersonalInfoActivity target = this.target;
        // A second unbind throws, because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleView = null;
        target.mPhoto = null;
        target.mName = null;
        target.mCompany = null;
        target.mDepartmentLayout = null;
        target.mMobile = null;
        target.mEmail = null;
        target.mTelephone = null;

        mPhotoView.setOnClickListener(null);
        mPhotoView = null;
    }
}
