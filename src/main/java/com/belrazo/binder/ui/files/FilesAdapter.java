/*
 * Backs a RecyclerView of a binder's folder and file rows with one flat list of DecoratedFile
 * rows. That list mixes real folders and files with a folder header, a new-folder placeholder, a
 * signature-folder row, a file header and date section rows. setListItems rebuilds it,
 * add(BinderFile) links each file to a section kept in sectionsByDate, and sort orders everything
 * with FILE_COMPARATOR before a full redraw. getItemViewType turns each row and the view mode into
 * a key that onCreateViewHolder maps to a layout. Every holder shares one MultiSelector that is
 * fed list positions, and section rows sit in the list only in LIST mode.
 */
package com.belrazo.binder.ui.files;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class is an adapter to show file or folder list
 */
public class FilesAdapter extends RecyclerView.Adapter<FileViewHolder> {

    /**
     * Id tags numbered 1 to 4; they are a separate set of numbers from the view-type keys below,
     * which also start at 3.
     */
    public static final int ITEM_ID_FOLDERS = 1;
    public static final int ITEM_ID_FILES = 2;
    public static final int ITEM_ID_FOLDER = 3;
    public static final int ITEM_ID_FILE = 4;

    /**
     * Tile-mode view-type keys. getItemViewType returns bare literals for the other rows (1 file
     * header, 2 folder, 9 list file, 10 placeholder, 11 folder header, 12 date section, 13 list
     * sign file), so a new key must differ from all of those and from these.
     */
    public static final int ITEM_VIEW_TYPE_MEDIA = 3;
    public static final int ITEM_VIEW_TYPE_IMAGE = 4;
    public static final int ITEM_VIEW_TYPE_WEB = 5;
    public static final int ITEM_VIEW_TYPE_WHITEBOARD = 6;
    public static final int ITEM_VIEW_TYPE_GROUP = 7;

    /**
     * The File Comparator to sort a List of File.
     */
    public static Comparator<DecoratedFile> FILE_COMPARATOR = new Comparator<DecoratedFile>() {
        @Override
        public int compare(DecoratedFile f1, DecoratedFile f2) {
            // Sorts rows into bands in this order: folder header, placeholder, signature folder,
            // folders, file header, then files and sections. The first test that matches f1 or f2
            // decides, so the order of the tests sets the bands. Folders compare among themselves
            // by ascending updated time, and so do files and sections, which puts the oldest
            // first; files updated at 200 and 100 end up as 100 then 200.
            int ret = -1;
            if (f1.isFolderHeader()) {
                ret = -1;
            } else if (f2.isFolderHeader()) {
                ret = 1;
            } else if (f1.isPlaceholder()) {
                ret = -1;
            } else if (f2.isPlaceholder()) {
                ret = 1;
            } else if (f1.isSignFolder()) {
                ret = -1;
            } else if (f2.isSignFolder()) {
                ret = 1;
            } else if (f1.isFolder()) {
                if (f2.isFolder()) {
                    long time1 = f1.getUpdatedTime();
                    long time2 = f2.getUpdatedTime();
                    if (time1 < time2) {
                        ret = -1;
                    } else if (time1 > time2) {
                        ret = 1;
                    } else {
                        ret = 0;
                    }
                } else {
                    ret = -1;
                }
            } else {
                if (f2.isFolder()) {
                    ret = 1;
                } else {
                    if (f1.isFileHeader()) {
                        ret = -1;
                    } else if (f2.isFileHeader()) {
                        ret = 1;
                    } else {
                        long time1 = f1.getUpdatedTime();
                        long time2 = f2.getUpdatedTime();
                        if (time1 < time2) {
                            ret = -1;
                        } else if (time1 > time2) {
                            ret = 1;
                        } else if (f1.isFileSection()) { // Put section on top
                            ret = -1;
                        } else if (f2.isFileSection()) {
                            ret = 1;
                        } else {
                            ret = 0;
                        }
                    }
                }
            }
            return ret;
        }
    };

    /**
     * Shared static rows created once when the class loads, so these string lookups run at that
     * moment. Every adapter uses the same objects, so setListItems changing signFolderHolder and
     * showViewModeIcon changing fileHeader affect all adapters at once.
     */
    public static DecoratedFile folderHeader =
            DecoratedFile.newFolderHeader(ApplicationDelegate.getString(R.string.Folders));
    public static DecoratedFile fileHeader =
            DecoratedFile.newFileHeader(ApplicationDelegate.getString(R.string.Files));
    public static DecoratedFile newFolderHolder =
            DecoratedFile.newFolderHolder("+ " + ApplicationDelegate.getString(R.string.New_Folder));

    public static DecoratedFile signFolderHolder =
            DecoratedFile.newSignFolder(ApplicationDelegate.getString(R.string.Signature_Files));

    /**
     * Rows in display order; a position passed in by RecyclerView indexes this list directly. Some
     * methods lock on it and on sectionsByDate, others change it without a lock.
     */
    private List<DecoratedFile> items = new ArrayList<DecoratedFile>();
    /**
     * Section rows keyed by the value DecoratedFile.toMinMonthDate gives for a file's updated
     * time, so files whose times map to the same key share one section. Entries stay here in TILE
     * mode even while their rows are absent from items.
     */
    private Map<Long, DecoratedFile> sectionsByDate = new HashMap<Long, DecoratedFile>();

    /**
     * Starts in LIST mode, so sections created before any setFileViewMode call are inserted into
     * items.
     */
    private FileViewMode viewMode = FileViewMode.LIST;
    /**
     * Selection state handed to every view holder. Callers here pass it a position together with
     * getItemId, which this adapter leaves at RecyclerView's default of NO_ID, so only the
     * position tells rows apart.
     */
    private MultiSelector selector = new MultiSelector();
    private final OnFileItemClickListener itemClickListener;
    private final View.OnCreateContextMenuListener contextMenuListener;

    // Whether the adapter can write to binder
    private boolean canWrite;

    /**
     * File view mode (tile or list)
     */
    public enum FileViewMode {
        TILE,
        LIST
    }

    public interface OnFileItemClickListener {
        void onFileCellClick(View view, int tag, long id);

        void onFileCellSelected(View view, int position, long id, boolean selected);

        void onFileInfoClick(View view, int tag, long id);

        void onViewModeClick(View view, int tag, long id);

        void onFileUploadCanceled(View view, int tag, long id);

        void signFile(int position);

        void declineSignFile(int position);
    }

    public FilesAdapter(final OnFileItemClickListener itemClickListener,
                        final View.OnCreateContextMenuListener listener, boolean canWrite) {
        this.itemClickListener = itemClickListener;
        this.contextMenuListener = listener;
        this.canWrite = canWrite;
        // Ids are not stable, which fits getItemId never being overridden; every notify in this
        // adapter is a full notifyDataSetChanged.
        super.setHasStableIds(false);
    }

    /**
     * Only stored; rows pick it up at their next bind, and the next setListItems reads it to
     * decide on the new-folder placeholder.
     */
    public void setCanWrite(boolean canWrite) {
        this.canWrite = canWrite;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Keys come from getItemViewType. The five tile layouts get a fixed grid size from
        // setItemSize; list and header layouts keep the size their layout gives. A key not listed
        // leaves view null when the holder is built.
        View view = null;
        switch (viewType) {
            case 2: // folder in list
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_folder_list_view, parent, false);
                break;

            case 9: // file in list
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_file_list_view, parent, false);
                break;

            case ITEM_VIEW_TYPE_IMAGE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_image_file, parent, false);
                setItemSize(parent.getContext(), view);
                break;

            case ITEM_VIEW_TYPE_MEDIA:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_media_file, parent, false);
                setItemSize(parent.getContext(), view);
                break;

            case ITEM_VIEW_TYPE_WEB:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_web_file, parent, false);
                setItemSize(parent.getContext(), view);
                break;

            case ITEM_VIEW_TYPE_WHITEBOARD:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_whiteboard_file, parent, false);
                setItemSize(parent.getContext(), view);
                break;

            case ITEM_VIEW_TYPE_GROUP:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_multi_pages_file, parent, false);
                setItemSize(parent.getContext(), view);
                break;

            case 11: { // folder header
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_folder_header, parent, false);
                break;
            }

            case 10: { // new folder placeholder
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_new_folder_view, parent, false);
                // The new-folder layout's root must be a TextView for this cast; its label and
                // branding colour are set once here rather than in bind.
                TextView tvName = (TextView) view;
                tvName.setText("+ " + ApplicationDelegate.getString(R.string.New_Folder));
                tvName.setTextColor(OrgBranding.getInstance().getBrandingColor());
                break;
            }

            case 1: { // file header
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_file_header, parent, false);
                break;
            }

            case 12: { // date section header
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_file_section, parent, false);
                break;
            }
            case 13: // sign file in list
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_sign_file_list_view, parent, false);
                break;
            default:
        }

        // All holders share one selector and the same two listeners, so a click or selection in
        // any row reaches the same callbacks.
        final FileViewHolder holder = new FileViewHolder(view, selector,
                itemClickListener, contextMenuListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        // canWrite and viewMode are read at bind time, so a change to either shows only after a
        // rebind such as notifyDataSetChanged.
        if (items != null) {
            DecoratedFile item = items.get(position);
            if (item != null) {
                holder.bind(item, position, canWrite, viewMode);
            }
        }
    }

    @Override
    public int getItemViewType(final int position) {
        // The checks run in this order so that header, section and placeholder rows are caught
        // before the general folder test. A file row in LIST mode becomes 13 when it is a sign
        // file and 9 otherwise. In TILE mode the first page's type picks the tile, and a source
        // that is neither a BinderFile nor a BinderPage, or a file with no first page, falls back
        // to the image tile.
        final DecoratedFile f = items.get(position);
        int itemViewType;
        if (f.isFolderHeader()) {
            itemViewType = 11;
        } else if (f.isFileHeader()) {
            itemViewType = 1;
        } else if (f.isFileSection()) {
            itemViewType = 12;
        } else if (f.isPlaceholder()) {
            itemViewType = 10;
        } else if (f.isFolder()) {
            itemViewType = 2;
        } else { // It's a file, tile view or list view?
            if (viewMode == FileViewMode.LIST) {
                itemViewType = f.isSignFile() ? 13 : 9;
            } else { // Tile view
                BinderPage page = null;
                EntityBase source = f.getSource();
                if (source instanceof BinderFile) {
                    page = ((BinderFile) source).getFirstPage();
                } else if (source instanceof BinderPage) {
                    page = (BinderPage) source;
                }

                if (page == null) {
                    itemViewType = ITEM_VIEW_TYPE_IMAGE;
                } else {
                    itemViewType = getViewTypeForPage(page);
                }
            }
        }

        return itemViewType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Linear scan by isSame that returns the first match or null; getNextFile uses it to find its
     * starting row.
     */
    public DecoratedFile getItem(BinderFile file) {
        DecoratedFile result = null;
        for (DecoratedFile it : items) {
            if (it.isSame(file)) {
                result = it;
                break;
            }
        }
        return result;
    }

    public void setFileViewMode(FileViewMode viewMode) {
        // A call with the current mode does nothing. Switching to TILE pulls every section row out
        // of items; switching to LIST appends them again and sorts, so each lands among its files.
        // With no sections at all, sortFlag stays false and only a redraw happens.
        if (FilesAdapter.this.viewMode != viewMode) {
            FilesAdapter.this.viewMode = viewMode;
            boolean sortFlag = false;
            // adjust sections
            synchronized (sectionsByDate) {
                Collection<DecoratedFile> sections = sectionsByDate.values();
                if (sections != null) {
                    synchronized (items) {
                        for (DecoratedFile section : sections) {
                            if (viewMode == FileViewMode.TILE) {
                                items.remove(section);
                            } else { // List mode
                                sortFlag = true;
                                items.add(section);
                            }
                        }
                    }
                }
            }

            if (sortFlag) { // Resort files
                sort();
            } else {
                super.notifyDataSetChanged();
            }
        }
    }

    /**
     * @return Check if the view is in select mode, eg: Delete/Move/Copy/Share files
     */
    public boolean isSelectable() {
        return selector != null && selector.isSelectable();
    }

    public void setSelectable(boolean newValue) {
        // Leaving select mode clears the selections first, so entering it again starts with
        // nothing selected. A call that does not change the mode does nothing, not even a redraw.
        if (selector != null && selector.isSelectable() != newValue) {
            // All items deselected if select mode is off
            if (!newValue) {
                selector.clearSelections();
            }
            selector.setSelectable(newValue);
            super.notifyDataSetChanged();
        }
    }

    /**
     * Select all items in current list
     */
    public void selectAll() {
        // Rows whose progress is not done are skipped, so selectAll followed by isAllItemsSelected
        // still gives true while such rows exist.
        int total = getItemCount();
        for (int i = 0; i < total; i++) {
            DecoratedFile item = getItem(i);
            // Only file with progress done can be selected
            if (item.isProgressDone() && selector != null) {
                selector.setSelected(i, getItemId(i), true);
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * De-select all items in current list
     */
    public void deselect() {
        int total = getItemCount();
        for (int i = 0; i < total; i++) {
            DecoratedFile item = getItem(i);
            // Only file with progress done can be selected
            if (item.isProgressDone() && selector != null) {
                selector.setSelected(i, getItemId(i), false);
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * Is all files checked
     *
     * @return true if files which can be selected are all checked, or false if there's unselected
     *         files
     */
    public boolean isAllItemsSelected() {
        // Only rows with progress done are tested; with no such rows, or an empty list, the result
        // stays true.
        boolean isSelectAll = true;
        int total = getItemCount();
        for (int i = 0; i < total; i++) {
            DecoratedFile item = getItem(i);
            if (item.isProgressDone() && selector != null && !selector.isSelected(i, getItemId(i))) {
                isSelectAll = false;
            }
        }
        return isSelectAll;
    }

    /**
     * @return true if file or folder is selected, or false if no file or folder is selected
     */
    public boolean hasSelectedItems() {
        boolean isSelected = false;
        if (selector != null) {
            // True only when the selector reports at least one selected position; a null list
            // counts as none.
            List<Integer> selectedPositions = selector.getSelectedPositions();
            if (selectedPositions != null && !selectedPositions.isEmpty()) {
                isSelected = true;
            }
        }
        return isSelected;
    }

    /**
     * Selected positions index items as it is now. Folders, the file header and sections are
     * dropped, and every other selected row is cast to BinderFile, so selections must only cover
     * rows whose source is a BinderFile.
     */
    public List<BinderFile> getSelectedFiles() {
        List<BinderFile> files = new ArrayList<BinderFile>();
        if (selector != null) {
            List<Integer> selectedPositions = selector.getSelectedPositions();
            if (selectedPositions != null) {
                for (int pos : selectedPositions) {
                    DecoratedFile file = items.get(pos);
                    if (!file.isFolder() && !file.isFileHeader() && !file.isFileSection()) {
                        files.add((BinderFile) file.getSource());
                    }
                }
            }
        }
        return files;
    }

    /**
     * Get the last selected files
     *
     * @return the last selected files, or return null if have not selected files
     */
    public BinderFile getLastSelectedFile() {
        // Uses the last entry of the selector's position list, so the answer depends on the order
        // the selector keeps. A folder or file-header row at that position gives null.
        BinderFile file = null;
        if (selector == null || items == null) {
            return null;
        }

        List<Integer> selectedPositions = selector.getSelectedPositions();
        if (selectedPositions != null && !selectedPositions.isEmpty()) {
            int position = selectedPositions.get(selectedPositions.size() - 1);
            if (position != -1) {
                DecoratedFile decoratedFile = items.get(position);
                if (!decoratedFile.isFolder()
                        && !decoratedFile.isFileHeader()) {
                    file = (BinderFile) decoratedFile.getSource();
                }
            }
        }

        return file;
    }

    /**
     * get the next file after the current file. file here doesn't contain folder.
     */
    public BinderFile getNextFile(final BinderFile currentPage) {
        if (currentPage == null || items == null) {
            return null;
        }
        BinderFile nextFile = null;
        final DecoratedFile currentFile = getItem(currentPage);
        if (currentFile != null) {
            final int currentPageIndex = items.indexOf(currentFile);
            // Only the item right after the current one is checked, skipping a date section. The
            // result is null when the current item is last, or when the next entry is a folder or
            // the file header.
            int nextIndex = currentPageIndex + 1;
            // Example: with the current row at index 5 and a section at 6, index 7 is the one
            // checked.
            if (nextIndex < items.size() && items.get(nextIndex) != null
                    && items.get(nextIndex).isFileSection()) {
                nextIndex++;
            }
            if (nextIndex < items.size()) {
                DecoratedFile decoratedFile = items.get(nextIndex);
                if (decoratedFile != null && !decoratedFile.isFolder()
                        && !decoratedFile.isFileHeader()) {
                    nextFile = (BinderFile) decoratedFile.getSource();
                }
            }
        }

        return nextFile;
    }

    public boolean isHeader(int position) {
        boolean ret = false;
        // Positions at or past the end give false rather than failing; section rows count as
        // headers along with the two header rows.
        if (position < items.size()) {
            DecoratedFile decoratedFile = items.get(position);
            ret = decoratedFile.isFolderHeader()
                    || decoratedFile.isFileHeader()
                    || decoratedFile.isFileSection();
        }
        return ret;
    }

    /**
     * Rebuilds the whole list. When the first file is a SignatureFile the list is taken to be
     * inside the signature folder, so the folder header and the new-folder placeholder are left
     * out. The signature row comes next when hasSignFile is true, then always the file header,
     * then folders and files, and sort orders the result. Example: canWrite true, two folders,
     * three files under two section keys, no sign file, LIST mode: 3 fixed rows, 2 folders, 2
     * sections and 3 files give 10 rows; TILE mode gives 8.
     */
    public void setListItems(List<BinderFolder> folders,
                             List<BinderFile> files,
                             boolean hasSignFile,
                             boolean hasUnsigned,
                             final long lastSignModifiedTime) {
        synchronized (items) {
            if (items != null) {
                items.clear();
            }
        }

        // Clearing the map drops all old sections, so the files added below build fresh ones.
        synchronized (sectionsByDate) {
            if (sectionsByDate != null) {
                sectionsByDate.clear();
            }
        }

        boolean isInSignFolder = false;
        if (files != null && !files.isEmpty()
                && files.get(0) instanceof SignatureFile) {
            isInSignFolder = true;
        }

        if (!isInSignFolder) {
            add(folderHeader);
            // Add new folder place holder if can write to the binder
            if (canWrite) {
                add(newFolderHolder);
            }
        }

        if (hasSignFile) {
            // This local names the shared static row, so the indicator flags set here change that
            // one object for every adapter.
            DecoratedFile signFolderHolder = FilesAdapter.signFolderHolder;
            signFolderHolder.setShowSignIndicator(hasUnsigned);
            signFolderHolder.setLastSignModifiedTime(lastSignModifiedTime);
            add(signFolderHolder);
        }

        add(fileHeader);

        if (folders != null) {
            for (BinderFolder folder : folders) {
                add(folder);
            }
        }

        if (files != null) {
            for (BinderFile file : files) {
                add(file);
            }
        }
        sort();
    }

    public DecoratedFile getItem(int position) {
        return items != null && position >= 0 && position < items.size() ? items.get(position)
                : null;
    }

    /**
     * The contains check, which goes by equals, keeps the shared static rows from being listed
     * twice.
     */
    public void add(DecoratedFile item) {
        if (!items.contains(item)) {
            items.add(item);
        }
    }

    /**
     * No duplicate check, no sort and no redraw; callers need to call sort afterwards to put the
     * folder in place.
     */
    public void add(BinderFolder folder) {
        items.add(DecoratedFile.wrap(folder));
    }

    public DecoratedFile add(final BinderFile file) {
        // Links both ways: the file row records its section and the section records the file,
        // which removeFromSection and update later undo. The file is appended unsorted and nothing
        // is redrawn.
        DecoratedFile section = getOrCreateSection(file);
        DecoratedFile fileItem = DecoratedFile.wrap(file);
        fileItem.setFileSection(section);
        section.addFileToSection(fileItem);
        items.add(fileItem);
        return fileItem;
    }

    @NonNull
    private DecoratedFile getOrCreateSection(BinderFile file) {
        // The section is always stored in sectionsByDate, even in TILE mode, so setFileViewMode
        // can add it to items on a later switch to LIST. Its label shows the abbreviated month and
        // the year without the day, and its local modified date is set to the map key.
        synchronized (sectionsByDate) {
            long time = DecoratedFile.toMinMonthDate(file.getUpdatedTime());
            DecoratedFile section = sectionsByDate.get(time);
            if (section == null) {
                int flags = DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_NO_MONTH_DAY
                        | DateUtils.FORMAT_ABBREV_MONTH
                        | DateUtils.FORMAT_SHOW_YEAR;
                section = DecoratedFile.newFileSection(
                        DateUtils.formatDateTime(ApplicationDelegate.getContext(), time, flags));
                section.setLocalModifiedDate(time);
                sectionsByDate.put(time, section);
                // Only insert the section into the list when in LIST mode
                if (viewMode == FileViewMode.LIST) {
                    items.add(section);
                }
            }
            return section;
        }
    }

    public void remove(BinderFolder folder) {
        // Removes only the first matching row, without touching sections or redrawing.
        Iterator<DecoratedFile> itor = items.iterator();
        DecoratedFile i;
        while (itor.hasNext()) {
            i = itor.next();
            if (i != null) {
                if (i.isSame(folder)) {
                    itor.remove();
                    break;
                }
            }
        }
    }

    public void remove(BinderFile file) {
        // Removes the first matching row and detaches it from its section, which may drop the
        // section as well; nothing is redrawn here.
        synchronized (items) {
            Iterator<DecoratedFile> itor = items.iterator();
            DecoratedFile i;
            while (itor.hasNext()) {
                i = itor.next();
                if (i != null) {
                    if (i.isSame(file)) {
                        itor.remove();
                        removeFromSection(i);
                        break;
                    }
                }
            }
        }
    }

    private void removeFromSection(DecoratedFile file) {
        if (file != null) {
            synchronized (sectionsByDate) {
                // When the last file leaves a section, the section is taken out of items and out
                // of sectionsByDate under its getUpdatedTime value, so that value must equal the
                // key it was stored under. The file's section link is cleared in every case.
                DecoratedFile section = file.getFileSection();
                if (section != null) {
                    section.removeFileFromSection(file);
                    // If the section is empty, remove it
                    if (!section.hasFilesInSection()) {
                        sectionsByDate.remove(section.getUpdatedTime());
                        synchronized (items) {
                            items.remove(section); // No files in the section, remove it
                        }
                    }
                }
                file.setFileSection(null);
            }
        }
    }

    public void update(BinderFolder folder) {
        // Only redraws; the list itself is left as it is.
        super.notifyDataSetChanged();
    }

    public DecoratedFile update(BinderFile file) {

        // Finds the existing row for the file, then fetches or creates the section for the file's
        // current time, which in LIST mode may add a new section row. If the row exists and the
        // two section keys differ, the row moves to the new section and the old section is removed
        // once empty. Returns the existing row or null; a file with no row is not added here.
        DecoratedFile old = null;
        Iterator<DecoratedFile> itor = items.iterator();
        DecoratedFile i;
        while (itor.hasNext()) {
            i = itor.next();
            if (i != null) {
                if (i.isSame(file)) {
                    old = i;
                    break;
                }
            }
        }

        DecoratedFile newSection = getOrCreateSection(file);
        DecoratedFile oldSection = null;

        if (old != null) {
            oldSection = old.getFileSection();
        }
        boolean sortFlag = false;
        synchronized (sectionsByDate) {
            // Whether need to remove the file from the section
            // And remove the section if no files under it
            if (newSection != null && oldSection != null &&
                    newSection.getUpdatedTime() != oldSection.getUpdatedTime() && old != null) {
                newSection.addFileToSection(old);
                old.setFileSection(newSection);
                oldSection.removeFileFromSection(old);
                sortFlag = true;
                if (!oldSection.hasFilesInSection()) {
                    sectionsByDate.remove(oldSection.getUpdatedTime());
                    synchronized (items) {
                        items.remove(oldSection); // The section is empty, so remove it
                    }
                }
            }
            // Any existing row triggers a sort, since a changed time can move it even within the
            // same section.
            if (sortFlag || old != null) {
                sort();
            } else {
                super.notifyDataSetChanged();
            }
        }
        return old;
    }

    public void sort() {
        // Sorts in place and then redraws everything; callers that append rows depend on this to
        // place them.
        Collections.sort(items, FILE_COMPARATOR);
        super.notifyDataSetChanged();
    }

    private int getViewTypeForPage(BinderPage page) {
        int type;

        // Page type codes not listed here fall back to the image tile.
        switch (page.getType()) {
            case 0:
                type = ITEM_VIEW_TYPE_WHITEBOARD;
                break;
            case 30:
            case 40:
            case 70:
                type = ITEM_VIEW_TYPE_MEDIA;
                break;
            case 20:
            case 60:
                type = ITEM_VIEW_TYPE_WEB;
                break;
            default:
                type = ITEM_VIEW_TYPE_IMAGE;
                break;
        }

        return type;
    }

    private void setItemSize(Context context, View itemView) {
        int itemWidth;
        int itemHeight;
        if (AndroidUtils.isTablet(context)) {
            // The tablet width 196 and height 233 are both scaled by density; at a density of 2
            // the height is 466.
            itemWidth = (int) (196.0f * UIDevice.getDensity(context));
            itemHeight = (int) (233.0f * UIDevice.getDensity(context));
        } else {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            // Phones fit two tiles per row: 40 px come off the screen width before halving, and
            // 1.1887755 equals 233/196, the tablet tile's height-to-width ratio. Example: a 1080
            // px wide screen gives 520 by 618.
            itemWidth = (screenWidth - 40) / 2;
            itemHeight = (int) (itemWidth * 1.1887755f);
        }
        GridLayoutManager.LayoutParams lp = new GridLayoutManager.LayoutParams(itemWidth, itemHeight);
        itemView.setLayoutParams(lp);
    }

    public boolean hasFiles() {
        // Stops at the first non-null row that is neither a folder nor the file header; those two
        // tests are the only ones that exclude a row.
        boolean hasFiles = false;
        if (items != null) {
            for (DecoratedFile item : items) {
                if (item != null) {
                    if (!item.isFolder() && !item.isFileHeader()) {
                        hasFiles = true;
                        break;
                    }
                }
            }
        }
        return hasFiles;
    }

    public void showViewModeIcon(boolean show) {
        // Changes the shared static header row for every adapter and does not redraw, so the icon
        // changes when the header is next bound.
        fileHeader.setViewModeIconVisible(show);
    }

    /**
     * Whether the binder has any files or folders
     * @return true if no files or folders under the binder
     */
    public boolean showEmpty() {
        // An empty list gives true; the first row that is not a header, placeholder or section
        // ends the scan with false.
        for (DecoratedFile item : items) {
            if (!item.isFolderHeader() && !item.isFileHeader()
                    && !item.isPlaceholder() && !item.isFileSection()) {
                return false;
            }
        }
        return true;
    }
}
