/*
 * Specializes the member profile screen for contacts using two boolean fragment arguments. One
 * argument shows a remove-from-contacts entry, and the other swaps the back button for a
 * right-side Close button. When the remove entry is visible, tapping it opens a confirmation
 * dialog. The dialog's tag is how onClickPositive recognizes the Delete press and asks the
 * presenter to remove the contact.
 */
package com.belrazo.binder.ui.profile;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.widget.ActionBarView;

public class ContactProfileFragment extends MemberProfileFragment {
    public static final String ARG_SHOW_REMOVE_FROM_CONTACTS = "show_remove_from_contacts";
    public static final String ARG_SHOW_ACTIONBAR_RIGHT_BUTTON_AS_NORMAL = "show_right_btn_as_normal";

    public ContactProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean isRemoveFromContactsVisible() {
        // Reads the flag from the arguments, and a missing bundle or key gives false, so the entry
        // stays hidden. The base onCreate also calls this to configure the shared binder adapter,
        // so arguments must be set before the fragment is created.
        return (getArguments() != null) ? getArguments().getBoolean(ARG_SHOW_REMOVE_FROM_CONTACTS, false) : false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The base onViewCreated has already found the remove view and set it to GONE, so this
        // must run after super to show it again.
        if (isRemoveFromContactsVisible()) {
            setDeleteFromContantsVisibility(View.VISIBLE);
            setDeleteFromContactsClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showRemoveContactDialog();
                }
            });
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        // Only dialogs shown under this tag trigger removal. mPresenter is null after the base
        // onDestroy, so a late click does nothing.
        if (REMOVE_CONTACT_CONFIRM_DLG_TAG.equals(tag)) {
            if (mPresenter != null) {
                mPresenter.removeContact();
            }
        }
    }

    private static final String REMOVE_CONTACT_CONFIRM_DLG_TAG = "remove_contact_confirm_dlg";
    private void showRemoveContactDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.do_you_want_to_delete_the_contact);
        // Passing this as the listener is what routes the Delete press back to onClickPositive.
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        showDialog(builder.create(), REMOVE_CONTACT_CONFIRM_DLG_TAG);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(final ActionBarView actionbar) {
                actionbar.setTitle(R.string.Profile);
                if (isRightButtonAsNormal()) {
                    actionbar.showRightButtonAsNormal(R.string.Close);
                    actionbar.hideLeftButton();

                } else {
                    actionbar.showDefaultBackButton(R.string.Back);
                    actionbar.hideRightButton();
                }
            }
        };
    }

    private boolean isRightButtonAsNormal() {
        return (getArguments() != null) ? getArguments().getBoolean(ARG_SHOW_ACTIONBAR_RIGHT_BUTTON_AS_NORMAL, false) : false;
    }
}
