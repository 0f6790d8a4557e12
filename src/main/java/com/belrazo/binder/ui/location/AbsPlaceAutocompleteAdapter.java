package com.belrazo.binder.ui.location;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The suggestions of the place picker's search box: places of the region (the current city) whose name holds what
 * is typed; the map SDK finds them.
 */
public abstract class AbsPlaceAutocompleteAdapter extends ArrayAdapter<AbsPlaceAutocompleteAdapter.PlaceAutocomplete> {

    public static class PlaceAutocomplete {
        public CharSequence placeId;
        public CharSequence description;
        public double latitude;
        public double longitude;

        public PlaceAutocomplete(CharSequence placeId, CharSequence description, double latitude, double longitude) {
            this.placeId = placeId;
            this.description = description;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        public String toString() {
            return String.valueOf(description);
        }
    }

    public AbsPlaceAutocompleteAdapter(Context context, int resource) {
        super(context, resource);
    }

    public abstract void setRegion(String region);
}
