/*
 * Bottom-anchored option menu for file and page lists. The creation flags go into the fragment's
 * arguments Bundle and are read back through small getters that treat a missing Bundle as all
 * false. onCreateView builds a map from item id to label, keeping only the rows the flags allow,
 * and hands it to OptionAdapter. The adapter turns that map into rows whose item ids are the ITEM_
 * constants and whose enabled state is read again from the flags. A click dismisses the dialog and
 * then forwards the click to the listener set by the caller.
 */
package com.belrazo.binder.ui.files;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.AndroidUtils;

/**
 * Dialog for actions of file views
 */
public class FileOptionDialog extends DialogFragment {

    /**
     * These constants are both the adapter's item ids, so the id passed to the listener is one of
     * them, and the sort keys that fix the row order.
     */
    public static final int ITEM_ADD_FILE = 0x00;
    public static final int ITEM_NEW_FOLDER = 0x01;
    public static final int ITEM_SELECT_FILES = 0x02;
    public static final int ITEM_SELECT_ALL_FILES = 0x03;

    /**
     * Argument keys; a missing key or a missing Bundle reads as false.
     */
    public static final String ARG_ENABLE_ADD_FILE = "enableAddFile";
    public static final String ARG_ENABLE_NEW_FOLDER = "enableNewFolder";
    public static final String ARG_ENABLE_SELECT_FILES = "enableSelectFiles";
    public static final String ARG_ENABLE_SELECT_ALL_FILES = "enableSelectAllFiles";
    public static final String ARG_SHOW_ADD_FILE = "showAddFile";
    public static final String ARG_SHOW_NEW_FOLDER = "showNewFolder";
    public static final String ARG_IS_FILES_VIEW = "isFilesView";

    private ListView listView;

    /**
     * Kept only in this field and not in the arguments, so it has to be set on the instance that
     * is actually shown.
     */
    private AdapterView.OnItemClickListener onItemClickListener;

    /**
     * Use this factory method to create a new instance of this fragment
     *
     * @param isFilesView Whether it is for files view
     * @return A new instance of fragment FileOptionDialog.
     */
    public static FileOptionDialog newInstance(
            boolean enableAddFile,
            boolean enableNewFolder,
            boolean enableSelectFiles,
            boolean enableSelectAllFiles,
            boolean showAddFile,
            boolean showNewFolder,
            boolean isFilesView
            ) {
        // Every flag is stored in the arguments Bundle, where onCreateView and
        // OptionAdapter.isEnabled read it later.
        FileOptionDialog fragment = new FileOptionDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_ENABLE_ADD_FILE, enableAddFile);
        args.putBoolean(ARG_ENABLE_NEW_FOLDER, enableNewFolder);
        args.putBoolean(ARG_ENABLE_SELECT_FILES, enableSelectFiles);
        args.putBoolean(ARG_ENABLE_SELECT_ALL_FILES, enableSelectAllFiles);
        args.putBoolean(ARG_SHOW_ADD_FILE, showAddFile);
        args.putBoolean(ARG_SHOW_NEW_FOLDER, showNewFolder);
        args.putBoolean(ARG_IS_FILES_VIEW, isFilesView);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnItemClickListener(
            AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public FileOptionDialog() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    /**
     * The window is sized here, once the dialog window exists. Tablets get a fixed width of 600
     * pixels, phones use the full width, and the height always wraps the content.
     */
    @Override
    public void onStart() {
        super.onStart();

        final Window window = getDialog().getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.6f;

        if (AndroidUtils.isTablet(ApplicationDelegate.getContext())) {
            params.width = 600;
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        // A transparent window background lets the layout draw its own background.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(R.style.DialogAnimation);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mx_file_option_dialog, container, false);
        listView = (ListView) view.findViewById(android.R.id.list);

        // SparseIntArray keeps its keys sorted. Rows therefore always come out in the order add
        // file, new folder, select, select all, whatever order the puts happen in.
        SparseIntArray ids = new SparseIntArray();

        // Add File and New Folder appear only when they are both shown and enabled, so whenever
        // they appear they are enabled.
        if (isShowAddFile() && isAddFileEnabled()) {
            ids.put(ITEM_ADD_FILE, R.string.Add_File);
        }

        if (isShowNewFolder() && isNewFolderEnabled()) {
            ids.put(ITEM_NEW_FOLDER, R.string.New_Folder);
        }

        // In files view, a disabled select row is left out. Outside files view, the page select
        // rows are always added and may appear greyed out, because OptionAdapter.isEnabled still
        // applies the enable flags.
        if (isFilesView()) {
            if (isSelectFilesEnabled()) {
                ids.put(ITEM_SELECT_FILES, R.string.Select_Files);
            }

            if (isSelectAllFilesEnabled()) {
                ids.put(ITEM_SELECT_ALL_FILES, R.string.Select_All_Files);
            }
        } else {
            // Not Files View, always show "Select Pages" and "Select All Pages"
            ids.put(ITEM_SELECT_FILES, R.string.Select_Pages);
            ids.put(ITEM_SELECT_ALL_FILES, R.string.Select_All_Pages);
        }

        ArrayAdapter<String> adapter = new OptionAdapter(getActivity(), ids);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses the dialog first, then forwards the click. The forwarded id is the
                // ITEM_ constant from OptionAdapter.getItemId, so callers should switch on the id
                // rather than on the position, which shifts when rows are left out.
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });

        // Gravity is set here, while sizing waits for onStart.
        positionWindow();

        return view;
    }

    /**
     * Positions the dialog at the bottom of the screen.
     */
    private void positionWindow() {
        // Tablets anchor the dialog at the bottom right; phones anchor it at the bottom centre.
        final Window window = getDialog().getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();

        if (AndroidUtils.isTablet(ApplicationDelegate.getContext())) {
            window.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            // Because the gravity includes BOTTOM, y lifts the dialog up from the bottom edge by
            // the action bar height.
            params.y = ApplicationDelegate.getDimen(R.dimen.action_bar_height);
        } else {
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }

        window.setAttributes(params);
    }

    private boolean isAddFileEnabled() {
        return getArguments() == null ? false : getArguments().getBoolean(ARG_ENABLE_ADD_FILE);
    }

    private boolean isNewFolderEnabled() {
        return getArguments() == null ? false : getArguments().getBoolean(ARG_ENABLE_NEW_FOLDER);
    }

    private boolean isSelectFilesEnabled() {
        return getArguments() == null ? false : getArguments().getBoolean(ARG_ENABLE_SELECT_FILES);
    }

    private boolean isSelectAllFilesEnabled() {
        return super.getArguments() == null ? false : getArguments().getBoolean(ARG_ENABLE_SELECT_ALL_FILES);
    }

    private boolean isShowAddFile() {
        return super.getArguments() == null ? false : getArguments().getBoolean(ARG_SHOW_ADD_FILE);
    }

    private boolean isShowNewFolder() {
        return super.getArguments() == null ? false : getArguments().getBoolean(ARG_SHOW_NEW_FOLDER);
    }

    private boolean isFilesView() {
        return super.getArguments() == null ? false : getArguments().getBoolean(ARG_IS_FILES_VIEW);
    }

    /**
     * Adapter that keeps a parallel array of item ids so that each row knows which action it
     * stands for.
     */
    private class OptionAdapter extends ArrayAdapter<String> {

        private final int[] itemIds;

        /**
         * Both loops walk the same indices, so position i gets the label valueAt(i) and the id
         * keyAt(i). For example, a non-files view with only New Folder shown and enabled gives ids
         * 1, 2 and 3 at positions 0, 1 and 2.
         */
        public OptionAdapter(Context context, SparseIntArray ids) {
            super(context, R.layout.mx_item_file_option);
            itemIds = new int[ids.size()];
            for (int i = 0, size = itemIds.length; i < size; i++) {
                itemIds[i] = ids.keyAt(i);
            }
            for (int i = 0, size = itemIds.length; i < size; i++) {
                super.add(context.getString(ids.valueAt(i)));
            }
        }

        @Override
        public long getItemId(int position) {
            return itemIds[position];
        }

        @Override
        public View getView(int position, View convertView,
                ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.mx_item_file_option,
                        parent, false);
            }

            ImageButton icon = (ImageButton) convertView
                    .findViewById(R.id.icon);
            icon.setImageResource(getIconResource(position));
            // The icon and text are given the row's enabled state, so disabled rows show their
            // disabled look.
            icon.setEnabled(isEnabled(position));

            TextView text = (TextView) convertView.findViewById(R.id.text);
            text.setText(super.getItem(position));
            text.setEnabled(isEnabled(position));
            return convertView;
        }

        /**
         * Unknown ids would give 0, but onCreateView only puts the four ITEM_ constants.
         */
        private int getIconResource(int position) {
            int itemId = (int) getItemId(position);
            int iconResId = 0;
            switch (itemId) {
                case ITEM_ADD_FILE:
                    iconResId = R.drawable.mx_selector_file_menu_add;
                    break;
                case ITEM_NEW_FOLDER:
                    iconResId = R.drawable.mx_selector_file_menu_addfolder;
                    break;
                case ITEM_SELECT_FILES:
                    iconResId = R.drawable.mx_files_menu_select_selector;
                    break;
                case ITEM_SELECT_ALL_FILES:
                    iconResId = R.drawable.mx_files_menu_selectall_selector;
                    break;
            }

            return iconResId;
        }

        @Override
        public boolean isEnabled(int position) {
            boolean enabled = false;
            int itemId = (int) getItemId(position);
            switch (itemId) {
                case ITEM_ADD_FILE:
                    enabled = isAddFileEnabled();
                    break;
                case ITEM_NEW_FOLDER:
                    enabled = isNewFolderEnabled();
                    break;
                case ITEM_SELECT_FILES:
                    enabled = isSelectFilesEnabled();
                    break;
                case ITEM_SELECT_ALL_FILES:
                    enabled = isSelectAllFilesEnabled();
                    break;
                default:
                    enabled = super.isEnabled(position);
            }
            return enabled;
        }
    }

}
