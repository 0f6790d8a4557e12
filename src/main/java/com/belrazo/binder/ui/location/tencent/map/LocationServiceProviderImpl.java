/*
 * Backs the location-picking screen with the Tencent map and search SDKs. It shows a map inside a
 * stub of the fragment's view, follows device location updates, and keeps one shared MXPlace that
 * is handed to the presenter after each change. A location fix or a finished camera move leads to
 * reverse geocoding of the map centre and to a nearby search, whose sorted results go to the
 * presenter as a list. The isDrag, pendingGeocode and mItemClickCount fields decide whether a
 * camera move came from the user, from a fix or from a list click, and so whether the place's
 * coordinates and address are rewritten. The fragment must call initialize, onCreate and
 * onViewCreated first, because the later lifecycle and search methods use the presenter, context,
 * map and location manager set there.
 */
package com.belrazo.binder.ui.location.tencent.map;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.belrazo.binder.R;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.location.AbsPlaceAutocompleteAdapter;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.location.LocationPresenter;
import com.belrazo.binder.ui.location.MXPlace;
import com.belrazo.binder.ui.provider.LocationServiceProvider;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.util.Log;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.SearchResultObject;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.mapsdk.raster.model.BitmapDescriptor;
import com.tencent.mapsdk.raster.model.CameraPosition;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.apache.http.Header;

/**
 * Registered as the location listener through startLocation(this) and as the map's camera listener
 * in initMap, so fixes and camera moves both arrive in callbacks that share the flag fields below.
 */
public class LocationServiceProviderImpl implements View.OnClickListener, LocationServiceProvider,
        TencentLocationListener, TencentMap.OnMapCameraChangeListener {
    private static final String TAG = LocationServiceProviderImpl.class.getSimpleName();
    /**
     * Candidate arguments for setRequestLevel; only the entry at index 1 is read, through
     * requestLevel.
     */
    private static final int[] requestLevels = {0, 1, 3, 4};
    private Fragment fragment;
    private Context context;
    private MapView mapView;
    private TencentLocation location;
    private LocationPresenter presenter;
    private TencentLocationManager locationManager;
    private TencentMap map = null;
    private Bitmap markLocationBitmap = null;
    private Bitmap pinBitmap = null;
    private LatLng currentLatLng = null;
    /**
     * Created in initMap, handed to the presenter on every onResume, and given the geocoded city
     * as its region.
     */
    public AbsPlaceAutocompleteAdapter mAutoCompleteAdapter;
    /**
     * True means the next finished camera move counts as the user's, so its target overwrites the
     * place's coordinates. Programmatic moves (a fix, the current-location action, list clicks,
     * autocomplete picks) set it false first, and each finished move resets it to true.
     */
    public boolean isDrag = true;
    /**
     * Set when a fix or animateToCurrentLocation moves the map, so the next finished move
     * reverse-geocodes even though isDrag is false. Each answer to that geocode, success or
     * failure, clears it again. updatePlace also passes it to the presenter.
     */
    private boolean pendingGeocode = false;
    /**
     * Single mutable place that drags, fixes, autocomplete picks and geocode answers all write
     * into; the presenter receives this same instance each time.
     */
    MXPlace place = new MXPlace();
    /**
     * Empty until the first reverse geocode answers; keyword searches use it as their search
     * region.
     */
    private String city = "";
    /**
     * Number of list-item clicks whose camera moves have not finished yet; each finished move
     * consumes one.
     */
    public int mItemClickCount = 0;

    /**
     * One nearby query is sent per keyword, and the array length (six) is the number of answers
     * searchNearby waits for before it publishes.
     */
    private String[] poiCategories = new String[]{"写字楼", "酒店", "学校", "小区", "商店", "银行"};
    private int requestLevel = requestLevels[1];

    private NearbyHttpTask nearbyTask = null;
    /**
     * Maps a nearby task's id to whether that task was cancelled. The background task writes it
     * and the search callbacks read it, so each access locks on the map itself.
     */
    private HashMap<Long, Boolean> cancelledThreads = new HashMap<>();
    /**
     * Incremented by each new NearbyHttpTask, so task ids start at 1 and only grow.
     */
    private long nearbyTaskCount = 0;
    /**
     * Lets onResume restart updates only after onPause stopped them.
     */
    private boolean locationPaused = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this provider. A
     * message with what 1 from the background task runs searchNearby on that thread, so the search
     * requests are not started from doInBackground.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    break;
                case 1:
                    searchNearby(msg);
            }
        }
    };

    @Override
    public void initialize(LocationPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(LocationFragment fragment, Bundle savedInstanceState) {
        this.fragment = fragment;
        this.context = this.fragment.getActivity();
    }

    @Override
    public void onViewCreated(LocationFragment fragment, View v, Bundle savedInstanceState) {
        // The map layout is inflated into the stub only here, so mapView and map stay null until
        // this callback has run.
        ViewStub stub = (ViewStub) v.findViewById(R.id.mx_map_view_stub);
        stub.setLayoutResource(R.layout.layout_map_view);
        View inflated = stub.inflate();
        initMap(inflated);
    }

    private void initMap(View v) {
        Log.d(TAG, "initMap");

        mapView = (MapView) v.findViewById(R.id.mx_qq_map);

        // Marker icons for the device position and the centre pin; onDestroy recycles them.
        markLocationBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mark_location);
        pinBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.location_pin);
        map = mapView.getMap();
        map.setOnMapCameraChangeListener(this);
        map.setZoom(15);
        //定位实例，context为Activity或Context
        locationManager = TencentLocationManager.getInstance(context);
        //设置坐标系
        locationManager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02);

        // The result list is shown only once the map has finished loading.
        map.setOnMapLoadedListener(new TencentMap.OnMapLoadedListener() {

            @Override
            public void onMapLoaded() {
                Log.d(TAG, "onMapLoaded");
                if (presenter != null) {
                    presenter.showList(true);
                }
            }
        });
        // First location request; later requests come from onResume after a pause.
        startLocation(this);

        mAutoCompleteAdapter = new PlaceAutocompleteAdapter(context, android.R.layout.simple_list_item_1);
    }

    @Override
    public void onResume(LocationFragment fragment) {
        mapView.onResume();
        // locationPaused starts false, so the first resume after initMap does not register the
        // listener a second time.
        if (locationPaused) {
            locationPaused = false;
            startLocation(this);
        }
        // Drops any click count left from before the pause, so a stale count cannot swallow the
        // next camera move.
        mItemClickCount = 0;
        if (presenter != null && mAutoCompleteAdapter != null) {
            presenter.setAutoCompleteAdapter(mAutoCompleteAdapter);
        }
    }

    @Override
    public void onPause(LocationFragment fragment) {
        mapView.onPause();
        // Updates stop while the screen is paused, and the flag records that onResume must request
        // them again.
        stopLocation(this);
        locationPaused = true;
    }

    @Override
    public void onStop(LocationFragment fragment) {
        mapView.onStop();
    }

    @Override
    public void onDestroy(LocationFragment fragment) {
        mapView.onDestroy();
        this.fragment = null;
        // The bitmaps are recycled only if they exist and are not already recycled, so repeated
        // teardown does not recycle twice.
        if (markLocationBitmap != null && !markLocationBitmap.isRecycled()) {
            markLocationBitmap.recycle();
        }
        if (pinBitmap != null && !pinBitmap.isRecycled()) {
            pinBitmap.recycle();
        }

        // cancel(true) interrupts the wait in doInBackground, which releases the task's thread and
        // marks its id as cancelled.
        if (nearbyTask != null && nearbyTask.getStatus() != AsyncTask.Status.FINISHED) {
            nearbyTask.cancel(true);
        }
    }

    @Override
    public void onActivityResult(LocationFragment fragment, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    private void startLocation(TencentLocationListener listener) {
        showProgress();
        Log.d(TAG, "startLocation");
        TencentLocationRequest request = TencentLocationRequest.create();
        // Requests repeating updates at an interval of 300000, using requestLevel (the second
        // entry of requestLevels); the SDK result code is only logged.
        request.setInterval(300000);
        request.setRequestLevel(requestLevel);

        if (listener != null) {
            int resultCode = locationManager.requestLocationUpdates(request, listener);
            Log.d(TAG, "startLocation resultCode:" + resultCode);
        }
    }

    private void stopLocation(TencentLocationListener listener) {
        // The same listener instance must be passed here as was registered; getCurrentLocation
        // passes its own anonymous listener.
        locationManager.removeUpdates(listener);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        Log.d(TAG, "onCameraChange");
        // Every camera change clears all overlays and redraws both markers, so the pin follows the
        // camera target while the map moves. The device marker is drawn only after the first
        // successful fix has set currentLatLng.
        map.clearAllOverlays();
        if (currentLatLng != null && markLocationBitmap != null) {
            map.addMarker(new MarkerOptions().position(currentLatLng).icon(new BitmapDescriptor(markLocationBitmap)));
        }
        LatLng latlng = new LatLng(cameraPosition.getTarget().getLatitude(), cameraPosition.getTarget().getLongitude());
        if (latlng != null && pinBitmap != null) {
            map.addMarker(new MarkerOptions().position(latlng).icon(new BitmapDescriptor(pinBitmap)));
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        Log.d(TAG, "onCameraChangeFinish");
        // Same redraw as onCameraChange, so the markers are correct when the move settles.
        map.clearAllOverlays();
        if (currentLatLng != null && markLocationBitmap != null) {
            map.addMarker(new MarkerOptions().position(currentLatLng).icon(new BitmapDescriptor(markLocationBitmap)));
        }
        LatLng latlng = new LatLng(cameraPosition.getTarget().getLatitude(), cameraPosition.getTarget().getLongitude());
        if (latlng != null && pinBitmap != null) {
            map.addMarker(new MarkerOptions().position(latlng).icon(new BitmapDescriptor(pinBitmap)));
        }
        // A move started by a list click is absorbed here. For example, one click sets the count
        // to 1 and isDrag to false; when that move finishes, the count drops to 0 and isDrag
        // becomes true, with no geocode and no nearby search.
        if (mItemClickCount > 0) {
            mItemClickCount--;
            isDrag = true;
        } else {
            double lat = cameraPosition.getTarget().getLatitude();
            double lng = cameraPosition.getTarget().getLongitude();

            // Only a user drag moves the place to the camera target; after a fix or a click, the
            // place keeps the coordinates it already has.
            if (isDrag) {
                place.setLatitude(lat);
                place.setLongitude(lng);
                updatePlace(true);
            }
            // After a fix, isDrag is false but pendingGeocode is true, so the address is still
            // looked up for the new centre.
            if (pendingGeocode || isDrag) {
                Geo2AddressParam param = new Geo2AddressParam().
                        location(new com.tencent.lbssearch.object.Location().lat(Double.valueOf(lat).floatValue()).lng(Double.valueOf(lng).floatValue()));
                TencentSearch api = new TencentSearch(context);
                api.geo2address(param, new HttpResponseListener() {
                    @Override
                    public void onSuccess(int i, Header[] headers, BaseObject baseObject) {

                        if (baseObject != null) {
                            Geo2AddressResultObject oj = (Geo2AddressResultObject) baseObject;
                            if (oj.result != null) {
                                // The title is cleared because the place now names a geocoded
                                // address rather than a searched point of interest.
                                place.setAddress(oj.result.address);
                                place.setTitle("");
                                // pendingGeocode is cleared before updatePlace, so the presenter
                                // receives false together with the final address.
                                pendingGeocode = false;
                                updatePlace(false);
                                city = oj.result.ad_info.city;
                            }
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        Log.w(TAG, "responseString is :" + s);
                        // Failure clears the flag too, so a failed lookup does not force another
                        // geocode on the next move.
                        pendingGeocode = false;
                    }
                });
            }
            // Reset so that the next camera move counts as the user's unless something clears the
            // flag again.
            isDrag = true;
            // Every finished move that no click absorbs clears the list and starts a new nearby
            // search around the camera target.
            startNearbySearch(cameraPosition.getTarget().getLatitude(), cameraPosition.getTarget().getLongitude());
        }
    }

    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        Log.d(TAG, "onLocationChanged");
        // A fix with any error code leaves all state unchanged.
        if (error == TencentLocation.ERROR_OK) {
            this.location = location;
            mapView.invalidate();
            currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());

            // The move started here is marked as programmatic: isDrag false keeps the camera
            // target out of the place, and pendingGeocode true asks for an address once the move
            // finishes.
            if (this.location != null) {
                isDrag = false;
                pendingGeocode = true;
                map.animateTo(currentLatLng);
            }

            // The fix's own address is shown until the reverse geocode on camera finish replaces
            // it.
            place.setLatitude(location.getLatitude());
            place.setLongitude(location.getLongitude());
            place.setAddress(location.getAddress());

            updatePlace(true);

            // A separate reverse geocode that only refreshes city and the autocomplete adapter's
            // region.
            updateCityFromLocation(location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    public void onStatusUpdate(String s, int i, String s1) {
        Log.d(TAG, "onStatusUpdate");
    }

    /**
     * Resolves the city for a coordinate and pushes it into the autocomplete adapter; a failure is
     * only logged, and city keeps its previous value.
     */
    private void updateCityFromLocation(double lat, double lng) {
        Geo2AddressParam param = new Geo2AddressParam().
                location(new com.tencent.lbssearch.object.Location().lat(Double.valueOf(lat).floatValue()).lng(Double.valueOf(lng).floatValue()));
        TencentSearch tencentSearch = new TencentSearch(context);
        //发起请求
        tencentSearch.geo2address(param, new HttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, BaseObject baseObject) {

                if (baseObject != null) {
                    Geo2AddressResultObject obj = (Geo2AddressResultObject) baseObject;
                    if (obj.result != null) {

                        city = obj.result.ad_info.city;
                        if (mAutoCompleteAdapter != null) {
                            mAutoCompleteAdapter.setRegion(city);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Log.e(TAG, s);
            }
        });
    }

    /**
     * Clears the list and shows progress, then cancels any unfinished task, so at most one task is
     * waiting at a time. The new task gets the next id.
     */
    private void startNearbySearch(double lat, double lng) {
        Log.d(TAG, "nearbySearch");
        if (presenter != null) {
            presenter.clearListItems();
        }
        showProgress();
        if (nearbyTask != null && nearbyTask.getStatus() != AsyncTask.Status.FINISHED) {
            nearbyTask.cancel(true);
        }
        nearbyTask = new NearbyHttpTask(context);
        nearbyTask.execute(lat, lng);
    }

    /**
     * Runs on the handler's thread and sends one asynchronous search per category. The callbacks
     * share a result list and an answer counter that belong to this message alone, and the list is
     * published only when all answers are in and the task is still current.
     */
    private void searchNearby(Message msg) {
        final long threadId = msg.getData().getLong("threadId");
        // Both lists are created for each message, so callbacks of different tasks never share
        // results; the clear calls run on empty lists.
        final ArrayList<MXPlace> mMXPlaceListData = new ArrayList<>();
        final ArrayList<String> countList = new ArrayList<>();
        mMXPlaceListData.clear();
        countList.clear();
        Location location = (Location) msg.obj;
        for (int index = 0; index < poiCategories.length; index++) {
            // Each query takes the first page of 10 results within a radius of 1000 around the
            // point, so one search can gather up to 60 places.
            SearchParam.Nearby nearBy = new SearchParam.Nearby().point(location).r(1000);
            SearchParam object = new SearchParam().keyword(poiCategories[index]).boundary(nearBy).page_index(1).page_size(10);
            TencentSearch api = new TencentSearch(context);
            api.search(object, new HttpResponseListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, BaseObject baseObject) {

                    Log.d(TAG, "nearbySearch onSuccess {} ", countList.size());

                    // Read under the map's lock because the background task may be marking this id
                    // as cancelled at the same time.
                    Boolean isCancelled;
                    synchronized (cancelledThreads) {
                        isCancelled = cancelledThreads.get(threadId);
                    }

                    // A cancelled task's answers still count toward completion below but add no
                    // places.
                    if (baseObject != null && !isCancelled) {
                        SearchResultObject searchObj = (SearchResultObject) baseObject;
                        if (searchObj.data != null) {
                            for (SearchResultObject.SearchResultData data : searchObj.data) {
                                MXPlace mxPlace = new MXPlace();
                                mxPlace.setTitle(data.title);
                                mxPlace.setAddress(data.address);
                                mxPlace.setLatitude(data.location.lat);
                                mxPlace.setLongitude(data.location.lng);
                                LatLng latLng = new LatLng(data.location.lat, data.location.lng);
                                // Distance is filled in only after a fix; before the first fix,
                                // places have no distance.
                                if (currentLatLng != null) {
                                    mxPlace.setDistance(mapView.getProjection().distanceBetween(currentLatLng, latLng));
                                }
                                mMXPlaceListData.add(mxPlace);
                            }
                        }
                    }

                    // countList serves as a counter, with one entry per answer whether it
                    // succeeded or failed.
                    countList.add("onSuccess");
                    // once every category has answered, the nearby search is done
                    if (countList.size() >= poiCategories.length) {
                        // Sorting uses MXPlace's natural ordering. The list is published only when
                        // this message's id still equals the current task's id. For example, if
                        // task 1 is replaced by task 2 before its sixth answer, its finished list
                        // is dropped.
                        Collections.sort(mMXPlaceListData);
                        if (nearbyTask != null && nearbyTask.taskId == threadId) {
                            // notify wakes the waiting doInBackground, which returns and lets
                            // onPostExecute hide the progress indicator.
                            synchronized (nearbyTask) {
                                nearbyTask.notify();
                                addAll(mMXPlaceListData);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                    // A failed category is counted like a success, so one failure does not stall
                    // completion.
                    countList.add("onFailure");
                    Log.e(TAG, "nearbySearch onFailure");
                    // once every category has answered, the nearby search is done
                    if (countList.size() >= poiCategories.length) {
                        Collections.sort(mMXPlaceListData);
                        if (nearbyTask != null && nearbyTask.taskId == threadId) {
                            synchronized (nearbyTask) {
                                nearbyTask.notify();
                                addAll(mMXPlaceListData);
                            }
                        }
                    }
                    if (s != null) {
                        Log.e(TAG, s);
                    }
                }
            });
        }
    }

    /**
     * Does no network work itself: it posts the search to the handler and then blocks its
     * background thread until searchNearby notifies it or cancel interrupts it. This gives each
     * search a lifecycle that cancel and onPostExecute can follow.
     */
    class NearbyHttpTask extends AsyncTask<Double, Integer, ArrayList<MXPlace>> {

        /**
         * The id is assigned when startNearbySearch constructs the task, on that thread. For
         * example, the first task gets 1 and the next gets 2.
         */
        private final long taskId = ++nearbyTaskCount;

        NearbyHttpTask(Context context) {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ArrayList<MXPlace> doInBackground(Double... params) {
            Log.d(TAG, "NearbyHttpTask doInBackground");
            // The two parameters are latitude then longitude, as passed by startNearbySearch.
            Location location = new Location().lat(params[0].floatValue()).lng(params[1].floatValue());

            // The id is registered as not cancelled before the message is sent, so the callbacks
            // find an entry for it.
            synchronized (cancelledThreads) {
                cancelledThreads.put(taskId, false);
            }
            Message msg = new Message();
            msg.obj = location;
            msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putLong("threadId", taskId);
            msg.setData(bundle);
            handler.sendMessage(msg);

            // The task's id is the key that the main-thread callbacks in searchNearby
            // look up in cancelledThreads. cancel(true) interrupts this wait, and the catch marks
            // that id true so late category responses add nothing to the list.
            synchronized (nearbyTask) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Log.w(TAG, "InterruptedException NearbyHttpTask cancel");

                    synchronized (cancelledThreads) {
                        cancelledThreads.remove(taskId);
                        cancelledThreads.put(taskId, true);
                    }
                }
            }

            // The result value is unused; onPostExecute only hides the progress indicator.
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.d(TAG, "NearbyHttpTask onCancelled");
        }

        protected void onProgressUpdate(Integer... values) {
        }

        protected void onPostExecute(ArrayList<MXPlace> result) {
            hideProgress();
        }
    }

    /**
     * A null list is ignored; otherwise the list is handed to the presenter as it is.
     */
    public void addAll(ArrayList<MXPlace> mxPlaces) {
        if (mxPlaces == null)
            return;

        if (presenter != null) {
            presenter.setListItems(mxPlaces);
        }
    }

    @Override
    public void animateTo(MXPlace place) {
        if (place != null) {
            map.animateTo(new LatLng(place.getLatitude(), place.getLongitude()));
        }
    }

    @Override
    public void animateToCurrentLocation() {
        // Does nothing before the map exists or before the first fix. It uses the same flag pair
        // as onLocationChanged, so the move's finish triggers a reverse geocode.
        if (map != null && currentLatLng != null) {
            isDrag = false;
            pendingGeocode = true;
            map.animateTo(currentLatLng);
        }
    }

    @Override
    public void notifyItemClick() {
        mItemClickCount++;
        isDrag = false;
    }

    @Override
    public void getSnapshot() {
        // The map screenshot is saved under the cache directory together with a thumbnail; both
        // paths go to the presenter, which then closes with a result.
        map.getScreenShot(new TencentMap.OnScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
                Log.d(TAG, "Tencent Map onMapScreenShot");
                String cacheDir = context.getCacheDir().getPath();
                // The timestamp in the name gives each snapshot its own file.
                String fileName = "Location_" + String.valueOf(System.currentTimeMillis());

                File file = new File(cacheDir, fileName + ".png");
                ImageUtil.saveAsPNG(bitmap, file, 100);

                String thumbnailPath = ImageUtil.createThumbnailImage(cacheDir, bitmap);
                if (presenter != null) {
                    presenter.setFilePath(file.getPath(), thumbnailPath);
                    presenter.closeForResult();
                }
            }
        });
    }

    public void showProgress() {
        if (presenter != null) {
            presenter.showProgress();
        }
    }

    public void hideProgress() {

        if (presenter != null) {
            presenter.hideProgress();
        }
    }

    @Override
    public void OnItemClickAutoTextView(int position) {
        isDrag = false;
        final AbsPlaceAutocompleteAdapter.PlaceAutocomplete item = mAutoCompleteAdapter.getItem(position);
        final String placeId = String.valueOf(item.placeId);
        Log.i(TAG, "Autocomplete item selected: " + item.description);
        place.setTitle(item.description.toString());
        place.setLatitude(item.latitude);
        place.setLongitude(item.longitude);
        place.setAddress(item.description.toString());
        animateTo(place);
        // The place is sent at once with the description as its address, and a reverse geocode
        // then replaces only the address, leaving the title in place.
        updatePlace(false);

        com.tencent.lbssearch.object.Location location = new Location().lat(Double.valueOf(item.latitude).floatValue()).lng(Double.valueOf(item.longitude).floatValue());

        Geo2AddressParam param = new Geo2AddressParam().location(location);
        //创建TencentSearch对象
        TencentSearch tencentSearch = new TencentSearch(context);
        //异步请求
        tencentSearch.geo2address(param, new HttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, BaseObject baseObject) {

                if (baseObject != null) {
                    Geo2AddressResultObject obj = (Geo2AddressResultObject) baseObject;
                    if (obj.result != null) {

                        place.setAddress(obj.result.address);
                        updatePlace(false);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Log.e(TAG, s);
            }
        });
    }

    @Override
    public void searchPlaceByKeyWord(final String keyword) {
        showProgress();
        com.tencent.lbssearch.object.Location location = new Location().lat((float) (place.getLatitude())).lng((float) (place.getLongitude()));
        // The search is limited to the city from the last reverse geocode, with autoExtend
        // enabled; city stays empty until that first geocode answers.
        SearchParam.Region r = new SearchParam.Region().poi(city).autoExtend(true);
        // Only the first page of up to 20 results is requested.
        SearchParam object = new SearchParam().keyword(keyword).boundary(r).page_index(1).page_size(20);
        //创建TencentSearch对象
        TencentSearch tencentSearch = new TencentSearch(context);
        //异步请求
        tencentSearch.search(object, new HttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, BaseObject baseObject) {

                if (baseObject != null) {
                    SearchResultObject searchObj = (SearchResultObject) baseObject;
                    if (searchObj.data != null) {
                        ArrayList<MXPlace> listData = new ArrayList<MXPlace>();
                        for (SearchResultObject.SearchResultData data : searchObj.data) {
                            MXPlace mxPlace = new MXPlace();
                            mxPlace.setTitle(data.title);
                            mxPlace.setAddress(data.address);
                            mxPlace.setLatitude(data.location.lat);
                            mxPlace.setLongitude(data.location.lng);
                            LatLng latLng = new LatLng(data.location.lat, data.location.lng);
                            listData.add(mxPlace);
                        }
                        if (presenter != null) {
                            presenter.setSearchResultListItems(listData);
                        }
                    }
                }
                // Progress is hidden after every answer, including one that has no data.
                hideProgress();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgress();
                if (responseString != null) {
                    Log.e(TAG, responseString);
                }
            }
        });
    }

    @Override
    public void getCurrentLocation(final Context context, final Interactor.Callback<MXPlace> apiCallback) {
        this.context = context;
        locationManager = TencentLocationManager.getInstance(this.context);
        locationManager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02);
        startLocation(new TencentLocationListener() {
            @Override
            public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
                if (error == TencentLocation.ERROR_OK) {
                    if (apiCallback != null) {
                        MXPlace place = new MXPlace();
                        place.setLatitude(tencentLocation.getLatitude());
                        place.setLongitude(tencentLocation.getLongitude());
                        place.setAddress(tencentLocation.getAddress());
                        // Stays empty if the package lookup fails; downloadCover's fallback then
                        // supplies the file path.
                        String imagePath = "";
                        try {
                            ApplicationInfo appInfo = LocationServiceProviderImpl.this.context.getPackageManager()
                                    .getApplicationInfo(LocationServiceProviderImpl.this.context.getPackageName(), PackageManager.GET_META_DATA);
                            // The key for the static map service is read from the manifest
                            // meta-data entry "TencentMapSDK".
                            String TencentMapSDK = appInfo.metaData.getString("TencentMapSDK");
                            // The image URL centres on the fix at zoom 12 and size 600*400, with a
                            // large red marker on the same point.
                            imagePath = String.format("http://apis.map.qq.com/ws/staticmap/v2/?center=%s,%s&zoom=12&size=600*400&maptype=roadmap&markers=size:large|color:red|%s,%s&key=%s", place.getLatitude(), place.getLongitude(), place.getLatitude(), place.getLongitude(), TencentMapSDK);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // The download blocks on a Glide future, so it runs in doInBackground, and
                        // the callback is invoked from onPostExecute.
                        AsyncTask<String, Void, String> downloader = new AsyncTask<String, Void, String>() {
                            @Override
                            protected String doInBackground(String... params) {
                                String path = downloadCover(params);
                                return path;
                            }

                            @Override
                            protected void onPostExecute(String s) {
                                onDownloadResult(s);
                            }

                            protected String downloadCover(String... params) {
                                String filePath = null;

                                // downloadOnly(600, 400) returns a future, and get blocks this
                                // background thread until the file is cached or the load fails.
                                FutureTarget<File> future = Glide.with(LocationServiceProviderImpl.this.context)
                                        .load(params[0])
                                        .downloadOnly(600, 400);
                                try {
                                    File cacheFile = future.get();
                                    filePath = cacheFile.getPath();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                } finally {
                                    // fall back to the bundled pin image whenever the download gave no file
                                    if (TextUtils.isEmpty(filePath)) {
                                        // The placeholder uses a fixed file name, so it is decoded
                                        // and written once and then reused by later calls.
                                        String cacheDir = LocationServiceProviderImpl.this.context.getCacheDir().getPath();
                                        String fileName = "Location_Cover";
                                        File file = new File(cacheDir, fileName + ".png");
                                        if (!file.exists()) {
                                            Bitmap placeHolderBMP = BitmapFactory.decodeResource(LocationServiceProviderImpl.this.context.getResources(), R.drawable.location_pin_2);
                                            ImageUtil.saveAsPNG(placeHolderBMP, file, 100);
                                        }
                                        filePath = file.getPath();
                                    }
                                    return filePath;
                                }
                            }

                            protected void onDownloadResult(String result) {
                                // The image path is stored as the place's original path before the
                                // caller is notified.
                                place.setOriginalPath(result);
                                apiCallback.onCompleted(place);
                            }
                        };
                        downloader.execute(imagePath);
                    }
                } else {
                    if (apiCallback != null) {
                        apiCallback.onError(error, reason);
                    }
                }
                // Here this is the anonymous listener, so updates stop after the first callback
                // whatever its outcome, including when apiCallback is null.
                stopLocation(this);
            }

            @Override
            public void onStatusUpdate(String s, int i, String s1) {

            }
        });
    }

    /**
     * Every update hands the presenter the same shared place, together with the current
     * pendingGeocode value; isUpdateUI is passed through unchanged.
     */
    private void updatePlace(boolean isUpdateUI) {
        if (presenter != null) {
            presenter.setPlace(place, isUpdateUI, pendingGeocode);
        }
    }

}
