/*
 * Builds the list of add-file sources the current configuration allows and marks the ones whose
 * saved ids are in the preferences. It also writes the user's new choice back. initialize must run
 * before onViewCreate, which hands the view a copy of the list built there. save later joins the
 * ids kept aside in unlisted with those of the entries passed in. ENTRY_TO_SAVED links both steps,
 * turning list ids into stored ids on read and on write.
 */
package com.belrazo.binder.ui.importer;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.vo.FileImportEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The sources a user can switch on for the add-file panel, and the ones switched on. The choice is
 * kept, as the panel reads it, under "ids" in the preferences "apps": the saved ids
 * (FileImportPresenter.SAVE_ENTRY_ID_*) joined by ";", e.g. "3;4;2;". Only the sources the panel can show are
 * listed (FileImportPresenterImpl's checks; location and another binder's pages as the branding allows them, the
 * chat's own config aside).
 */
public class RepositoriesPresenterImpl implements RepositoriesPresenter {

    /** Entry id (what the list shows) to saved id (what the preferences keep). */
    private static final SparseIntArray ENTRY_TO_SAVED = new SparseIntArray();

    static {
        // SparseIntArray keeps its keys sorted, so initialize lists the sources in ascending
        // entry-id order, whatever the order of these puts.
        ENTRY_TO_SAVED.put(FileImportPresenter.ENTRY_ID_GALLERY, FileImportPresenter.SAVE_ENTRY_ID_GALLERY);
        ENTRY_TO_SAVED.put(FileImportPresenter.ENTRY_ID_CAMERA, FileImportPresenter.SAVE_ENTRY_ID_CAMERA);
        ENTRY_TO_SAVED.put(FileImportPresenter.ENTRY_ID_LOCAL_SD, FileImportPresenter.SAVE_ENTRY_ID_LOCAL_SD);
        ENTRY_TO_SAVED.put(FileImportPresenter.ENTRY_ID_WHITEBOARD, FileImportPresenter.SAVE_ENTRY_ID_WHITEBOARD);
        ENTRY_TO_SAVED.put(FileImportPresenter.ENTRY_ID_NOTE, FileImportPresenter.SAVE_ENTRY_ID_NOTE);
        ENTRY_TO_SAVED.put(FileImportPresenter.ENTRY_ID_TODO, FileImportPresenter.SAVE_ENTRY_ID_TODO);
        ENTRY_TO_SAVED.put(FileImportPresenter.ENTRY_ID_GEO_LOCATION, FileImportPresenter.SAVE_ENTRY_ID_GEO_LOCATION);
        ENTRY_TO_SAVED.put(FileImportPresenter.ENTRY_ID_WEB, FileImportPresenter.SAVE_ENTRY_ID_WEB);
        ENTRY_TO_SAVED.put(FileImportPresenter.ENTRY_ID_DESKTOP, FileImportPresenter.SAVE_ENTRY_ID_DESKTOP);
        ENTRY_TO_SAVED.put(FileImportPresenter.ENTRY_ID_BINDER_PAGE, FileImportPresenter.SAVE_ENTRY_ID_BINDER_PAGE);
    }

    private final Context context;
    /**
     * Compared with "CHAT" in shown; only then can the to-do source be listed.
     */
    private final String uploadFrom;
    private final List<FileImportEntry> entries = new ArrayList<>();
    /** The saved ids of the sources not listed here (the chat's to-do, from the Files tab), kept as they are. */
    private final StringBuilder unlisted = new StringBuilder();
    private RepositoriesView view;

    public RepositoriesPresenterImpl(Context context, String uploadFrom) {
        this.context = context;
        this.uploadFrom = uploadFrom;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("apps", Context.MODE_PRIVATE);
    }

    @Override
    public void initialize(PartnerServiceFactory partnerServiceFactory) {
        Set<Integer> saved = new HashSet<>();
        // With nothing saved, the default empty string leaves the set empty, so every listed
        // source starts switched off.
        String ids = prefs().getString("ids", "");
        if (!TextUtils.isEmpty(ids)) {
            for (String id : ids.split(";")) {
                if (!id.isEmpty()) {
                    // Empty pieces, such as the one after a trailing ";", are skipped; any other
                    // piece must parse as an integer, or Integer.valueOf throws
                    // NumberFormatException.
                    saved.add(Integer.valueOf(id));
                }
            }
        }
        // Both are reset so that a second initialize rebuilds them instead of appending
        // duplicates.
        entries.clear();
        unlisted.setLength(0);
        for (int i = 0; i < ENTRY_TO_SAVED.size(); i++) {
            if (shown(ENTRY_TO_SAVED.keyAt(i))) {
                entries.add(new FileImportEntry(ENTRY_TO_SAVED.keyAt(i), saved.contains(ENTRY_TO_SAVED.valueAt(i))));
            } else if (saved.contains(ENTRY_TO_SAVED.valueAt(i))) {
                // A source the configuration hides but the user switched on is remembered here, so
                // save writes its id back and a later configuration that shows it again finds it
                // still on.
                unlisted.append(ENTRY_TO_SAVED.valueAt(i)).append(';');
            }
        }
    }

    private boolean shown(int entryId) {
        // Each source has its own switch. The to-do source also needs the upload to come from
        // "CHAT", and location is read from a bit of the branding's add-file feature mask.
        switch (entryId) {
            case FileImportPresenter.ENTRY_ID_GALLERY:
                return MXUIFeatureConfig.hasAddFromGallery();
            case FileImportPresenter.ENTRY_ID_CAMERA:
                return MXUIFeatureConfig.hasAddFromCamera();
            case FileImportPresenter.ENTRY_ID_LOCAL_SD:
                return MXUIFeatureConfig.hasAddFromLocalSD();
            case FileImportPresenter.ENTRY_ID_WHITEBOARD:
                return MXUIFeatureConfig.hasAddWhiteBoard();
            case FileImportPresenter.ENTRY_ID_NOTE:
                return MXUIFeatureConfig.hasAddNote();
            case FileImportPresenter.ENTRY_ID_TODO:
                return Branding.getInstance().hasTodo() && TextUtils.equals(uploadFrom, "CHAT");
            case FileImportPresenter.ENTRY_ID_GEO_LOCATION:
                return (Branding.getInstance().getAddFileFeatureMask() & 0x4000) != 0;
            case FileImportPresenter.ENTRY_ID_WEB:
                return MXUIFeatureConfig.hasAddFromWebClip();
            case FileImportPresenter.ENTRY_ID_DESKTOP:
                return MXUIFeatureConfig.hasAddFromDesktop();
            case FileImportPresenter.ENTRY_ID_BINDER_PAGE:
                return MXUIFeatureConfig.hasAddFromBinderPage() && MXUIFeatureConfig.hasImportFromAnotherBinder(null);
            default:
                return false;
        }
    }

    @Override
    public void onViewCreate(RepositoriesView view) {
        this.view = view;
        // The view gets a new list over the same entry objects, so reordering or filtering its
        // copy leaves entries unchanged.
        view.setListItems(new ArrayList<>(entries));
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void save(List<FileImportEntry> activeEntries) {
        // Unlisted ids go first, then each active entry in the order given. An entry with no
        // mapping makes get return -1 and is dropped; e.g. unlisted "5;" and active entries saved
        // as 1 and 7 give "5;1;7;".
        StringBuilder sb = new StringBuilder(unlisted);
        for (FileImportEntry entry : activeEntries) {
            int saved = ENTRY_TO_SAVED.get(entry.getId(), -1);
            if (saved != -1) {
                sb.append(saved).append(';');
            }
        }
        // apply writes to disk in the background; the in-memory preferences already hold the new
        // string when it returns.
        prefs().edit().putString("ids", sb.toString()).apply();
    }

    @Override
    public void cleanup() {
        // unlisted is left as it is, so a save after cleanup still keeps the hidden sources' ids.
        entries.clear();
    }
}
