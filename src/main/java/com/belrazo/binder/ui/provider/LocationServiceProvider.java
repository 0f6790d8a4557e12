package com.belrazo.binder.ui.provider;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.location.LocationPresenter;
import com.belrazo.binder.ui.location.MXPlace;

/**
 * A map SDK behind the place picker (LocationFragment): it shows the map in the fragment's view, follows the
 * fragment's life, finds the current place and the places nearby or by keyword, and takes the map's snapshot;
 * what it finds goes to the presenter. getCurrentLocation alone needs no screen.
 */
public interface LocationServiceProvider {

    void initialize(LocationPresenter presenter);

    void onCreate(LocationFragment fragment, Bundle savedInstanceState);

    void onViewCreated(LocationFragment fragment, View v, Bundle savedInstanceState);

    void onResume(LocationFragment fragment);

    void onPause(LocationFragment fragment);

    void onStop(LocationFragment fragment);

    void onDestroy(LocationFragment fragment);

    void onActivityResult(LocationFragment fragment, int requestCode, int resultCode, Intent data);

    void animateTo(MXPlace place);

    void animateToCurrentLocation();

    void notifyItemClick();

    void getSnapshot();

    void OnItemClickAutoTextView(int position);

    void searchPlaceByKeyWord(String keyword);

    void getCurrentLocation(Context context, Interactor.Callback<MXPlace> callback);
}
