/*
 * Edits a note as plain text and saves it as an HTML file. Three static entry points all go
 * through show, which opens the note activity for a result. createWebNote stores the binder and an
 * optional folder. editWebNote stores the update action, a name, HTML content and a wrapped
 * entity. createWebNoteForLiveMeet stores only its action. onCreate presets a cancelled result
 * that carries the entity, and onCreateView loads the content as plain text. save writes the text
 * to a new temp HTML file. If an action argument is present, it returns the file's URI, name and
 * entity to the caller. Otherwise it uploads the file as a web file into the binder or folder
 * through a FileImportInteractor.
 */
package com.belrazo.binder.ui.webnote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

import org.apache.commons.io.FileUtils;
import org.parceler.Parcels;

import java.io.File;
import java.io.IOException;

/**
 * The note editor, a plain text editor: a new note is saved (as HTML) to the conversation or the folder
 * given as a web page; a meeting's new note, or an edited note page, comes back to the caller as the
 * note's file (the actions CREATE_WEB_NOTE_FOR_LIVE_MEET and UPDATE_WEB_NOTE).
 */
public class WEditorFragment extends com.belrazo.binder.ui.base.MXFragment implements SimpleBarConfigurationFactory,
        View.OnClickListener {
    private static final String TAG = "WEditorFragment";
    /**
     * When this argument is set, save hands the file back to the caller instead of uploading it.
     */
    private static final String ARG_ACTION = "action";
    private static final String ARG_NAME = "name";
    private static final String ARG_CONTENT = "content";
    /**
     * The wrapped page entity. It is passed back unchanged in both the preset cancelled result and
     * the saved result.
     */
    private static final String ARG_ENTITY = "entity";

    private EditText textView;

    /**
     * folder is typed Object, and only a BinderFolder is stored. Any other value makes the upload
     * go to the binder with a null folder.
     */
    public static void createWebNote(Context context, Fragment caller, int requestCode, Object folder, UserBinder binder) {
        Bundle args = new Bundle();
        args.putParcelable(UserBinderVO.class.getSimpleName(), Parcels.wrap(new UserBinderVO().copyFrom(binder)));
        if (folder instanceof BinderFolder) {
            args.putParcelable(BinderFolderVO.class.getSimpleName(), Parcels.wrap(new BinderFolderVO().copyFrom((BinderFolder) folder)));
        }
        show(context, caller, requestCode, args);
    }

    /**
     * content is HTML. The editor shows only its text, and save writes fresh HTML built from that
     * plain text.
     */
    public static void editWebNote(Context context, Fragment caller, int requestCode, String name, String content, Object entity) {
        Bundle args = new Bundle();
        args.putString(ARG_ACTION, "com.belrazo.action.UPDATE_WEB_NOTE");
        args.putString(ARG_NAME, name);
        args.putString(ARG_CONTENT, content);
        // Parceler wraps the entity whatever its type. onCreate and save both hand it on as the
        // resulting Parcelable.
        args.putParcelable(ARG_ENTITY, Parcels.wrap(entity));
        show(context, caller, requestCode, args);
    }

    public static void createWebNoteForLiveMeet(Context context, Fragment caller, int requestCode, Object arg3, Object arg4) {
        Bundle args = new Bundle();
        args.putString(ARG_ACTION, "com.belrazo.action.CREATE_WEB_NOTE_FOR_LIVE_MEET");
        show(context, caller, requestCode, args);
    }

    /**
     * Every entry point uses this, so the note activity is always opened for a result under the
     * caller's requestCode.
     */
    private static void show(Context context, Fragment caller, int requestCode, Bundle args) {
        UIDevice.showAdaptiveUIForResult(context, caller, requestCode, Navigator.getActivity(Navigator.WEB_NOTE_ACTIVITY),
                WEditorFragment.class.getName(), args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a note left unsaved still names its page, so that the caller releases the page's editor lock
        Parcelable entity = getArguments().getParcelable(ARG_ENTITY);
        if (entity != null) {
            // The result is set before any button is pressed. Any way of leaving other than a
            // successful Save therefore leaves this cancelled result carrying the entity.
            getActivity().setResult(Activity.RESULT_CANCELED, new Intent().putExtra(ARG_ENTITY, entity));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textView = new EditText(inflater.getContext());
        textView.setGravity(Gravity.TOP);
        String content = getArguments().getString(ARG_CONTENT);
        // fromHtml drops the markup and toString keeps only the characters. trim removes the
        // leading and trailing newlines that paragraph tags turn into.
        if (savedInstanceState == null && !TextUtils.isEmpty(content)) {
            textView.setText(Html.fromHtml(content).toString().trim());
        }
        mRootView = textView;
        return mRootView;
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean rootFragment) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                // An edited note shows its own name as the title. A new note shows the generic
                // Note title.
                String name = getArguments().getString(ARG_NAME);
                if (TextUtils.isEmpty(name)) {
                    actionBar.setTitle(R.string.Note);
                } else {
                    actionBar.setTitle(name);
                }
                actionBar.showLeftButtonAsNormal(R.string.Cancel);
                actionBar.showRightButtonAsBold(R.string.Save);
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (v.getId() == R.id.btn_right_text) {
            save();
        }
    }

    private void save() {
        String name = getArguments().getString(ARG_NAME);
        if (TextUtils.isEmpty(name)) {
            // A new note is named from the Note string, a hyphen and the local date-time text from
            // DateFormatUtil. This name is used both for the returned result and for the upload.
            name = getString(R.string.Note) + "-" + DateFormatUtil.getLocalDateTimeString(getActivity(), false);
        }
        // The millisecond timestamp in the file name keeps successive saves from writing to the
        // same temp file.
        File file = new File(SdkFactory.getBinderSdk().getResourceTempFolder(), "note" + System.currentTimeMillis() + ".html");
        try {
            // The text is wrapped in a SpannableString only so that Html.toHtml can encode it.
            // With no spans, it becomes escaped text inside paragraph tags, written as UTF-8.
            FileUtils.writeStringToFile(file, Html.toHtml(new SpannableString(textView.getText().toString())), "UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "save()", e);
            showError(e.getMessage());
            // If the write fails, the screen stays open with the text in place, and nothing is
            // returned or uploaded.
            return;
        }
        String action = getArguments().getString(ARG_ACTION);
        if (action != null) {
            // The file goes back as a file: URI in the Intent data. The name goes under
            // "file_name". The entity is null on the meeting path, where none was stored.
            Intent data = new Intent(action, Uri.fromFile(file));
            data.putExtra("file_name", name);
            // The cast selects the Parcelable overload of putExtra for the generic getParcelable
            // result.
            data.putExtra(ARG_ENTITY, (Parcelable) getArguments().getParcelable(ARG_ENTITY));
            UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_OK, data);
            return;
        }
        // These entries exist only when the screen was opened through createWebNote, the one path
        // that reaches this point without an action.
        UserBinderVO binderVO = Parcels.unwrap(getArguments().getParcelable(UserBinderVO.class.getSimpleName()));
        BinderFolderVO folderVO = Parcels.unwrap(getArguments().getParcelable(BinderFolderVO.class.getSimpleName()));
        BinderObject binder = new BinderObject();
        binder.setObjectId(binderVO.toUserBinder().getBinderId());
        FileImportInteractor interactor = new FileImportInteractorImpl();
        interactor.init(binder);
        showProgress();
        // The temp file is uploaded by its absolute path under the chosen name. The folder is null
        // when createWebNote got no BinderFolder.
        interactor.createWebFile(folderVO == null ? null : folderVO.toBinderFolder(), file.getAbsolutePath(), name, 0, 0, null,
                new Interactor.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile response) {
                        hideProgress();
                        // Success sends RESULT_OK with no data, and the screen closes.
                        UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_OK, null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "createWebFile(), errorCode={}, message={}", errorCode, message);
                        hideProgress();
                        // The temp file already written is left in place. Pressing Save again
                        // writes a new one under a new timestamp.
                        showError(message);
                    }
                });
    }
}
