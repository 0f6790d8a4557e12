/*
 * Lets the user type a reason for declining a signature file and hands that reason back to the
 * caller as an activity result. onCreate reads the file and a wrapped UserBinderVO from the
 * arguments, creates the presenter and gives both to it. onViewCreated fills in the
 * character-limit label and attaches the view to the presenter. The right bar button puts the
 * typed reason under KEY_DECLINE_REASON with RESULT_OK and closes the screen, while the left one
 * closes it without setting a result. If the presenter reports the file deleted, an alert naming
 * the file's creator appears, and dismissing it closes the screen.
 */
package com.belrazo.binder.ui.files.sign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import org.parceler.Parcels;

public class DeclineSignReasonFragment extends MvpFragment<DeclineSignPresenter> implements
        View.OnClickListener, SimpleBarConfigurationFactory, DeclineSignView {

    /**
     * Used here only to fill in the label text shown under the reason field.
     */
    private static final int MAX_NUMBER_CHARACTERS = 100;

    private EditText reasonEditText;
    /**
     * Resolved once in onCreate so the deletion alert can name the creator; stays null when no
     * file came in the arguments.
     */
    private String creatorName;

    private SignatureFile signFile;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new DeclineSignPresenterImpl();

        Bundle bundle = getArguments();
        // SignDocListFragment adds the file under this key when it opens this screen.
        signFile = bundle.getParcelable("KEY_SIGN_FILE");
        if (signFile != null) {
            creatorName = UserNameUtil.getActorFullName(signFile.getCreator());
        }

        UserBinderVO binderObject = null;
        if (getArguments() != null) {
            binderObject = (UserBinderVO) Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        }
        if (binderObject != null) {
            mPresenter.initialize(binderObject);
            // Runs after initialize so the presenter knows which file's deletion should close this
            // screen.
            mPresenter.setSignFile(signFile);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_decline_reason, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reasonEditText = (EditText) view.findViewById(R.id.et_reason);
        TextView maxCharactersTextView = (TextView) view.findViewById(R.id.tv_max_characters);
        // With the limit of 100, the label shows the localized Max_number_characters text
        // formatted with 100 and wrapped in parentheses.
        maxCharactersTextView.setText("("
                + getString(R.string.Max_number_characters, MAX_NUMBER_CHARACTERS) + ")");
        // Attaching the view last means the presenter starts its signature-file subscription only
        // once the layout is ready.
        mPresenter.onViewCreate(this);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                // The title is the name of the file passed in the arguments.
                actionBar.setTitle(signFile.getName());
                actionBar.showLeftButtonAsNormal(R.string.Cancel);
                actionBar.showRightButtonAsNormal(R.string.Decline);
            }
        };
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();

        if (id == R.id.btn_left_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (id == R.id.btn_right_text) {
            // When checkNetwork returns false, no result is set and the screen stays open.
            if (AndroidUtils.checkNetwork(getContext())) {
                Intent data = new Intent();
                // SignDocListFragment reads this extra for request code 125 and passes it to
                // declineSign together with the file it remembered.
                data.putExtra("KEY_DECLINE_REASON", reasonEditText.getText().toString());
                getActivity().setResult(Activity.RESULT_OK, data);
                UIDevice.destroyAdaptiveUI(getActivity());
            }
        }
    }

    @Override
    public void onFileDeleted() {
        // Dismissing the alert closes the screen without setting a result, so the list does not
        // send a decline.
        MXAlertDialog.showAlert(getContext(), getString(R.string.file_has_deleted, creatorName),
                R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
                    @Override
                    public void onCancelled() {
                        UIDevice.destroyAdaptiveUI(getActivity());
                    }
                });
    }
}
