/*
 * Collects a web address and either stores it as a link file or hands it back to a caller. show
 * opens the screen with the binder and an optional folder in its arguments. showForResult opens it
 * with only an action string. onCreateView makes a single URL field. onClick tells Cancel from
 * Done by the ActionBarView ids. On Done, save checks for an action argument. If there is one, it
 * returns the URL in an Intent. Otherwise it rebuilds the binder and folder and asks a
 * FileImportInteractor to create the link file. The screen closes on success and stays open with
 * an error on failure.
 */
package com.belrazo.binder.ui.webclip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

import org.parceler.Parcels;

/**
 * The add-file panel's "Web": the address typed becomes a link file of the conversation (or of the
 * folder given), or, opened for a result by a meeting's files panel, comes back as "web_url".
 */
public class WebClipFragment extends com.belrazo.binder.ui.base.MXFragment implements SimpleBarConfigurationFactory,
        View.OnClickListener {
    private static final String TAG = "WebClipFragment";
    /**
     * The presence of this argument is what makes save return a result instead of creating a file.
     */
    private static final String ARG_ACTION = "action";

    private EditText urlView;

    /**
     * folder is typed Object so callers can pass whatever is selected. Anything that is not a
     * BinderFolder is left out, and save then passes null as the folder.
     */
    public static void show(UserBinder binder, Object folder) {
        Bundle args = new Bundle();
        // The keys are the VO classes' simple names, which are the same keys save reads back.
        args.putParcelable(UserBinderVO.class.getSimpleName(), Parcels.wrap(new UserBinderVO().copyFrom(binder)));
        if (folder instanceof BinderFolder) {
            args.putParcelable(BinderFolderVO.class.getSimpleName(), Parcels.wrap(new BinderFolderVO().copyFrom((BinderFolder) folder)));
        }
        UIDevice.showAdaptiveUI(ApplicationDelegate.getContext(), Navigator.getActivity(Navigator.WEB_CLIP_ACTIVITY),
                WebClipFragment.class.getName(), args);
    }

    /**
     * Only the action is stored. It becomes the action of the result Intent, and no binder or
     * folder is needed on this path.
     */
    public static void showForResult(android.support.v4.app.Fragment caller, int requestCode, String action) {
        Bundle args = new Bundle();
        args.putString(ARG_ACTION, action);
        UIDevice.showAdaptiveUIForResult(caller.getActivity(), caller, requestCode, Navigator.getActivity(Navigator.WEB_CLIP_ACTIVITY),
                WebClipFragment.class.getName(), args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        urlView = new EditText(inflater.getContext());
        // The URI text variation gives the keyboard its address-entry layout.
        urlView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        // mRootView is inherited from the base fragment. It is set here so that it holds the same
        // view this method returns.
        mRootView = urlView;
        return mRootView;
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean rootFragment) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Web_Page);
                actionBar.showLeftButtonAsNormal(R.string.Cancel);
                actionBar.showRightButtonAsBold(R.string.Done);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Cancel closes the screen without creating a file or setting any result.
        if (v.getId() == R.id.btn_left_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (v.getId() == R.id.btn_right_text) {
            // The text is trimmed so that input made only of whitespace counts as empty. In that
            // case Done does nothing and the screen stays open.
            String url = urlView.getText().toString().trim();
            if (!TextUtils.isEmpty(url)) {
                save(url);
            }
        }
    }

    private void save(String url) {
        Bundle args = getArguments();
        // This path is reached only after showForResult. The typed URL goes back under "web_url"
        // with RESULT_OK, and no file is created.
        if (args.getString(ARG_ACTION) != null) {
            Intent data = new Intent(args.getString(ARG_ACTION));
            data.putExtra("web_url", url);
            UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_OK, data);
            return;
        }
        // These entries exist only when the screen was opened through show. folderVO is
        // null-checked below for the case where show got no BinderFolder.
        UserBinderVO binderVO = Parcels.unwrap(args.getParcelable(UserBinderVO.class.getSimpleName()));
        BinderFolderVO folderVO = Parcels.unwrap(args.getParcelable(BinderFolderVO.class.getSimpleName()));
        // The interactor only gets a bare BinderObject that carries the binder id taken from the
        // VO.
        BinderObject binder = new BinderObject();
        binder.setObjectId(binderVO.toUserBinder().getBinderId());
        FileImportInteractor interactor = new FileImportInteractorImpl();
        interactor.init(binder);
        // The progress indicator stays up until one of the two callbacks hides it.
        showProgress();
        // The typed address is passed twice, as the link file's name and as its URL.
        interactor.createUrlFile(folderVO == null ? null : folderVO.toBinderFolder(), url, url, new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile response) {
                hideProgress();
                // On success the screen closes without setting a result.
                UIDevice.destroyAdaptiveUI(getActivity());
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "createUrlFile(), errorCode={}, message={}", errorCode, message);
                hideProgress();
                // On failure the screen stays open with the typed address, so Done can be pressed
                // again.
                showError(message);
            }
        });
    }
}
