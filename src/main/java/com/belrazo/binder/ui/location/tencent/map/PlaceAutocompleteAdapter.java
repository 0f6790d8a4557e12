/*
 * Supplies place suggestions for typed text by running a Tencent place search from inside an
 * Android Filter. The filter's background performFiltering calls find, which starts the
 * asynchronous search and then blocks on a latch until the success or failure callback counts it
 * down or fifteen seconds pass. publishResults then replaces the adapter's items with what was
 * collected. The region given to setRegion bounds each later search.
 */
package com.belrazo.binder.ui.location.tencent.map;

import android.content.Context;
import android.widget.Filter;

import com.belrazo.binder.ui.location.AbsPlaceAutocompleteAdapter;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.result.SearchResultObject;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The search box's suggestions on the Tencent map: a place search of what is typed in the region (the current city,
 * widened when it has none).
 */
public class PlaceAutocompleteAdapter extends AbsPlaceAutocompleteAdapter {

    /**
     * Starts empty, and setRegion turns null into empty, so the search boundary is built from a
     * non-null string.
     */
    private String region = "";
    private final Context context;

    public PlaceAutocompleteAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
    }

    @Override
    public void setRegion(String region) {
        this.region = region == null ? "" : region;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Null or empty text skips the network call and yields an empty list, so clearing
                // the box empties the suggestions.
                List<PlaceAutocomplete> found = constraint == null || constraint.length() == 0
                        ? new ArrayList<PlaceAutocomplete>() : find(constraint.toString());
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Clearing first makes the list hold only the latest query's results; with no
                // values it stays empty and is still notified.
                clear();
                if (results != null && results.values != null) {
                    addAll((List<PlaceAutocomplete>) results.values);
                }
                notifyDataSetChanged();
            }
        };
    }

    /** Runs on the filter's thread; the search answers on the main thread. */
    private List<PlaceAutocomplete> find(String keyword) {
        final List<PlaceAutocomplete> out = new ArrayList<>();
        // One count, released by whichever callback runs; the list is filled in the callback and
        // read only after the wait.
        final CountDownLatch done = new CountDownLatch(1);
        SearchParam param = new SearchParam().keyword(keyword)
                .boundary(new SearchParam.Region().poi(region).autoExtend(true)).page_index(1).page_size(10);
        new TencentSearch(context).search(param, new HttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, BaseObject object) {
                SearchResultObject result = (SearchResultObject) object;
                if (result != null && result.data != null) {
                    for (SearchResultObject.SearchResultData d : result.data) {
                        // Each result's id, title and coordinates become one suggestion, in the
                        // order the search returns them.
                        out.add(new PlaceAutocomplete(d.id, d.title, d.location.lat, d.location.lng));
                    }
                }
                done.countDown();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure adds nothing but still releases the latch, so the filter gets the
                // empty list without waiting out the timeout.
                done.countDown();
            }
        });
        try {
            // If neither callback arrives within 15 seconds, find returns whatever was collected
            // by then.
            done.await(15, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the filter's thread and returns what was collected
            // so far.
            Thread.currentThread().interrupt();
        }
        return out;
    }
}
