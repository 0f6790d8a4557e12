/*
 * Lists the binder's signature files, newest first, and routes each row's Sign and Decline buttons
 * by the file's sign status. onCreate builds the presenter from the wrapped UserBinderVO argument.
 * onViewCreated installs the adapter before attaching the view, so items passed to setListItems
 * have an adapter to fill. Sign asks the presenter to start signing or to continue preparing, and
 * navToSign and navToContinuePrepSign open the matching screens. Decline either discards a file
 * still being prepared or opens DeclineSignReasonFragment for a result. When a reason comes back
 * under request code 125, the file held in pendingDeclineFile is declined. creatorName is updated
 * on each row action so a later deleted-file alert names that file's creator.
 */
package com.belrazo.binder.ui.files.sign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.MvpListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.Comparator;
import java.util.List;

import org.parceler.Parcels;

public class SignDocListFragment extends MvpListFragment<SignDocListPresenter> implements
        View.OnClickListener, SimpleBarConfigurationFactory, SignDocListView {

    private SignFileAdapter adapter;
    /**
     * Remembers which file opened the reason screen, because the activity result carries only the
     * reason text.
     */
    private SignatureFile pendingDeclineFile;
    /**
     * Holds the creator of the file last tapped or acted on; showFileWasDeletedError uses
     * whichever value was recorded most recently.
     */
    private String creatorName;

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Documents_to_Sign);
                actionBar.showRightButtonAsNormal(R.string.Close);
            }
        };
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        if (id == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new SignDocListPresenterImpl();

        UserBinderVO binderObject = null;
        if (getArguments() != null) {
            binderObject = (UserBinderVO) Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        }
        if (binderObject != null) {
            mPresenter.initialize(binderObject);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_sign_file_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is created before the presenter gets the view; until then setListItems
        // ignores calls because adapter is null.
        adapter = new SignFileAdapter(getContext());
        setListAdapter(adapter);

        mPresenter.onViewCreate(this);
    }

    @Override
    public void setListItems(List<SignatureFile> files) {
        if (files != null && adapter != null) {
            // Replaces the whole contents and then sorts them; a null list leaves the current rows
            // as they are.
            adapter.clear();
            adapter.addAll(files);
            adapter.sort(timeComparator);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        SignatureFile file = adapter.getItem(position);
        if (file != null) {
            // Tapping the row body records the creator and opens the file's view-sign screen
            // whatever its status; the row buttons handle signing and declining.
            creatorName = UserNameUtil.getActorFullName(file.getCreator());
            Navigator.navigateToViewSignAtFile(getContext(), mPresenter.getBinderObject(), file, false);
        }
    }

    /**
     * Left empty; the Close bar button closes the screen through onClick instead.
     */
    @Override
    public void close() {

    }

    @Override
    public void navToSign(BinderObject binderObject, SignatureFile signatureFile) {
        Navigator.navigateToSignAtFile(getContext(), binderObject, signatureFile, false);
    }

    @Override
    public void navToContinuePrepSign(BinderObject binderObject, SignatureFile signatureFile) {
        Navigator.navigateToContinuePrepareSignAtFile(getContext(), binderObject, signatureFile, false);
    }

    @Override
    public void showGenericError() {
        Toast.makeText(getContext(), R.string.Something_went_wrong_Please_try_again, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showFileWasDeletedError() {
        // Unlike the alert on the reason screen, dismissing this one leaves the list open.
        MXAlertDialog.showAlert(getContext(), getString(R.string.file_has_deleted, creatorName),
                R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
                    @Override
                    public void onCancelled() {
                    }
                });
    }

    // Sign status 20: waiting to be signed; 10: still being prepared
    private void signOrContinue(SignatureFile signatureFile) {
        // A status other than 20 or 10 does nothing.
        if (mPresenter != null) {
            if (signatureFile.getSignStatus() == 20) {
                mPresenter.startSign(signatureFile);
            } else if (signatureFile.getSignStatus() == 10) {
                mPresenter.continuePrepareDoc(signatureFile);
            }
        }
    }

    private void declineOrDiscardFile(SignatureFile signatureFile) {
        // A file waiting for signature needs a reason gathered on a separate screen, while a file
        // still being prepared is discarded at once without a prompt.
        if (signatureFile.getSignStatus() == 20) {
            pendingDeclineFile = signatureFile;

            // Copying the arguments passes the wrapped UserBinderVO along, which the reason screen
            // needs to set up its presenter; the file itself goes under KEY_SIGN_FILE.
            Bundle bundle = new Bundle(getArguments());
            bundle.putParcelable("KEY_SIGN_FILE", signatureFile);
            // Request code 125 has to match the case handled in onActivityResult.
            UIDevice.showAdaptiveUIForResult(getActivity(), this, 125,
                    Navigator.getActivity(Navigator.STACK_ACTIVITY), DeclineSignReasonFragment.class.getName(), bundle);
        } else if (signatureFile.getSignStatus() == 10) {
            if (mPresenter != null) {
                mPresenter.discardFile(signatureFile);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 125:
                // Any result other than RESULT_OK sends nothing, and pendingDeclineFile simply
                // waits for the next decline.
                if (resultCode == Activity.RESULT_OK) {
                    String reason = data.getStringExtra("KEY_DECLINE_REASON");
                    if (mPresenter != null) {
                        mPresenter.declineSign(pendingDeclineFile, reason);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sorts newest first by updated time. For example, comparing times 500 and 900 returns 1, so
     * the 900 file comes before the 500 one. The longs are compared directly rather than
     * subtracted, so the int result cannot overflow.
     */
    private Comparator<SignatureFile> timeComparator = new Comparator<SignatureFile>() {
        @Override
        public int compare(SignatureFile lhs, SignatureFile rhs) {
            final long lT = lhs.getUpdatedTime();
            final long rT = rhs.getUpdatedTime();
            if (lT < rT) {
                return 1;
            }
            if (lT > rT) {
                return -1;
            }
            return 0;
        }
    };

    private class SignFileAdapter extends EnhancedArrayAdapter<SignatureFile> {

        public SignFileAdapter(Context ctx) {
            super(ctx);
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            SignatureFile signatureFile = getItem(position);
            // The holder was attached as the tag in newView, so a reused row view keeps its
            // looked-up child views.
            SignFileViewHolder holder = (SignFileViewHolder) view.getTag();
            holder.bindFile(signatureFile);
        }

        @Override
        protected View newView(Context ctx, int position, ViewGroup parent, int resource) {
            SignFileViewHolder holder = new SignFileViewHolder();
            LayoutInflater inflater = LayoutInflater.from(ctx);
            View convertView = inflater.inflate(R.layout.layout_sign_file_list_item, null);

            holder.declineButton = (Button) convertView.findViewById(R.id.btn_decline);
            holder.signButton = (Button) convertView.findViewById(R.id.btn_sign);
            holder.fileNameView = (TextView) convertView.findViewById(R.id.tv_file_name);

            convertView.setTag(holder);
            return convertView;
        }

        /**
         * One holder per row view acts as the click listener for both of its buttons and reads the
         * file from the button tags.
         */
        private class SignFileViewHolder implements View.OnClickListener {
            Button declineButton;
            Button signButton;
            TextView fileNameView;

            @Override
            public void onClick(View v) {
                // Without a network connection the tap is ignored before any file is read.
                if (AndroidUtils.checkNetwork(v.getContext())) {
                    final int id = v.getId();
                    if (id == R.id.btn_sign) {
                        SignatureFile file = (SignatureFile) signButton.getTag();
                        // The creator is recorded before acting, so a deleted-file error raised
                        // for this file names its creator.
                        creatorName = UserNameUtil.getActorFullName(file.getCreator());
                        signOrContinue(file);
                    } else if (id == R.id.btn_decline) {
                        SignatureFile file = (SignatureFile) declineButton.getTag();
                        creatorName = UserNameUtil.getActorFullName(file.getCreator());
                        declineOrDiscardFile(file);
                    }
                }
            }

            void bindFile(SignatureFile signatureFile) {
                fileNameView.setText(signatureFile.getName());
                // Re-tagging on every bind means a recycled row acts on the file it now shows, not
                // the one it showed before.
                signButton.setTag(signatureFile);
                declineButton.setTag(signatureFile);
                declineButton.setOnClickListener(this);
                signButton.setOnClickListener(this);

                signButton.setText(R.string.SIGN);
                declineButton.setText(R.string.Decline);
                // Both buttons follow the binder's write permission; the decline text color is
                // chosen from the sign button's state, which matches its own because both come
                // from the same value.
                declineButton.setEnabled(mPresenter.getBinderObject().canWrite());
                signButton.setEnabled(mPresenter.getBinderObject().canWrite());
                declineButton.setTextColor(ContextCompat.getColor(getContext(),
                        signButton.isEnabled() ? R.color.mxColorDanger : R.color.mxCommon5));
            }
        }
    }
}
