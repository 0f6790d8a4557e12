/*
 * Lets the user walk a binder's folder tree and pick one folder. onCreate turns the arguments'
 * binder into an interactor, and onViewCreated loads the top level. Each tapped row or back press
 * calls openFolder, which records the folder as current and refills the list from the interactor's
 * callback. The bar's left button climbs one level, or at the top cancels or pops the chooser; the
 * right button posts the choice on the bus and closes. currentFolder is the only navigation state,
 * and null means the top level.
 */
package com.belrazo.binder.ui.chooser.folder;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * The folder chooser: the folders of the binder in the arguments ("UserBinderVO"), opened one into
 * another; the confirm button hands the binder (as the event's source) and the folder shown
 * ("BinderFolderVO" in the arguments, none at the binder's top) to whoever asked, as an ActionEvent
 * of the arguments' "action_id" on the bus, and closes the chooser. Opened by the Files tab's move
 * and copy (directly or after SelectBinderFragment), the chat's and the page viewer's copy.
 */
public class SelectFolderFragment extends MXFragment implements View.OnClickListener,
        SimpleBarConfigurationFactory, MXActivity.IBackPressedListener {

    public static final String TAG = "SelectFolderFragment";

    /**
     * Null when the arguments carry no UserBinderVO; then confirmSelection does nothing and the
     * title is blank.
     */
    private UserBinder targetBinder;
    /**
     * Created only together with targetBinder; while it is null, openFolder only updates the bar
     * and the list stays empty.
     */
    private BinderFileFolderInteractor interactor;
    /**
     * The folder whose subfolders are listed; null stands for the binder's top level, where onBack
     * has nothing to climb to.
     */
    private BinderFolder currentFolder;
    /**
     * Kept parallel to the adapter's names, so the list row at position i is folders.get(i).
     */
    private final List<BinderFolder> folders = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ActionBarView actionBar;
    /**
     * Set from the bar configuration; openFolder swaps the left button between Cancel and Back
     * only when this is true.
     */
    private boolean isRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments or a missing VO leave targetBinder and interactor null instead of
        // failing here.
        UserBinderVO vo = getArguments() == null ? null
                : (UserBinderVO) Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        if (vo != null) {
            targetBinder = vo.toUserBinder();
            // A BinderObject holding just the target's binder id is what the interactor is
            // initialised with.
            BinderObject binder = new BinderObject();
            binder.setObjectId(targetBinder.getBinderId());
            interactor = new BinderFileFolderInteractorImpl();
            interactor.init(binder, null, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        // Starts empty; folder names are filled in later by openFolder's callback.
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < folders.size()) {
                    // Rows are added in the order of folders, so the row's position picks the
                    // matching folder.
                    openFolder(folders.get(position));
                }
            }
        });
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The top level is loaded only once the view exists, so the adapter is there to take the
        // result.
        openFolder(null);
    }

    @Override
    public void onDestroy() {
        if (interactor != null) {
            interactor.cleanup();
        }
        super.onDestroy();
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(final boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                // The bar is kept so openFolder can change its left button later, as the user
                // moves between the top level and a folder.
                SelectFolderFragment.this.isRootView = isRootView;
                SelectFolderFragment.this.actionBar = actionbar;
                actionbar.setTitle(targetBinder != null ? targetBinder.getName() : "");
                if (isRootView) {
                    // onClick ends the chooser with RESULT_CANCELED when the left button's tag is
                    // "cancel", and otherwise pops the fragment.
                    actionbar.showLeftButtonAsNormal(R.string.Cancel, "cancel");
                } else {
                    actionbar.showDefaultBackButton("back", R.string.Back);
                }
                actionbar.showRightButtonAsBold(R.string.Done);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            // The left button climbs first: two folders deep, two presses reach the top, and only
            // the third finds currentFolder null and leaves.
            if (!onBack()) {
                if ("cancel".equals(v.getTag())) {
                    UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_CANCELED, null);
                } else {
                    UIDevice.popFragment(getActivity());
                }
            }
        } else if (id == R.id.btn_right_text) {
            confirmSelection();
        }
    }

    @Override
    public boolean onBack() {
        // Inside a folder its parent is opened and the press is consumed; once the current folder
        // is null, false lets the caller close the chooser.
        if (currentFolder != null) {
            openFolder(currentFolder.getParent());
            return true;
        }
        return false;
    }

    private void confirmSelection() {
        if (targetBinder == null) {
            return;
        }
        // Works on a copy so the fragment's own arguments stay unchanged, and drops any folder
        // passed in so only the folder shown now is sent.
        Bundle args = getArguments() != null ? new Bundle(getArguments()) : new Bundle();
        args.remove("BinderFolderVO");
        // At the top level no "BinderFolderVO" key is put, which is how receivers tell the binder
        // itself was chosen.
        if (currentFolder != null) {
            args.putParcelable("BinderFolderVO", Parcels.wrap(new BinderFolderVO().copyFrom(currentFolder)));
        }
        // The binder is the event's source; the id is the caller's "action_id", or 0 when the
        // arguments lack it.
        ActionEvent event = new ActionEvent(targetBinder, args.getInt("action_id"));
        // receivers read the arguments either way (getArguments, or the Bundle as the tag)
        event.setArguments(args);
        event.setTag(args);
        BusProvider.getInstance().post(event);
        // The chooser closes without a result; the choice reaches the caller only through the bus
        // event.
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    private void openFolder(BinderFolder folder) {
        // Set before the load, so back and confirm already use the requested folder while its
        // subfolders are still loading.
        currentFolder = folder;
        // Inside a folder the root chooser shows Back; at the top it shows Cancel again.
        if (isRootView && actionBar != null) {
            if (folder != null) {
                actionBar.showDefaultBackButton("back", R.string.Back);
            } else {
                actionBar.showLeftButtonAsNormal(R.string.Cancel, "cancel");
            }
        }
        if (interactor == null) {
            return;
        }
        // Each callback replaces folders and the adapter's names together, which keeps row
        // positions matched to folders.
        interactor.subscribeSubFolders(folder, new Interactor.Callback<List<BinderFolder>>() {
            @Override
            public void onCompleted(List<BinderFolder> result) {
                folders.clear();
                if (result != null) {
                    folders.addAll(result);
                }
                if (adapter != null) {
                    adapter.clear();
                    for (BinderFolder f : folders) {
                        adapter.add(f.getName());
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // On error the list is emptied, so the previous folder's rows cannot be tapped
                // into.
                folders.clear();
                if (adapter != null) {
                    adapter.clear();
                }
                // The toast needs an attached activity, and an error without a message shows
                // nothing.
                if (getActivity() != null && message != null) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
