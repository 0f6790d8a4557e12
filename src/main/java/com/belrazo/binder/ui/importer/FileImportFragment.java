/*
 * Sets the presenter up in onCreate from the arguments, and in onCreateView builds a horizontal
 * row of text buttons that presenter.onViewCreate fills through setListItems. A click copies the
 * arguments, adds the current folder when there is one, and passes both to the listener. The same
 * fragment can instead be shown as a dialog with show(), which adds it without a container and
 * wraps its view in an AlertDialog. dismiss() closes that dialog and removes the fragment.
 * onDestroyView and onDestroy release the dialog and the presenter, in that order.
 */
package com.belrazo.binder.ui.importer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.FileImportEntry;

import org.parceler.Parcels;

import java.util.List;

/**
 * The add-file panel under the chat input and on the Files tab: one button per source; a click
 * goes to the listener (BinderFragment.onFileEntryClick) with the entry id
 * (FileImportPresenter.ENTRY_ID_*) and this fragment's arguments (binder id, REQUEST_FROM), with the
 * Files tab's current folder as "BinderFolderVO".
 * The entries are FileImportPresenterImpl's: the branding's, in the saved order that the
 * repositories (More) change; the gallery offers its photos and videos, the camera a photo.
 */
public class FileImportFragment extends com.belrazo.binder.ui.base.MXFragment implements FileImportView {

    /**
     * Argument keys written by newInstance and read back in onCreate to build the presenter.
     */
    public static final String ARG_BINDER_ID = "binder_id";
    public static final String ARG_FROM_MEET = "from_meet";

    /**
     * Created in onCreate, so it already exists when onCreateView hands the view to it.
     */
    private FileImportPresenter presenter;
    /**
     * Kept only in this field, not in the arguments: after the system recreates the fragment there
     * is no listener, and clicks do nothing until setOnFileImportEntryListener is called.
     */
    private OnFileImportEntryListener listener;
    private BinderFolder currentFolder;
    private LinearLayout entriesLayout;

    public interface OnFileImportEntryListener {
        void onFileEntryClick(int id, View view, Bundle bundle);
    }

    public static FileImportFragment newInstance(OnFileImportEntryListener listener, String binderId, boolean fromMeet) {
        FileImportFragment fragment = new FileImportFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BINDER_ID, binderId);
        args.putBoolean(ARG_FROM_MEET, fromMeet);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    public void setOnFileImportEntryListener(OnFileImportEntryListener listener) {
        this.listener = listener;
    }

    /** The Files tab's folder the files go to (null: the binder's top). */
    public void setCurrentFolder(BinderFolder folder) {
        this.currentFolder = folder;
    }

    public BinderFolder getCurrentFolder() {
        return currentFolder;
    }

    /**
     * The parent of entriesLayout is the HorizontalScrollView built in onCreateView; before the
     * view exists this does nothing.
     */
    public void scrollToFirstItem() {
        if (entriesLayout != null && entriesLayout.getParent() instanceof View) {
            ((View) entriesLayout.getParent()).scrollTo(0, 0);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the application context so the presenter holds no activity; the arguments must be
        // set, as newInstance does.
        presenter = new FileImportPresenterImpl(ApplicationDelegate.getContext(),
                getArguments().getString(ARG_BINDER_ID), getArguments().getBoolean(ARG_FROM_MEET));
        // REQUEST_FROM is not put in by newInstance, so it is null unless the caller adds it to
        // the arguments.
        presenter.initialize(getArguments().getString("REQUEST_FROM"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        android.widget.HorizontalScrollView scroll = new android.widget.HorizontalScrollView(inflater.getContext());
        entriesLayout = new LinearLayout(inflater.getContext());
        entriesLayout.setOrientation(LinearLayout.HORIZONTAL);
        scroll.addView(entriesLayout);
        // entriesLayout is built before this call, so a setListItems call made from onViewCreate
        // can fill it.
        presenter.onViewCreate(this);
        return scroll;
    }

    @Override
    public void setListItems(List<FileImportEntry> entries) {
        // Each call replaces the whole row, so calling it again does not duplicate buttons.
        entriesLayout.removeAllViews();
        for (FileImportEntry entry : entries) {
            // Gallery and camera entries are expanded: for example, entries gallery, camera, note
            // give the buttons Photos, Videos, Camera, Note.
            if (entry.getId() == FileImportPresenter.ENTRY_ID_GALLERY) {
                addEntry(FileImportPresenter.ENTRY_ID_CHOOSE_PHOTO);
                addEntry(FileImportPresenter.ENTRY_ID_CHOOSE_VIDEO);
            } else if (entry.getId() == FileImportPresenter.ENTRY_ID_CAMERA) {
                addEntry(FileImportPresenter.ENTRY_ID_TAKE_PHOTO);
            } else {
                addEntry(entry.getId());
            }
        }
    }

    private void addEntry(final int id) {
        TextView entry = new TextView(entriesLayout.getContext());
        entry.setText(labelOf(id));
        entry.setGravity(Gravity.CENTER);
        entry.setPadding(24, 16, 24, 16);
        // The tag holds the entry id, so the button's id can be read back from the view.
        entry.setTag(id);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Copies the arguments so the folder added below does not change this
                    // fragment's own arguments; binder id, from_meet and any REQUEST_FROM go
                    // along.
                    Bundle args = getArguments() != null ? new Bundle(getArguments()) : new Bundle();
                    // With no current folder there is no "BinderFolderVO" key, which means the
                    // binder's top.
                    if (currentFolder != null) {
                        args.putParcelable("BinderFolderVO", Parcels.wrap(new BinderFolderVO().copyFrom(currentFolder)));
                    }
                    listener.onFileEntryClick(id, v, args);
                }
            }
        });
        entriesLayout.addView(entry);
    }

    @Override
    public void onDestroyView() {
        // In dialog form the dialog shows this fragment's view, so it is closed here together with
        // that view.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // onViewDestroy runs here and cleanup later in onDestroy, matching the fragment lifecycle
        // order.
        presenter.onViewDestroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        presenter.cleanup();
        super.onDestroy();
    }

    /**
     * Any id not listed falls back to the Files label.
     */
    private int labelOf(int id) {
        switch (id) {
            case FileImportPresenter.ENTRY_ID_CHOOSE_PHOTO:
                return R.string.Photos;
            case FileImportPresenter.ENTRY_ID_TAKE_PHOTO:
                return R.string.Camera;
            case FileImportPresenter.ENTRY_ID_CHOOSE_VIDEO:
                return R.string.Videos;
            case FileImportPresenter.ENTRY_ID_GEO_LOCATION:
                return R.string.Location;
            case FileImportPresenter.ENTRY_ID_WHITEBOARD:
                return R.string.Whiteboard;
            case FileImportPresenter.ENTRY_ID_BINDER_PAGE:
                return R.string.Conversations;
            case FileImportPresenter.ENTRY_ID_NOTE:
                return R.string.Note;
            case FileImportPresenter.ENTRY_ID_TODO:
                return R.string.To_Do_;
            case FileImportPresenter.ENTRY_ID_WEB:
                return R.string.web;
            case FileImportPresenter.ENTRY_ID_DESKTOP:
                return R.string.Remote;
            case FileImportPresenter.ENTRY_ID_MORE:
                return R.string.More;
            default:
                return R.string.Files;
        }
    }

    /**
     * Non-null only while the view is shown in a dialog.
     */
    private android.support.v7.app.AlertDialog dialog;
    /**
     * Set by show() before the fragment is added, so onViewCreated knows to wrap the view in a
     * dialog.
     */
    private boolean asDialog;

    /** The meet's form (ShareFileHelper): shown on its own, in a dialog, by show(). */
    public static FileImportFragment newInstance(OnFileImportEntryListener listener, boolean fromMeet) {
        // With no binder id, the presenter gets a null binder id.
        return newInstance(listener, null, fromMeet);
    }

    /**
     * The isAdded check stops a second add; commitNow runs the transaction at once, so the dialog
     * is built before show returns.
     */
    public void show(android.support.v4.app.FragmentManager fm, String tag) {
        if (!isAdded()) {
            asDialog = true;
            fm.beginTransaction().add(this, tag).commitNowAllowingStateLoss();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fragments added without a container still create a view, but it is not attached; here it
        // becomes the dialog's content.
        if (asDialog) {
            dialog = new android.support.v7.app.AlertDialog.Builder(getActivity()).setView(view)
                    .setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(android.content.DialogInterface d) {
                            // Cancelling by back or an outside tap also removes the fragment, so
                            // it does not linger without its dialog.
                            dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Safe to call twice: the dialog and the fragment are each handled only if still present, and
     * removal still goes through after the state is saved.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
