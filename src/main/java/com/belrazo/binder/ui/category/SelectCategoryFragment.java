/*
 * Builds a single-choice list in code, fills it from a UserCategoriesInteractor subscription, and
 * posts the tapped category on the event bus before popping itself. Each delivery fills categories
 * and the adapter in step, so a row's position indexes the same category in both, and onItemClick
 * relies on that. The subscription lives as long as the view: it is made in onCreateView and
 * cleaned up in onDestroyView.
 */
package com.belrazo.binder.ui.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserCategoryVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * The category picker, pushed by a binder's settings (its Category row) with the binder's category
 * as "UserCategoryVO": the user's categories, the binder's one checked. The one picked is posted as
 * ActionEvent 130, which the settings' presenter assigns to the binder, and the settings show again.
 */
public class SelectCategoryFragment extends com.belrazo.binder.ui.base.MXFragment implements View.OnClickListener,
        SimpleBarConfigurationFactory, AdapterView.OnItemClickListener {

    private UserCategoriesInteractor interactor;
    /**
     * Runs parallel to the adapter's titles: index i holds the category shown in row i.
     */
    private final List<UserCategory> categories = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ListView listView = new ListView(getActivity());
        listView.setId(android.R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The category arrives wrapped with Parceler; with no arguments, no row starts checked.
        UserCategoryVO selected = getArguments() == null ? null
                : (UserCategoryVO) Parcels.unwrap(getArguments().getParcelable("UserCategoryVO"));
        final String selectedId = selected == null ? null : selected.toUserCategory().getId();
        interactor = new UserCategoriesInteractorImpl();
        interactor.init(null);
        interactor.subscribeCategories(new Interactor.Callback<List<UserCategory>>() {
            @Override
            public void onCompleted(List<UserCategory> result) {
                // Each delivery replaces the whole list, so repeated updates do not pile up rows.
                categories.clear();
                adapter.clear();
                for (UserCategory category : result) {
                    categories.add(category);
                    adapter.add(BinderUtil.getCategoryDisplayTitle(category));
                    // With no selection, selectedId is null and equals(null) is false, so no row
                    // is checked.
                    if (category.getId().equals(selectedId)) {
                        // The category just added sits at position size minus one, which is its
                        // row.
                        listView.setItemChecked(categories.size() - 1, true);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
        return listView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Category);
                actionbar.showLeftButtonAsNormal(R.string.Cancel);
                actionbar.hideRightButton();
            }
        };
    }

    @Override
    public void onClick(View v) {
        // The Cancel button set up in the bar closes the picker without posting anything.
        if (R.id.btn_left_text == v.getId()) {
            UIDevice.popFragment(getActivity());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The event carries the UserCategory object itself, not its display title, under action
        // code 130.
        BusProvider.getInstance().post(new ActionEvent(categories.get(position), 130));
        UIDevice.popFragment(getActivity());
    }
}
