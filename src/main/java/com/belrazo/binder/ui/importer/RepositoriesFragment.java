/*
 * Shows import entries as rows with an icon, a label and a switch, and lets the user flip each
 * entry's active state by tapping its row. On Done, it passes the active entries, in list order,
 * to a RepositoriesPresenter. The presenter is created in onCreate from the REQUEST_FROM argument
 * and attached once the adapter exists. It is detached in onDestroyView and cleaned up and dropped
 * in onDestroy.
 */
package com.belrazo.binder.ui.importer;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.FileImportEntry;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;
import java.util.List;

public class RepositoriesFragment extends MXListFragment implements View.OnClickListener,
        SimpleBarConfigurationFactory, RepositoriesView {

    /**
     * Null after onDestroy, so every use checks it first.
     */
    private RepositoriesPresenter presenter;

    private EntryAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fragment arguments must be set; their REQUEST_FROM string is handed to the presenter
        // with the application context.
        String uploadFrom = super.getArguments().getString("REQUEST_FROM");
        presenter = new RepositoriesPresenterImpl(ApplicationDelegate.getContext(), uploadFrom);
        // The presenter is initialized with the partner service factory, which may be null.
        presenter.initialize(ApplicationDelegate.getInstance().getPartnerServiceFactory());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Only the right bar button is handled; other clicks routed here do nothing.
        if (id == R.id.btn_right_text) {
            // Active entries are collected in adapter order, so the saved selection follows the
            // list as shown; null items are skipped.
            List<FileImportEntry> entries = new ArrayList<>();
            int itemCount = adapter.getCount();
            for (int i = 0; i < itemCount; i++) {
                FileImportEntry entry = adapter.getItem(i);
                if (entry != null && entry.isActive()) {
                    entries.add(entry);
                }
            }
            if (presenter != null)
                presenter.save(entries);
            // The adaptive UI is destroyed after the click even when the presenter is gone and
            // nothing was saved.
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void setListItems(List<FileImportEntry> entries) {
        // Items are appended to what the adapter already holds; a null or empty list leaves it
        // unchanged.
        if (entries != null && !entries.isEmpty()) {
            adapter.addAll(entries);
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        // The bar is the same whether or not this is the root view: a title, no left button and a
        // Done button on the right.
        SimpleBarConfiguration config = new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Repositories);
                actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.Done);
            }
        };

        return config;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept in the inherited mRootView field as well as returned.
        mRootView = inflater.inflate(R.layout.fragment_repositories, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter must exist before the presenter is attached, since setListItems writes
        // straight into it.
        adapter = new EntryAdapter(getActivity());
        super.getListView().setAdapter(adapter);

        if (presenter != null)
            presenter.onViewCreate(this);
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // The presenter drops its view before the base class tears the view down.
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // Cleanup runs once and the reference is dropped, so later clicks and callbacks skip
            // the presenter.
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (adapter != null) {
            FileImportEntry entry = adapter.getItem(position);
            if (entry != null) {
                // Tapping a row toggles its entry's active state in the model.
                // notifyDataSetChanged then rebinds the rows so the switch shows the new state.
                boolean isActived = entry.isActive();
                entry.setActive(!isActived);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Binds FileImportEntry items to row_app rows through a view holder stored as each row's tag.
     */
    private static class EntryAdapter extends EnhancedArrayAdapter<FileImportEntry> {

        public EntryAdapter(Context context) {
            super(context);
        }

        @Override
        public long getItemId(int position) {
            // The entry id serves as the item id, so the id follows the entry, not the row
            // position.
            FileImportEntry cell = super.getItem(position);
            return cell.getId();
        }

        @Override
        protected void bindView(View convertView, Context context, int position) {
            // The holder comes from the tag set in newView, so a row view not created there would
            // fail the cast.
            EntryViewHolder holder = (EntryViewHolder) convertView.getTag();
            FileImportEntry entry = super.getItem(position);
            holder.bind(entry);
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent, int resource) {
            // Inflated without a parent; the holder is created once per row view and reused on
            // every later bind.
            View convertView = LayoutInflater.from(context).inflate(R.layout.row_app, null);
            EntryViewHolder holder = new EntryViewHolder(convertView);
            convertView.setTag(holder);
            return convertView;
        }

        private static class EntryViewHolder {
            public ImageView icon;
            public TextView label;
            public SwitchCompat stateSwitch;

            /**
             * The three lookups assume row_app contains icon, text and switch_app_state views.
             */
            public EntryViewHolder(View itemView) {
                icon = (ImageView) itemView.findViewById(R.id.icon);
                label = (TextView) itemView.findViewById(R.id.text);
                stateSwitch = (SwitchCompat) itemView.findViewById(R.id.switch_app_state);
            }

            /**
             * Built-in entry ids map to fixed icons and labels. The switch is set from isActive on
             * every bind, so a recycled row never keeps a previous entry's state.
             */
            public void bind(FileImportEntry entry) {
                int entryId = entry.getId();
                switch (entryId) {
                    case FileImportPresenter.ENTRY_ID_NOTE:
                        icon.setImageResource(R.drawable.menu_add_note);
                        label.setText(R.string.Note);
                        break;

                    case FileImportPresenter.ENTRY_ID_TODO:
                        icon.setImageResource(R.drawable.menu_add_todo);
                        label.setText(R.string.To_Do_);
                        break;

                    case FileImportPresenter.ENTRY_ID_LOCAL_SD:
                        icon.setImageResource(R.drawable.menu_add_local_sd);
                        label.setText(R.string.Local);
                        break;

                    case FileImportPresenter.ENTRY_ID_WHITEBOARD:
                        icon.setImageResource(R.drawable.menu_add_newpage);
                        label.setText(R.string.Whiteboard);
                        break;

                    case FileImportPresenter.ENTRY_ID_BINDER_PAGE:
                        icon.setImageResource(R.drawable.menu_add_binderpage);
                        label.setText(R.string.Binder);
                        break;

                    case FileImportPresenter.ENTRY_ID_DESKTOP:
                        icon.setImageResource(R.drawable.menu_add_desktop);
                        label.setText(R.string.Remote);
                        break;

                    case FileImportPresenter.ENTRY_ID_GALLERY:
                        icon.setImageResource(R.drawable.menu_add_gallery);
                        label.setText(R.string.Gallery);
                        break;

                    case FileImportPresenter.ENTRY_ID_CAMERA:
                        icon.setImageResource(R.drawable.menu_add_photo);
                        label.setText(R.string.Camera);
                        break;

                    case FileImportPresenter.ENTRY_ID_GEO_LOCATION:
                        icon.setImageResource(R.drawable.menu_add_location);
                        label.setText(R.string.Location);
                        break;

                    case FileImportPresenter.ENTRY_ID_WEB:
                        icon.setImageResource(R.drawable.menu_add_browser);
                        label.setText(R.string.web);
                        break;

                    // Other ids, such as the cloud storage extension entries, take their icon and
                    // label from the provider, but only when both resources are non-zero.
                    default: {
                        boolean brandingAppEntry = false;
                        PartnerServiceFactory factory = ApplicationDelegate.getInstance().getPartnerServiceFactory();
                        if (factory != null) {
                            CloudStorageServiceProvider provider = factory.getCloudStorageProvider();
                            if (provider != null) {
                                int iconRes = provider.getIconRes(entry);
                                int labelRes = provider.getLabelRes(entry);
                                if (iconRes != 0 && labelRes != 0) {
                                    brandingAppEntry = true;
                                    icon.setImageResource(iconRes);
                                    label.setText(labelRes);
                                }
                            }
                        }

                        // Clears icon and text so a recycled row does not show another entry's
                        // content.
                        if (!brandingAppEntry) {
                            icon.setImageResource(0);
                            label.setText(null);
                        }
                    }
                    break;
                }

                // Runs for every entry, including ones whose icon and label were cleared.
                stateSwitch.setChecked(entry.isActive());
            }
        }

    }

}
