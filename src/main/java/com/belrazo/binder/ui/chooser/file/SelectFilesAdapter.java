/*
 * Feeds a RecyclerView with one flat list of folders and files for picking files. A folder header
 * or file header row is inserted the first time an item of that kind is added. FILE_COMPARATOR
 * orders the list: folder header, placeholders and sign folders, then folders newest first, then
 * the file header, then files newest first. Chosen files live in selectedFiles, filled through
 * setSelectedFilesByPosition, which is separate from the MultiSelector whose flag only switches
 * selection mode. add, remove and clear change the list without notifying, so a later sort or
 * reload is what refreshes the rows.
 */
package com.belrazo.binder.ui.chooser.file;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestBuilder;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.FileViewHolder;
import com.belrazo.binder.ui.files.FilesAdapter;
import com.belrazo.binder.ui.files.MultiSelector;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * SelectFilesAdapter
 */
public class SelectFilesAdapter extends RecyclerView.Adapter<FileViewHolder> {
    public static final int ITEM_VIEW_TYPE_MEDIA = 3;
    public static final int ITEM_VIEW_TYPE_IMAGE = 4;
    public static final int ITEM_VIEW_TYPE_WEB = 5;
    public static final int ITEM_VIEW_TYPE_WHITEBOARD = 6;
    public static final int ITEM_VIEW_TYPE_GROUP = 7;

    /**
     * Static, so every new adapter replaces the header objects shared by all instances; add and
     * remove look them up with List.contains and List.remove, which rely on DecoratedFile
     * equality.
     */
    private static DecoratedFile folderHeader;
    private static DecoratedFile fileHeader;

    private MultiSelector selector;
    private List<DecoratedFile> items = new ArrayList<>();
    private FilesAdapter.OnFileItemClickListener listener;
    /**
     * Chosen files in the order they were picked; folders are never added, and a file is added at
     * most once, matched by identity or by isSame on its source.
     */
    private List<DecoratedFile> selectedFiles;
    private final RequestBuilder<Drawable> thumbnailBuilder;

    /**
     * Checks run in a fixed order, so the folder header sorts before everything and the file
     * header before every non-folder; two folders or two files compare by updated time descending,
     * e.g. compare on times 100 and 200 returns 1, putting the item updated at 200 first.
     */
    public static Comparator<DecoratedFile> FILE_COMPARATOR = new Comparator<DecoratedFile>() {
        @Override
        public int compare(DecoratedFile lhs, DecoratedFile rhs) {
            // folder header, placeholders and sign folders come first
            if (lhs.isFolderHeader()) {
                return -1;
            } else if (rhs.isFolderHeader()) {
                return 1;
            } else if (lhs.isPlaceholder()) {
                return -1;
            } else if (rhs.isPlaceholder()) {
                return 1;
            } else if (lhs.isSignFolder()) {
                return -1;
            } else if (rhs.isSignFolder()) {
                return 1;
            } else if (lhs.isFolder()) {
                if (!rhs.isFolder()) {
                    return -1;
                }
                long l = lhs.getUpdatedTime();
                long r = rhs.getUpdatedTime();
                return l < r ? 1 : (l > r ? -1 : 0);
            } else if (rhs.isFolder()) {
                return 1;
            }

            if (lhs.isFileHeader()) {
                return -1;
            } else if (rhs.isFileHeader()) {
                return 1;
            }

            long l = lhs.getUpdatedTime();
            long r = rhs.getUpdatedTime();
            if (l < r) {
                return 1;
            } else if (l > r) {
                return -1;
            }
            // same time: file sections come first
            if (lhs.isFileSection()) {
                return -1;
            }
            return rhs.isFileSection() ? 1 : 0;
        }

    };

    /**
     * initialize an instance of SelectFilesAdapter
     */
    public SelectFilesAdapter(FilesAdapter.OnFileItemClickListener listener, RequestBuilder<Drawable> gbuilder) {
        selector = new MultiSelector();
        this.listener = listener;

        folderHeader = DecoratedFile.newFolderHeader(ApplicationDelegate.getString(R.string.Folders));
        fileHeader = DecoratedFile.newFileHeader(ApplicationDelegate.getString(R.string.Files));
        selectedFiles = new ArrayList<>();
        thumbnailBuilder = gbuilder;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // getItemViewType returns 1 for headers, 2 for folders and 9 for other rows; the thumbnail
        // layouts additionally get a fixed row height from setThumbnailHeight.
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_file_header, parent, false);
                break;
            case 9:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_select_file_list_view, parent, false);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_folder_list_view, parent, false);
                break;
            case ITEM_VIEW_TYPE_MEDIA:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_media_file, parent, false);
                setThumbnailHeight(parent.getContext(), view);
                break;
            case ITEM_VIEW_TYPE_IMAGE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_image_file, parent, false);
                setThumbnailHeight(parent.getContext(), view);
                break;
            case ITEM_VIEW_TYPE_WEB:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_web_file, parent, false);
                setThumbnailHeight(parent.getContext(), view);
                break;
            case ITEM_VIEW_TYPE_WHITEBOARD:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_whiteboard_file, parent, false);
                setThumbnailHeight(parent.getContext(), view);
                break;
            case ITEM_VIEW_TYPE_GROUP:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_multi_pages_file, parent, false);
                setThumbnailHeight(parent.getContext(), view);
                break;
            case 8:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_tile_view, parent, false);
        }

        // Every holder shares this adapter's selector, so a change of selection mode reaches all
        // rows once setSelectable rebinds them.
        FileViewHolder holder = new FileViewHolder(view, selector, false, listener);
        return holder;
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        DecoratedFile file = items.get(position);
        holder.bind(file, position, true, FilesAdapter.FileViewMode.LIST);
    }

    @Override
    public int getItemViewType(int position) {
        DecoratedFile f = items.get(position);
        if (f.isFolderHeader() || f.isFileHeader()) {
            return 1;
        } else if (f.isFolder()) {
            return 2;
        } else {
            return 9;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Acts only on a real change: turning selection off first clears the selector's selections,
     * then flips the flag and rebinds all rows; selectedFiles is left untouched.
     */
    public void setSelectable(boolean newValue) {
        if (selector != null) {
            boolean oldValue = selector.isSelectable();
            if (oldValue != newValue) {
                if (!newValue) {
                    selector.clearSelections();
                }
                selector.setSelectable(newValue);
                super.notifyDataSetChanged();
            }
        }
    }

    /**
     * Select or deselect file to selected list by view click
     */
    public List<DecoratedFile> setSelectedFilesByPosition(int position, boolean isSelect) {
        // position must lie inside items, since List.get throws for anything outside it.
        DecoratedFile file = items.get(position);
        if (isSelect) {
            // An item without a source is ignored, and folders are never added, so opening a
            // folder never selects it.
            if (file == null || file.getSource() == null)
                return selectedFiles;
            if (!file.isFolder() && !isSelected(file)) {
                this.selectedFiles.add(file);
            }
        } else {
            // Deselecting accepts any item and does nothing when the file isn't in the selection.
            if (isSelected(file)) {
                deselect(file);
            }
        }
        return selectedFiles;
    }

    /**
     * Get selected files
     */
    public List<DecoratedFile> getSelectedFiles() {
        // Returns the live list rather than a copy, so later selections change what the caller
        // holds.
        return selectedFiles;
    }

    /**
     * Check for the {@code file} selected or not
     */
    private boolean isSelected(DecoratedFile file) {
        if (selectedFiles != null) {
            for (DecoratedFile selectFile : selectedFiles) {
                // Matches by identity first and then by isSame against the source, so a fresh
                // wrapper around the same source after a reload still counts as selected.
                if (selectFile == file || selectFile.isSame(file.getSource()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Deselect the {@code file}
     */
    private void deselect(DecoratedFile file) {
        if (selectedFiles != null) {
            for (DecoratedFile selectFile : selectedFiles) {
                if (selectFile == file || selectFile.isSame(file.getSource())) {
                    // Returning right after the removal keeps the for-each iterator from stepping
                    // over the changed list and removes only the first match.
                    selectedFiles.remove(selectFile);
                    return;
                }
            }
        }
    }

    public boolean isHeader(int position) {
        DecoratedFile f = items.get(position);
        return f.isFolderHeader() || f.isFileHeader();
    }

    public void reload(List<DecoratedFile> files) {
        // Null or empty input is ignored, leaving the current items on screen instead of an empty
        // list.
        if (items == null || files == null || files.isEmpty())
            return;

        items.clear();

        items.addAll(files);
        Collections.sort(items, FILE_COMPARATOR);

        super.notifyDataSetChanged();
    }

    /**
     * Neither change is announced to the RecyclerView and selectedFiles is kept, so files picked
     * in one folder stay selected after another folder's contents replace the list.
     */
    public void clear() {
        if (items != null) {
            items.clear();
        }

        if (selector != null) {
            selector.clearSelections();
        }
    }

    /**
     * get the file at specified position
     */
    public DecoratedFile getItem(int position) {
        // Bounds-checked, returning null instead of throwing for a position outside the list.
        return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public void add(BinderFolder folder) {
        // The header goes in only before the first folder; sort later moves it to its place at the
        // top.
        if (!items.contains(folderHeader)) {
            items.add(folderHeader);
        }

        items.add(DecoratedFile.wrap(folder));
    }

    public void add(BinderFile file) {
        if (!items.contains(fileHeader)) {
            items.add(fileHeader);
        }

        items.add(DecoratedFile.wrap(file));
    }

    public void remove(BinderFolder folder) {
        // Matches by identity on the source and removes only the first such item.
        Iterator<DecoratedFile> itor = items.iterator();
        while (itor.hasNext()) {
            DecoratedFile i = itor.next();
            if (i != null && i.getSource() == folder) {
                itor.remove();
                break;
            }
        }

        // Once no real folder remains the folder header is dropped too; the file header is not
        // removed here.
        if (!hasFolders()) {
            items.remove(folderHeader);
        }
    }

    /**
     * Needed after add or remove, which change items without notifying the RecyclerView.
     */
    public void sort() {
        Collections.sort(items, FILE_COMPARATOR);

        super.notifyDataSetChanged();
    }

    private void setThumbnailHeight(Context context, View itemView) {
        // Height in pixels is the second entry of the size array times screen density, e.g. 120 at
        // density 2.0 gives 240; the width fills the parent.
        final float density = UIDevice.getDensity(context);
        int h;
        if (AndroidUtils.isTablet(context)) {
            h = (int) (AppDefs.PAGE_THUMBNAIL_LARGE_SIZE[1] * density);
        } else {
            h = (int) (AppDefs.PAGE_THUMBNAIL_SMALL_SIZE[1] * density);
        }
        ViewGroup.LayoutParams itemLP = new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
        itemView.setLayoutParams(itemLP);
    }

    private boolean hasFolders() {

        for (DecoratedFile f : items) {
            // Header rows are excluded in case they also report isFolder, so the folder header
            // alone never counts as a folder.
            if (f != null && f.isFolder() && !f.isFolderHeader()) {
                return true;
            }
        }

        return false;
    }
}
