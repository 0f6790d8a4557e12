/*
 * Hosts a place picker whose map, search and nearby lookup all come from a
 * LocationServiceProvider. It forwards each lifecycle call and activity result to the provider and
 * serves as its LocationPresenter. The provider pushes places, suggestions, progress and the
 * current place back through the presenter methods, and a tap on the list picks a place from
 * places and moves the map to it. Send asks the provider for a snapshot, whose paths arrive
 * through setFilePath before closeForResult returns the place. Every provider call is guarded, so
 * without a provider the screen shows an empty list.
 */
package com.belrazo.binder.ui.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.LocationServiceFactory;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.provider.LocationServiceProvider;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;

/**
 * Picks a place to share (opened for a result by the conversation's add-file panel): the map of the location
 * service's provider points at the current place, lists the places nearby (or those a search finds); a tap on one
 * chooses it, and Send hands back the chosen place ("place") with the map's snapshot as its picture. Without a
 * provider (no map in the build) the screen shows nothing to pick.
 */
public class LocationFragment extends MXFragment implements LocationPresenter, View.OnClickListener,
        SimpleBarConfigurationFactory, AdapterView.OnItemClickListener {

    /**
     * Null when the application has no location service factory or the factory gives no provider;
     * every use checks for that.
     */
    private LocationServiceProvider provider;
    /**
     * The place Send returns: set by a list tap or by the provider through setPlace, whichever
     * came last.
     */
    private MXPlace place;
    /**
     * The same list backs adapter, so it is changed in place and followed by notifyDataSetChanged
     * rather than replaced.
     */
    private final ArrayList<MXPlace> places = new ArrayList<>();
    private ArrayAdapter<MXPlace> adapter;
    private AutoCompleteTextView searchBox;
    private ListView listView;
    private View progress;
    private TextView titleView;
    private TextView addressView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocationServiceFactory factory = ApplicationDelegate.getInstance().getLocationServiceFactory();
        provider = factory == null ? null : factory.getLocationProvider();
        if (provider != null) {
            // The provider is given this presenter first, then its onCreate with the saved state.
            provider.initialize(this);
            provider.onCreate(this, savedInstanceState);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_location, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchBox = (AutoCompleteTextView) view.findViewById(R.id.et_location_search);
        listView = (ListView) view.findViewById(R.id.lv_places);
        progress = view.findViewById(R.id.pb_loading);
        titleView = (TextView) view.findViewById(R.id.tv_place_title);
        addressView = (TextView) view.findViewById(R.id.tv_place_address);
        // The list and its adapter are wired even without a provider, so clearListItems and
        // setListItems always find an adapter once the view exists.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, places);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        view.findViewById(R.id.btn_current_location).setOnClickListener(this);
        // Without a provider the search box gets no listeners; the current-location button still
        // takes clicks, which onClick ignores.
        if (provider == null) {
            return;
        }
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String keyword = searchBox.getText().toString().trim();
                // Only the search action with a non-empty trimmed keyword searches: e.g. "  cafe "
                // searches "cafe", while "   " does nothing. Returning false leaves other actions
                // to the default handling.
                if (actionId != EditorInfo.IME_ACTION_SEARCH || TextUtils.isEmpty(keyword)) {
                    return false;
                }
                UIDevice.hideSoftKeyboard(getContext(), searchBox);
                provider.searchPlaceByKeyWord(keyword);
                return true;
            }
        });
        searchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                UIDevice.hideSoftKeyboard(getContext(), searchBox);
                // The provider resolves the suggestion from its position in the autocomplete list.
                provider.OnItemClickAutoTextView(position);
            }
        });
        // The provider gets the view last, once the listeners above are set.
        provider.onViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (provider != null) {
            // Resume reaches the provider after super, while pause, stop and destroy reach it
            // before super.
            provider.onResume(this);
        }
    }

    @Override
    public void onPause() {
        if (provider != null) {
            provider.onPause(this);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (provider != null) {
            provider.onStop(this);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (provider != null) {
            provider.onDestroy(this);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (provider != null) {
            // Any result this fragment receives is passed on to the provider.
            provider.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            // The left bar button closes the screen without a result.
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (id == R.id.btn_right_text) {
            // Send: the snapshot of the map comes back through setFilePath and closeForResult.
            if (provider != null && place != null) {
                // Without a chosen place, Send does nothing.
                provider.getSnapshot();
            }
        } else if (id == R.id.btn_current_location) {
            if (provider != null) {
                provider.animateToCurrentLocation();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position past the list's end, e.g. after the list was replaced, is ignored.
        if (provider == null || position >= places.size()) {
            return;
        }
        // The text updates first; then the provider is told, and the map moves to the place.
        place = places.get(position);
        showPlace();
        provider.notifyItemClick();
        provider.animateTo(place);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Location);
                actionbar.showDefaultBackButton(R.string.Back);
                actionbar.showRightButtonAsNormal(R.string.location_send);
            }
        };
    }

    private void showPlace() {
        // The provider may call setPlace from its onCreate, before onViewCreated; the place is
        // then kept but shown only on a later tap or setPlace.
        if (titleView == null || place == null) {
            return;
        }
        titleView.setText(place.getTitle());
        addressView.setText(place.getAddress());
    }

    @Override
    public void showList(boolean show) {
        listView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setAutoCompleteAdapter(AbsPlaceAutocompleteAdapter autoCompleteAdapter) {
        searchBox.setAdapter(autoCompleteAdapter);
    }

    @Override
    public void showProgress() {
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    @Override
    public void clearListItems() {
        places.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setListItems(ArrayList<MXPlace> items) {
        places.clear();
        places.addAll(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setSearchResultListItems(ArrayList<MXPlace> items) {
        // Search hits replace the nearby places in the same list.
        setListItems(items);
    }

    @Override
    public void setPlace(MXPlace newPlace, boolean isUpdateUI, boolean pendingGeocode) {
        // A place from the provider replaces a tapped one.
        place = newPlace;
        showPlace();
    }

    @Override
    public void setFilePath(String path, String thumbnailPath) {
        // Follows getSnapshot, which onClick requests only while place is set.
        place.setOriginalPath(path);
        place.setThumbnailPath(thumbnailPath);
    }

    @Override
    public void closeForResult() {
        Intent data = new Intent();
        // MXPlace is Serializable, so it travels as a serializable extra carrying its paths; the
        // caller reads it under "place".
        data.putExtra("place", place);
        // RESULT_OK with the intent goes back to the screen that opened this one.
        UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_OK, data);
    }
}
