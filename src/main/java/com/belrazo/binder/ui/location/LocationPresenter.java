package com.belrazo.binder.ui.location;

import java.util.ArrayList;

/**
 * What the map SDK's provider tells the place picker: the chosen place, the nearby places and the search hits, the
 * keyword suggestions, progress, and the snapshot that ends the pick.
 */
public interface LocationPresenter {

    void showList(boolean show);

    void setAutoCompleteAdapter(AbsPlaceAutocompleteAdapter adapter);

    void showProgress();

    void hideProgress();

    void clearListItems();

    void setListItems(ArrayList<MXPlace> places);

    void setSearchResultListItems(ArrayList<MXPlace> places);

    /** The place the map points at; isUpdateUI: show it now; pendingGeocode: its address may still change. */
    void setPlace(MXPlace place, boolean isUpdateUI, boolean pendingGeocode);

    /** The snapshot of the map (a PNG) and its thumbnail. */
    void setFilePath(String path, String thumbnailPath);

    void closeForResult();
}
