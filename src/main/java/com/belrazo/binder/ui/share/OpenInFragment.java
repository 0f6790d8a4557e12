/*
 * A binder picker for the open-in flow that returns the chosen binder to the calling activity. A
 * tapped or newly created binder goes through returnBinder, which sends RESULT_OK with a
 * parcel-wrapped UserBinderVO under "extra_open_in_binder", but only if the user can write to it.
 * A null list item cancels with RESULT_CANCELED.
 */
package com.belrazo.binder.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class OpenInFragment extends SelectBinderFragment {
    private static final String TAG = OpenInFragment.class.getSimpleName();

    public OpenInFragment() {
        super();
    }

    @Override
    protected boolean hasCurrentBinder() {
        // Always false: in this flow there is no current binder to offer or exclude.
        return false;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        AndroidUtils.hideSoftKeyboard(getActivity(), v);
        UserBinder item = (UserBinder) getListAdapter().getItem(position);
        if (item == null) {
            UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_CANCELED, null);
        } else {
            returnBinder(item);
        }
    }

    @Override
    public void onNewBinderCreateSuccess(UserBinder userBinder) {
        Log.v(TAG, "onNewBoardCreated()");
        returnBinder(userBinder);
    }


    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.btn_right_text: {
                // The right-text button clears the pending open-in URIs before the base class
                // handles the click.
                ApplicationDelegate.getInstance().setOpenInUris(null);
                break;
            }

            default:
                break;
        }
        super.onClick(v);
    }

    private void returnBinder(UserBinder userBinder) {

        // For a read-only binder this only logs; the screen stays open and no result is sent.
        if (!super.canWrite(userBinder)) {
            Log.w(TAG, "onBinderClick(), you're viewer!");
        } else {
            Intent data = new Intent();
            // The fragment's own argument bundle is reused and gains the binder entry, so any
            // arguments the caller passed come back with the result.
            Bundle result = getArguments();
            if (result == null) {
                result = new Bundle();
            }
            UserBinderVO uservo = new UserBinderVO();
            // The binder is copied into a UserBinderVO and wrapped with Parceler so it can travel
            // inside the result intent.
            uservo.copyFrom(userBinder);
            result.putParcelable("extra_open_in_binder", Parcels.wrap(uservo));
            if (result != null)
                data.putExtras(result);
            UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_OK, data);
        }
    }

}
