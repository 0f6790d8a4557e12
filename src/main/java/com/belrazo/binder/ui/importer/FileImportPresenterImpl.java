/*
 * Builds and maintains the ordered list of file import entries shown in a FileImportView.
 * onViewCreate turns branding mask bits, feature flags, session config and cloud storage
 * extensions into a per-entry enabled map. It then orders the entries by the semicolon-separated
 * saved ids under key "ids" in the "apps" preferences, and writes a default order when none is
 * saved. initialize supplies the source and registers for preference changes, after which
 * onSharedPreferenceChanged prunes and extends the list whenever "ids" changes, until cleanup
 * unregisters. entryOrder translates between entry ids and saved ids, and custom entries from the
 * session config are merged in before each hand-off to the view.
 */
package com.belrazo.binder.ui.importer;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.belrazo.binder.R;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.vo.FileImportEntry;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FileImportPresenterImpl implements SharedPreferences.OnSharedPreferenceChangeListener, FileImportPresenter {
    private static final String TAG = FileImportPresenterImpl.class.getSimpleName();

    // maps entry id (sort id) to the id saved in preferences
    static SparseArray<Integer> entryOrder = new SparseArray<>();

    static {
        // -2 and -1 map to themselves. Since -2 is the smallest key, it sits at index 0, so a
        // lookup that falls back to index 0 resolves to ENTRY_ID_EMPTY.
        entryOrder.put(-2, -2);
        entryOrder.put(-1, -1);

        // Example: key 0 (gallery) stores 3, so indexOfValue(3) finds index 2, and keyAt(2)
        // returns 0.
        entryOrder.put(0, 3);
        entryOrder.put(1, 4);
        entryOrder.put(2, 2);
        entryOrder.put(3, 1);
        entryOrder.put(4, 0);
        entryOrder.put(5, 12);
        entryOrder.put(6, 7);
        entryOrder.put(7, 5);
        entryOrder.put(8, 6);
        entryOrder.put(9, 8);
        entryOrder.put(10, 11);
        entryOrder.put(11, 9);
    }

    private Context context;

    /**
     * Current list in display order; it is rebuilt by onViewCreate and edited in place by
     * onSharedPreferenceChanged and addExtraFileEntries.
     */
    private List<FileImportEntry> entries;

    private FileImportView view;

    private ChatControllerImpl chatController = null;

    /**
     * Set by initialize; only the value "CHAT" changes behavior, by allowing the to-do entry.
     */
    private String source;

    private MeetSessionControllerImpl meetSessionController;
    private boolean fromMeet = false;

    private String binderId;

    /**
     * At most one controller is looked up: the meet session controller for the current meet when
     * isFromMeet, otherwise the chat controller for a non-empty binderId. With neither, both stay
     * null and session-based options count as off.
     */
    public FileImportPresenterImpl(Context context, String binderId, boolean isFromMeet) {
        this.context = context;
        this.entries = new ArrayList<>();
        this.binderId = binderId;
        this.fromMeet = isFromMeet;

        if (fromMeet) {
            meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance()
                    .getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        } else if (!TextUtils.isEmpty(binderId)) {
            chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binderId, "ChatController");
        }
    }

    @Override
    public void initialize(String param) {
        source = param;

        SharedPreferences pref = context.getSharedPreferences("apps", Context.MODE_PRIVATE);
        if (pref != null) {
            // Lets saves of the "ids" key, including the default order written in onViewCreate,
            // update this list.
            pref.registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void cleanup() {
        SharedPreferences pref = context.getSharedPreferences("apps", Context.MODE_PRIVATE);
        if (pref != null) {
            pref.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onViewCreate(FileImportView view) {
        this.view = view;

        // The list is rebuilt from scratch each time a view attaches, so nothing carries over from
        // an earlier view.
        entries.clear();
        int addFeatureMask = Branding.getInstance().getAddFileFeatureMask();
        SparseBooleanArray features = new SparseBooleanArray();
        SharedPreferences.Editor editor = null;
        if (Branding.getInstance().hasTodo()) {
            // The to-do entry exists only when branding allows it, and it is enabled only for the
            // "CHAT" source.
            features.put(ENTRY_ID_TODO, TextUtils.equals(source, "CHAT"));
        }
        // Each built-in entry is enabled by its own bit of the branding mask; local storage is
        // always enabled.
        features.put(ENTRY_ID_NOTE, (addFeatureMask & 0x8) != 0);
        features.put(ENTRY_ID_WHITEBOARD, (addFeatureMask & 0x1) != 0);
        features.put(ENTRY_ID_LOCAL_SD, true);
        features.put(ENTRY_ID_GALLERY, (addFeatureMask & 0x2) != 0);
        features.put(ENTRY_ID_CAMERA, (addFeatureMask & 0x4) != 0);
        features.put(ENTRY_ID_WEB, (addFeatureMask & 0x2000) != 0);

        // Desktop, location and binder-page entries get a slot only when their extra gate passes;
        // without a slot, features.get returns false.
        if (Flaggr.getInstance().isEnabled(R.bool.file_import_entry_desktop)) {
            features.put(ENTRY_ID_DESKTOP, (addFeatureMask & 0x10) != 0);
        }
        if (isLocationEntryEnabled()) {
            features.put(ENTRY_ID_GEO_LOCATION, (addFeatureMask & 0x4000) != 0);
        }
        if (Branding.getInstance().hasCopyMoveToAnotherBinder() && MXUIFeatureConfig.hasImportFromAnotherBinder(chatController)) {
            features.put(ENTRY_ID_BINDER_PAGE, (addFeatureMask & 0x20) != 0);
        }
        PartnerServiceFactory factory = ApplicationDelegate.getInstance().getPartnerServiceFactory();
        if (factory != null) {
            CloudStorageServiceProvider provider = factory.getCloudStorageProvider();
            if (provider != null) {
                List<FileImportEntry> extEntries = provider.getExtEntries();
                if (extEntries != null) {
                    for (FileImportEntry entry : extEntries) {
                        int entryId = entry.getId();
                        // Only the two known cloud ids get a slot, each enabled by its own mask
                        // bit; other extension entries are skipped.
                        switch (entryId) {
                            case ENTRY_ID_GDRIVE:
                                features.put(entryId, (addFeatureMask & 0x800) != 0);
                                break;

                            case ENTRY_ID_DROPBOX:
                                features.put(entryId, (addFeatureMask & 0x200) != 0);
                                break;

                            default:
                                break;
                        }
                    }
                }
            }
        }

        SharedPreferences pref = context.getSharedPreferences("apps", Context.MODE_PRIVATE);
        if (pref != null) {
            // Saved ids are joined with ";", for example "3;4;" for gallery then camera.
            // String.split drops the trailing empty token, and a non-numeric token makes
            // Integer.valueOf throw NumberFormatException.
            String ids = pref.getString("ids", "");
            if (StringUtils.isNotEmpty(ids)) {
                String[] arrIds = ids.split(";");
                List<Integer> list = new ArrayList<>(arrIds.length);
                for (String id : arrIds) {
                    int intId = Integer.valueOf(id);
                    list.add(intId);

                    // An unknown saved id falls back to index 0, which is ENTRY_ID_EMPTY; that key
                    // has no features slot, so nothing is added.
                    int index = entryOrder.indexOfValue(intId);
                    if (index == -1) {
                        index = 0;
                    }
                    final int entryId = entryOrder.keyAt(index);
                    // Saved order wins: each entry takes the position of its id in the string, if
                    // it is enabled and the feature config allows it.
                    if (features.get(entryId) && isFeatureAvailable(intId)) {
                        entries.add(new FileImportEntry(entryId, false));
                    }
                }

                // Without a More entry, enabled entries missing from the saved string are appended
                // after the saved ones, in ascending entry id order and with the flag true.
                if (!Branding.getInstance().hasMore() || !Flaggr.getInstance().isEnabled(R.bool.file_import_entry_more)) {
                    for (int i = 0; i < entryOrder.size(); i++) {
                        final int entryId = entryOrder.keyAt(i);
                        int intId = entryOrder.valueAt(i);
                        if (features.get(entryId) && intId != -1 && !list.contains(intId) && isFeatureAvailable(intId)) {
                            entries.add(new FileImportEntry(entryId, true));
                        }
                    }
                }
            } else {
                // Nothing is saved yet, so enabled, available entries are listed in ascending
                // entry id order and their saved ids are collected into a new string; gallery and
                // camera alone give "3;4;".
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < features.size(); i++) {
                    if (features.valueAt(i)) {
                        if (isFeatureAvailable(entryOrder.get(features.keyAt(i)))) {
                            entries.add(new FileImportEntry(features.keyAt(i), false));
                            sb.append(entryOrder.get(features.keyAt(i)));
                            sb.append(";");
                        }
                    }
                }

                Log.d(TAG, "onViewCreate(), ids={}", sb);
                int len = sb.length();
                if (len > 0) {
                    // The default order is only staged here and committed after More is added; if
                    // nothing is enabled, nothing is written.
                    editor = pref.edit();
                    editor.putString("ids", sb.toString());
                }
            }
        }

        // More goes last, when branding has it and either the chat controller provides a
        // more-files listener or the feature flag is on.
        if (Branding.getInstance().hasMore()) {
            if ((chatController != null && chatController.getMoreFilesActionListener() != null)
                    || Flaggr.getInstance().isEnabled(R.bool.file_import_entry_more)) {
                entries.add(FileImportEntry.MORE);
            }
        }
        if (editor != null) {
            // Changing "ids" notifies the listener registered in initialize, which reaches
            // onSharedPreferenceChanged.
            editor.commit();
        }

        if (view != null) {
            // Custom entries are merged just before each hand-off, so the view always receives
            // them.
            addExtraFileEntries();
            view.setListItems(entries);
        }
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.d(TAG, "onSharedPreferenceChanged(), key={}", key);
        if ("ids".equals(key)) {
            String ids = sharedPreferences.getString(key, "");
            if (StringUtils.isNotEmpty(ids)) {
                String[] arrIds = ids.split(";");
                if (arrIds != null) {
                    // First pass removes every non-More entry whose id matches no saved id mapped
                    // back to an entry id. Custom entries have no saved id, so they are removed
                    // here and re-added by addExtraFileEntries below.
                    Iterator<FileImportEntry> itor = entries.iterator();
                    while (itor.hasNext()) {
                        int entryId = itor.next().getId();
                        if (entryId != ENTRY_ID_MORE) {
                            boolean contained = false;
                            for (String id : arrIds) {
                                int index = entryOrder.indexOfValue(Integer.valueOf(id));
                                if (index != -1) {
                                    int sortId = entryOrder.keyAt(index);
                                    if (entryId == sortId) {
                                        contained = true;
                                        break;
                                    }
                                }
                            }

                            if (!contained) {
                                itor.remove();
                            }
                        }
                    }

                    // Second pass appends saved entries not yet listed, in saved order, after the
                    // retained ones including More. Only the feature config is checked here, not
                    // the branding mask.
                    for (String id : arrIds) {
                        int intId = Integer.valueOf(id);

                        // The to-do saved id 12 is accepted only for the "CHAT" source;
                        // ENTRY_ID_EMPTY is never turned into an entry, and duplicates are found
                        // through FileImportEntry.equals.
                        if (TextUtils.equals(source, "CHAT") || intId != SAVE_ENTRY_ID_TODO) {
                            int index = entryOrder.indexOfValue(intId);
                            if (index != -1) {
                                final int entryId = entryOrder.keyAt(index);
                                if (entryId != ENTRY_ID_EMPTY) {
                                    FileImportEntry entry = new FileImportEntry(entryId, false);
                                    if (!entries.contains(entry)) {
                                        if (isFeatureAvailable(intId)) {
                                            entries.add(entry);
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            } else {
                // An empty "ids" value leaves only the More entry, if present.
                Iterator<FileImportEntry> itor = entries.iterator();
                while (itor.hasNext()) {
                    int entryId = itor.next().getId();
                    if (entryId != ENTRY_ID_MORE) {
                        itor.remove();
                    }
                }
            }

            if (view != null) {
                addExtraFileEntries();
                view.setListItems(entries);
            }
        }
    }

    // takes a saved id, not an entry id
    private boolean isFeatureAvailable(int addFeatureId) {
        // Ids without a case, such as SAVE_ENTRY_ID_TODO, SAVE_ENTRY_ID_DROPBOX,
        // SAVE_ENTRY_ID_GDRIVE and the negative ids, are allowed by default.
        boolean retVal = true;
        switch (addFeatureId) {
            case SAVE_ENTRY_ID_NOTE:
                retVal = MXUIFeatureConfig.hasAddNote();
                break;

            case SAVE_ENTRY_ID_WEB:
                retVal = MXUIFeatureConfig.hasAddFromWebClip();
                break;

            case SAVE_ENTRY_ID_DESKTOP:
                retVal = MXUIFeatureConfig.hasAddFromDesktop();
                break;

            case SAVE_ENTRY_ID_BINDER_PAGE:
                retVal = MXUIFeatureConfig.hasAddFromBinderPage();
                break;

            case SAVE_ENTRY_ID_GALLERY:
                retVal = MXUIFeatureConfig.hasAddFromGallery();
                break;

            case SAVE_ENTRY_ID_CAMERA:
                retVal = MXUIFeatureConfig.hasAddFromCamera();
                break;

            case SAVE_ENTRY_ID_LOCAL_SD:
                retVal = MXUIFeatureConfig.hasAddFromLocalSD();
                break;

            case SAVE_ENTRY_ID_WHITEBOARD:
                retVal = MXUIFeatureConfig.hasAddWhiteBoard();
                break;

            case SAVE_ENTRY_ID_GEO_LOCATION:
                retVal = isLocationEntryEnabled();
                break;
        }
        return retVal;
    }

    /**
     * Location always needs its mask bit, plus either the feature flag or the session's location
     * setting. The meet config is read when coming from a meet and the chat config otherwise,
     * since only one controller is ever set.
     */
    private boolean isLocationEntryEnabled() {
        boolean locationEnabled = false;
        if (fromMeet && meetSessionController != null && meetSessionController.getMeetSessionConfig().isLocationEnabled()) {
            locationEnabled = true;
        } else if (chatController != null && chatController.getChatConfig() != null) {
            ChatConfig chatConfig = chatController.getChatConfig();
            locationEnabled = chatConfig.isLocationEnabled();
        }
        return (Flaggr.getInstance().isEnabled(R.bool.file_import_entry_location) || locationEnabled)
                && (Branding.getInstance().getAddFileFeatureMask() & 0x4000) != 0;
    }

    /**
     * Extra entries come from the meet session config when coming from a meet, otherwise from the
     * chat config; with neither list, nothing changes.
     */
    private void addExtraFileEntries() {
        int index = 0;
        List<ChatConfig.AddFileEntry> addFileInfoList = null;
        if (fromMeet && meetSessionController != null && meetSessionController.getMeetSessionConfig().getExtraAddFileEntries() != null)
            addFileInfoList = meetSessionController.getMeetSessionConfig().getExtraAddFileEntries();
        else if (chatController != null && chatController.getChatConfig() != null && chatController.getChatConfig().getExtraAddFileEntries() != null)
            addFileInfoList = chatController.getChatConfig().getExtraAddFileEntries();

        if (addFileInfoList != null)
            for (ChatConfig.AddFileEntry info : addFileInfoList) {
                // Each extra is wrapped as an ENTRY_ID_CUSTOMIZATION entry and skipped if an equal
                // one is already listed, so repeated calls add no duplicates.
                FileImportEntry entry = new FileImportEntry(ENTRY_ID_CUSTOMIZATION);
                entry.setAddFileInfo(info);
                boolean contained = false;
                for (FileImportEntry fie : entries) {
                    if (fie.equals(entry)) {
                        contained = true;
                        break;
                    }
                }

                if (!contained) {
                    // Front entries go in at a rising index and keep their relative order: extras
                    // A (front), B, C (front) on list [X] give [A, C, X, B].
                    if (info.isAtFront()) {
                        entries.add(index++, entry);
                    } else {
                        entries.add(entry);
                    }
                }
            }

    }
}
