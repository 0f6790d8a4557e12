/*
 * Binder chooser used for forwarding: rows show no accessory, and choosing a writable binder
 * closes the adaptive UI and hands the binder with this fragment's arguments to the presenter,
 * instead of opening a folder, page or file chooser.
 */
package com.belrazo.binder.ui.chooser.binder;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.util.Log;

/**
 * The select binder fragment used for forwarding.
 */

public class ForwardBinderFragment extends SelectBinderFragment
{
    public final static String TAG = "forward_binder_fragment";

    @Override
    protected boolean isCellAccessoryVisible(UserBinder binder)
    {
        return false;
    }

    @Override
    protected void onBoardSelected(UserBinder binder)
    {
        // Write access is checked directly because isCellAccessoryVisible here always returns
        // false and so cannot act as the gate, as it does in the parent.
        if (!super.canWrite(binder))
        {
            Log.w(TAG, "onBoardSelected(), you're viewer!");
            return;
        }
        UIDevice.destroyAdaptiveUI(getActivity());

        if (mPresenter != null)
        {
            mPresenter.onBoardSelected(binder, getArguments());
        }
    }

}
