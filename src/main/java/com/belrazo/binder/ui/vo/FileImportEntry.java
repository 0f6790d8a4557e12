package com.belrazo.binder.ui.vo;

import com.belrazo.binder.ui.importer.FileImportPresenter;
import com.belrazo.sdk.chat.controller.ChatConfig;

/**
 * One source that files can be added from (gallery, camera, note, ...), by its entry id
 * (FileImportPresenter.ENTRY_ID_*), and whether the user has it switched on.
 */
public class FileImportEntry {

    public static final FileImportEntry MORE = new FileImportEntry(FileImportPresenter.ENTRY_ID_MORE);

    private final int id;
    private boolean active;
    private ChatConfig.AddFileEntry addFileInfo;

    public FileImportEntry(int id) {
        this(id, false);
    }

    public FileImportEntry(int id, boolean active) {
        this.id = id;
        this.active = active;
    }

    /** A host's own entry (ChatConfig's extra add-file entries). */
    public void setAddFileInfo(ChatConfig.AddFileEntry addFileInfo) {
        this.addFileInfo = addFileInfo;
    }

    public int getId() {
        return id;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FileImportEntry && ((FileImportEntry) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
