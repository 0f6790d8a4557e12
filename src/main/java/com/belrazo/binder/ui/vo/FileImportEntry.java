package com.belrazo.binder.ui.vo;

/**
 * One source that files can be added from (gallery, camera, note, ...), by its entry id
 * (FileImportPresenter.ENTRY_ID_*), and whether the user has it switched on.
 */
public class FileImportEntry {

    private final int id;
    private boolean active;

    public FileImportEntry(int id, boolean active) {
        this.id = id;
        this.active = active;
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
