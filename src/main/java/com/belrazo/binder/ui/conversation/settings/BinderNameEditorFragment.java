/*
 * Screen for typing a new binder name. The text field is filled from the `ARG_NAME` argument. The
 * action bar shows Back and Done with a title. Clicks on the right text button save, and clicks on
 * the left text button close. A non-empty name is passed to the target fragment, then the keyboard
 * is hidden and the fragment is popped.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

public class BinderNameEditorFragment extends MXFragment implements View.OnClickListener, SimpleBarConfigurationFactory {

    public final static String TAG = "BinderNameEditorFragment";
    /**
     * Argument key read by `getInitialName`; callers put the current name under it.
     */
    public final static String ARG_NAME = "binder_name";
    private EditText nameEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_binder_name_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameEditText = (EditText) view.findViewById(R.id.et_name);
        nameEditText.setText(getInitialName());
    }

    private String getInitialName() {
        // Requires an arguments bundle; a missing key yields empty text.
        String retVal = super.getArguments().getString(ARG_NAME, "");
        return retVal == null ? "" : retVal;
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRoot) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.showDefaultBackButton(R.string.Back);
                actionBarView.showRightButtonAsNormal(R.string.Done);
                actionBarView.setTitle(getString(R.string.Topic));
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The right text button saves and the left text button closes, matching the two labels set
        // in `getBarConfiguration`.
        if (id == R.id.btn_right_text) {
            saveName();
        } else if (R.id.btn_left_text == id) {
            onClose();
        }
    }

    private void saveName() {
        String newName = nameEditText.getText().toString();
        // An empty field does nothing and leaves the screen open. No trimming is done, so a name
        // of "  " is accepted. The target fragment must be a `BinderInfoEditFragment`, otherwise
        // the cast throws `ClassCastException`.
        if (!TextUtils.isEmpty(newName)) {
            ((BinderInfoEditFragment)getTargetFragment()).updateBinderName(newName);
            // The keyboard is hidden while the edit text is still attached, before the fragment is
            // popped.
            UIDevice.hideSoftKeyboard(getActivity(), nameEditText);
            onClose();
        }
    }

    /**
     * Protected so a subclass can change how the screen is dismissed.
     */
    protected void onClose() {
        UIDevice.popFragment(getActivity());
    }
}
