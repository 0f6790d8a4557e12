/*
 * Backs a RecyclerView that lists a binder's folders and files under Folders and Files header
 * rows, with multi-selection through a MultiSelector. Rows arrive either as a whole list through
 * reload, which sorts them, or one at a time through add, which appends a header the first time it
 * is needed; sort then orders them with FILE_COMPARATOR and refreshes the list. getItemViewType
 * maps each row to header, folder or file, onCreateViewHolder inflates the matching layout and
 * every holder is bound in list mode. getSelectedItems turns selected positions back into the
 * underlying files and folders.
 */
package com.belrazo.binder.ui.chooser.folder;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public class SelectFolderAdapter extends RecyclerView.Adapter<FileViewHolder> {
    /**
     * Static and reassigned by each constructor, so all adapters share the headers made by the
     * most recent one; add and remove locate them with contains and remove.
     */
    private static DecoratedFile folderHeader;
    private static DecoratedFile fileHeader;

    /**
     * Comparison operator: headers, placeholders, sign folders and folders first, then by update time (newest first).
     */
    public static Comparator<DecoratedFile> FILE_COMPARATOR = new Comparator<DecoratedFile>() {
        @Override
        public int compare(DecoratedFile left, DecoratedFile right) {
            return compareFiles(left, right);
        }

        // Checks run in priority order and the first one that separates the two rows decides:
        // folder header, placeholder, sign folder, folder, file header, then other rows. A folder
        // header on the left sorts first (-1) even against another header; two placeholders or two
        // sign folders compare as 0.
        public int compareFiles(DecoratedFile left, DecoratedFile right) {
            if (!left.isFolderHeader()) {
                if (right.isFolderHeader()) {
                    return 1;
                }
            } else {
                return -1;
            }

            if (!left.isPlaceholder()) {
                if (right.isPlaceholder()) {
                    return 1;
                }
            } else {
                return right.isPlaceholder() ? 0 : -1;
            }

            if (!left.isSignFolder()) {
                if (right.isSignFolder()) {
                    return 1;
                }
            } else {
                return right.isSignFolder() ? 0 : -1;
            }

            // Two folders order by update time, newest first: left 200 and right 100 gives -1, so
            // left goes first; equal times give 0.
            if (left.isFolder()) {
                if (right.isFolder()) {
                    long leftDate = left.getUpdatedTime();
                    long rightDate = right.getUpdatedTime();
                    if (leftDate < rightDate) {
                        return 1;
                    } else if (leftDate > rightDate) {
                        return -1;
                    }

                    return 0;
                }
            } else {
                // A non-folder on the left loses to a folder on the right; below that, the file
                // header precedes files, then files go newest first.
                if (right.isFolder()) {
                    return 1;
                }

                if (!left.isFileHeader()) {
                    if (right.isFileHeader()) {
                        return 1;
                    }
                } else {
                    return -1;
                }

                long leftDate = left.getUpdatedTime();
                long rightDate = right.getUpdatedTime();
                if (leftDate < rightDate) {
                    return 1;
                } else if (leftDate > rightDate) {
                    return -1;
                }

                // On equal update time a file section row goes ahead of the other row.
                if (left.isFileSection()) {
                    return -1;
                } else if (right.isFileSection()) {
                    return 1;
                }

                return 0;
            }

            // Reached only when left is a folder and right is not, so folders precede files.
            return -1;
        }
    };

    /**
     * View types 3 to 7 name thumbnail layouts that get a fixed height; 1, 2, 8 and 9 are used as
     * literals for header, folder list, folder tile and file list rows.
     */
    public static final int ITEM_VIEW_TYPE_MEDIA = 3;
    public static final int ITEM_VIEW_TYPE_IMAGE = 4;
    public static final int ITEM_VIEW_TYPE_WEB = 5;
    public static final int ITEM_VIEW_TYPE_WHITEBOARD = 6;
    public static final int ITEM_VIEW_TYPE_GROUP = 7;

    /**
     * Display order; positions here are the positions the selector records, so reordering or
     * replacing rows changes what a stored selection points to.
     */
    private List<DecoratedFile> items = new ArrayList<>();
    private MultiSelector selector = new MultiSelector();
    private FilesAdapter.OnFileItemClickListener itemClickListener;

    public SelectFolderAdapter(FilesAdapter.OnFileItemClickListener listener) {
        itemClickListener = listener;
        folderHeader = DecoratedFile.newFolderHeader(ApplicationDelegate.getString(R.string.Folders));
        fileHeader = DecoratedFile.newFileHeader(ApplicationDelegate.getString(R.string.Files));
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewContainer = null;

        switch (viewType) {
            case 1:
                // header
                viewContainer = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_file_header, parent, false);
                break;

            case 2:
                // folder
                viewContainer = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_list_view, parent, false);
                break;
            case ITEM_VIEW_TYPE_MEDIA:
                viewContainer = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_media_file, parent, false);
                adjustItemSize(parent.getContext(), viewContainer);
                break;
            case ITEM_VIEW_TYPE_IMAGE:
                viewContainer = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_image_file, parent, false);
                adjustItemSize(parent.getContext(), viewContainer);
                break;
            case ITEM_VIEW_TYPE_WEB:
                viewContainer = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_web_file, parent, false);
                adjustItemSize(parent.getContext(), viewContainer);
                break;
            case ITEM_VIEW_TYPE_WHITEBOARD:
                viewContainer = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_whiteboard_file, parent, false);
                adjustItemSize(parent.getContext(), viewContainer);
                break;
            case ITEM_VIEW_TYPE_GROUP:
                viewContainer = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_multi_pages_file, parent, false);
                adjustItemSize(parent.getContext(), viewContainer);
                break;

            case 8:
                viewContainer = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_tile_view, parent, false);
                break;

            case 9:
                // file
                viewContainer = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_file_list_view, parent, false);
                break;

            default:
                break;
        }

        // Every holder shares the adapter's selector and item listener, so selection state lives
        // in one place for all rows.
        FileViewHolder holder = new FileViewHolder(viewContainer, selector, false, false, itemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        final DecoratedFile file = items.get(position);
        // Binds in LIST mode whatever layout was inflated.
        holder.bind(file, position, true, FilesAdapter.FileViewMode.LIST);
    }

    @Override
    public int getItemViewType(int position) {
        DecoratedFile f = items.get(position);

        // Only 1, 2 and 9 are returned, so rows use the header, folder-list or file-list layouts.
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

    public void setSelectable(boolean newValue) {
        if (selector != null && selector.isSelectable() != newValue) {
            // Turning selection off clears existing selections first; the list is refreshed only
            // when the flag actually changes.
            if (!newValue) {
                selector.clearSelections();
            }
            selector.setSelectable(newValue);
            super.notifyDataSetChanged();
        }
    }

    /**
     * Returns a raw two-element array: index 0 holds the selected files, index 1 the selected
     * folders, each empty when nothing is selected. Each selected row that is not a folder is cast
     * to BinderFile.
     */
    public List[] getSelectedItems() {
        // files and folders
        List<BinderFile> files = new ArrayList<>();
        List<BinderFolder> folders = new ArrayList<>();

        if (selector != null) {
            List<Integer> positions = selector.getSelectedPositions();
            if (positions != null) {
                for (int pos : positions) {
                    DecoratedFile file = items.get(pos);
                    if (file.isFolder()) {
                        folders.add((BinderFolder) file.getSource());
                    } else {
                        files.add((BinderFile) file.getSource());
                    }
                }
            }
        }

        return new List[]{files, folders};
    }

    public boolean isHeader(int position) {
        DecoratedFile f = items.get(position);
        return f.isFolderHeader() || f.isFileHeader();
    }

    public void reload(List<DecoratedFile> files) {
        // A null or empty list is ignored rather than clearing, so the rows already shown stay.
        if (items == null || files == null || files.isEmpty()) {
            return;
        }

        items.clear();
        items.addAll(files);
        // Rows are sorted after copying, so the caller's order does not matter.
        Collections.sort(items, FILE_COMPARATOR);
        super.notifyDataSetChanged();
    }

    /**
     * Does not notify the RecyclerView; a later sort or reload refreshes it.
     */
    public void clear() {
        if (items != null) {
            items.clear();
        }
    }

    public DecoratedFile getItem(int position) {
        return (items == null) ? null : (items.get(position));
    }

    /**
     * Appends the folder header on first use, then the wrapped folder, at the end of the list
     * without sorting or notifying; call sort afterwards to place rows and refresh.
     */
    public void add(BinderFolder folder) {
        if (!items.contains(folderHeader)) {
            items.add(folderHeader);
        }

        items.add(DecoratedFile.wrap(folder));
    }

    /**
     * Same as the folder variant, with the file header.
     */
    public void add(BinderFile file) {
        if (!items.contains(fileHeader)) {
            items.add(fileHeader);
        }

        items.add(DecoratedFile.wrap(file));
    }

    public void remove(BinderFolder folder) {
        Iterator<DecoratedFile> itor = items.iterator();
        while (itor.hasNext()) {
            DecoratedFile i = itor.next();
            // Matches the first row whose source is the same object instance, then stops, so at
            // most one row is removed.
            if (i != null && i.getSource() == folder) {
                itor.remove();
                break;
            }
        }

        // Drops the folder header once no real folder rows remain, so an empty section shows no
        // heading; no refresh is sent.
        if (!hasFolders()) {
            items.remove(folderHeader);
        }
    }

    public void sort() {
        Collections.sort(items, FILE_COMPARATOR);
        super.notifyDataSetChanged();
    }

    /**
     * Header rows are excluded explicitly, so the folder header alone does not count as a folder.
     */
    private boolean hasFolders() {
        for (DecoratedFile f : items) {
            if (f != null && f.isFolder() && !f.isFolderHeader()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Fixes a thumbnail row's height to the second entry of the tablet or phone thumbnail size,
     * scaled by screen density and truncated to int; with an entry of 101 and density 1.5 the
     * height is 151 px. Width fills the parent.
     */
    private void adjustItemSize(Context context, View itemView) {
        // adjust the item's height
        float density = UIDevice.getDensity(context);
        int itemHeight = 0;
        if (AndroidUtils.isTablet(context)) {
            itemHeight = (int) (AppDefs.PAGE_THUMBNAIL_LARGE_SIZE[1] * density);
        } else {
            itemHeight = (int) (AppDefs.PAGE_THUMBNAIL_SMALL_SIZE[1] * density);
        }
        itemView.setLayoutParams(new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
    }
}
