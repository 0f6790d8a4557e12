/*
 * Shows the contacts screen with its own action bar: a Contacts title, no left button and a Close
 * button on the right. Pressing Close tears down the adaptive UI of the host activity, and the
 * soft keyboard starts hidden when the screen is created.
 */
package com.belrazo.binder.ui.contacts;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

public class DirectMessageFragment extends ContactsFragment implements SimpleBarConfigurationFactory {
    private static final String TAG = DirectMessageFragment.class.getSimpleName();

    @Override
    public SimpleBarConfiguration getBarConfiguration(final boolean pop) {
        return new SimpleBarConfiguration() {

            @Override
            public void configure(final ActionBarView mActionBar) {
                //set title
                mActionBar.setTitle(R.string.Contacts);
                mActionBar.hideLeftButton();
                //set right button
                mActionBar.showRightButtonAsNormal(R.string.Close);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Only the right text button is handled here; other clicks are not passed on to
        // ContactsFragment's onClick.
        final int id = v.getId();
        if (id == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This setting changes the host activity's window, so it affects the whole screen and not
        // only this fragment.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }


}
