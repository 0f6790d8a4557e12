/*
 * Screen for picking files from one binder. It lists the binder's folders and files, lets the user
 * step into folders and back up, and collects selected files until the user confirms. The binder
 * id comes from the arguments and goes to the presenter, which answers through setListItems.
 * Folder clicks call navigateToFolder, which updates the action bar and asks the presenter for
 * that folder's contents. Confirming hands the selection to the presenter and closes the screen;
 * cancelling closes it with RESULT_CANCELED.
 */
package com.belrazo.binder.ui.chooser.file;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.FileViewHolder;
import com.belrazo.binder.ui.files.FilesAdapter;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.DividerItemDecoration;

import java.util.List;

public class SelectFilesFragment extends MvpFragment<SelectFilesPresenter>
        implements View.OnClickListener, MXActivity.IBackPressedListener, SimpleBarConfigurationFactory, SelectFilesView,
        FilesAdapter.OnFileItemClickListener, DividerItemDecoration.OnDividerListener {
    private boolean isRootView;
    private RecyclerView recyclerView;
    private ActionBarView actionBar;
    private SelectFilesAdapter adapter;
    /**
     * Folder being shown, or null for the top level; back navigation moves to its getParent().
     */
    private BinderFolder currentFolder = null;
    private BinderObject binder;
    private RequestBuilder<Drawable> thumbnailRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a binder_id the binder stays null, and navigateToFolder then does nothing.
        String binderId = getArguments().getString("binder_id", null);
        if (binderId != null) {
            binder = new BinderObject();
            binder.setObjectId(binderId);
        }

        mPresenter = new SelectFilesPresenterImpl();
        mPresenter.initialize(binder);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getRequestFrom();
    }

    @Override
    public void onFileCellClick(View view, int position, long id) {
        if (adapter != null) {
            DecoratedFile file = adapter.getItem(position);
            // Only folders react to a cell click; files are picked through onFileCellSelected.
            if (file != null && file.isFolder()) {
                navigateToFolder((BinderFolder)file.getSource());
            }
        }
    }

    @Override
    public void onFileInfoClick(View view, int position, long id) {

    }

    @Override
    public void onFileUploadCanceled(View view, int position, long id) {

    }

    @Override
    public void onFileCellSelected(View view, int position, long id, boolean isSelect) {
        boolean enableConfirm = false;
        if (adapter != null) {
            // The adapter returns its whole selection list, so the Select button reflects the
            // total across all folders visited, not just this row.
            enableConfirm = !adapter.setSelectedFilesByPosition(position, isSelect).isEmpty();
        }
        if (actionBar != null) {
            if (enableConfirm) {
                actionBar.showRightButtonAsBold(R.string.Select);
            } else {
                actionBar.hideRightButton();
            }
        }
    }

    @Override
    public void onViewModeClick(View view, int position, long id) {

    }

    @Override
    public void signFile(int position) {

    }

    @Override
    public void declineSignFile(int position) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            String action = (String) v.getTag();
            // The tag matches the one set on the left button in getBarConfiguration or
            // navigateToFolder: back climbs one folder, or pops the fragment at the top; cancel
            // ends the picker with no result data.
            if ("back".equals(action)) {
                if(currentFolder != null){
                    navigateToFolder(currentFolder.getParent());
                } else {
                    UIDevice.popFragment(getActivity());
                }
            } else if ("cancel".equals(action)) {
                UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_CANCELED, null);
            }
        } else if (id == R.id.btn_right_text) {
            confirmSelection();
        }
    }

    /**
     * Passes the selected files to the presenter and closes the view
     */
    private void confirmSelection() {
        if (adapter != null) {
            // The adapter's live list is passed along with this fragment's own arguments, so the
            // presenter sees the same keys the picker was started with.
            List<DecoratedFile> files = adapter.getSelectedFiles();
            ((SelectFilesPresenter)mPresenter).onFilesSelected(files, getArguments());
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(final boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                // configure stores the root flag and the bar for later use; until it runs,
                // navigateToFolder and onFileCellSelected leave the bar alone.
                SelectFilesFragment.this.isRootView = isRootView;
                SelectFilesFragment.this.actionBar = actionbar;
                actionbar.setTitle(R.string.Select_Files);
                if (isRootView) {
                    actionbar.showLeftButtonAsNormal(R.string.Cancel, "cancel");
                } else {
                    actionbar.showDefaultBackButton("back", R.string.Back);
                }
                actionbar.hideRightButton();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_files, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        // Thumbnails skip the disk cache, fit inside their view, show the file_unknownfile
        // drawable while loading and cross-fade in.
        RequestOptions requestOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
                .centerInside()
                .placeholder(R.drawable.file_unknownfile);

        thumbnailRequest = Glide.with(ApplicationDelegate.getContext())
                .asDrawable()
                .apply(requestOptions)
                .transition(DrawableTransitionOptions.withCrossFade());

        // Clearing Glide requests on recycled rows stops a pending load from landing in a row that
        // now shows another item.
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                FileViewHolder fileHolder = (FileViewHolder) holder;
                if (fileHolder != null && fileHolder.icon != null) {
                    Glide.with(ApplicationDelegate.getContext()).clear(fileHolder.icon);
                }

                if (fileHolder != null && fileHolder.thumbnail != null) {
                    Glide.with(ApplicationDelegate.getContext()).clear(fileHolder.thumbnail);
                }
            }
        });

        LinearLayoutManager layout = new LinearLayoutManager(getActivity());
        DividerItemDecoration decor = new DividerItemDecoration(ApplicationDelegate.getContext(), null);
        decor.setOnDividerListener(this);

        recyclerView.addItemDecoration(decor);
        recyclerView.setLayoutManager(layout);

        // Selection mode is switched on before the adapter is attached, so the first bind already
        // allows selecting.
        adapter = new SelectFilesAdapter(this, thumbnailRequest);
        adapter.setSelectable(true);
        recyclerView.setAdapter(adapter);

        View bottomView = view.findViewById(R.id.bottom_container);
        bottomView.setVisibility(View.GONE);

        ((SelectFilesPresenter) mPresenter).onViewCreate(this);
    }

    @Override
    public boolean isDividerEnabled(RecyclerView parent, int childPosition, long itemId) {
        if (adapter != null) {
            DecoratedFile item = adapter.getItem(childPosition);
            return item != null && !item.isFolderHeader() && !item.isFileHeader() && !item.isFolder();
        }

        return false;
    }

    @Override
    public boolean onBack() {
        // Returning true consumes the back press while inside a folder; at the top level false
        // leaves it to the activity.
        if(currentFolder != null){
            navigateToFolder(currentFolder.getParent());
            return true;
        }
        return false;
    }

    @Override
    public void setListItems(List<BinderFolder> folders, List<BinderFile> files) {
        if (adapter != null) {
            // Clearing first and letting sort notify once at the end rebuilds the list in a single
            // refresh; setSelectable(true) does nothing unless selection mode had been turned off.
            adapter.clear();
            adapter.setSelectable(true);
            if (folders != null) {
                for (BinderFolder folder : folders) {
                    adapter.add(folder);
                }
            }
            if (files != null) {
                for (BinderFile file : files) {
                    adapter.add(file);
                }
            }
            adapter.sort();
        }
    }

    @Override
    public void closeView() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    private void navigateToFolder(final BinderFolder folder) {
        // Without a binder there is nothing to browse, so neither the folder nor the bar changes.
        if (binder == null) {
            return;
        }

        currentFolder = folder;
        // Only the root screen swaps the left button, showing Back inside a folder and Cancel at
        // the top; a non-root screen keeps its Back button throughout.
        if (isRootView && actionBar != null) {
            if (folder != null) {
                actionBar.showDefaultBackButton("back", R.string.Back);
            } else {
                actionBar.showLeftButtonAsNormal(R.string.Cancel, "cancel");
            }
        }
        mPresenter.openFolder(folder);
    }

    private String getRequestFrom() {
        // Returns null when the fragment has no arguments.
        return super.getArguments() == null ? null : super.getArguments().getString("REQUEST_FROM");
    }
}
