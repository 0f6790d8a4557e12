/*
 * Binder picker used to copy a record into a binder. Cell accessories are hidden, and a selection
 * reaches the presenter only for binders the user can write to, and only after the adaptive UI is
 * torn down.
 */
package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.util.Log;

public class CopyRecordToBinderFragment extends SelectBinderFragment {
    public static final String TAG = "copy_record_to_binder_fragment";

    @Override
    protected boolean isCellAccessoryVisible(UserBinder binder) {
        return false;

    }

    @Override
    protected void onBoardSelected(UserBinder binder) {
        if (!super.canWrite(binder)) {
            Log.w(TAG, "onBoardSelected(), you're viewer!");
            return;
        }
        UIDevice.destroyAdaptiveUI(getActivity());
        if (mPresenter != null) {
            mPresenter.onBoardSelected(binder, getArguments());
        }

    }

}
