/*
 * Shows a searchable list of countries and returns the chosen country's name and telephone calling
 * code to the caller. When the view is created, it builds one region-only Locale for each ISO
 * country code that libphonenumber maps to a non-zero calling code. The list is sorted by
 * localized country name and shown through LocaleAdapter. Typing in the search field narrows the
 * rows by a case-insensitive substring match on the country name. Tapping a row ends the adaptive
 * UI with RESULT_OK and an Intent holding the name and, when known, the code; the bar's Close
 * button ends it without data.
 */
package com.belrazo.binder.ui.call.uc.dialpad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.belrazo.util.Log;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SelectCountryFragment extends MXFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SimpleBarConfigurationFactory {
    public static final String EXTRA_COUNTRY_CODE = "country_code";
    public static final String EXTRA_COUNTRY_NAME = "country_name";
    /**
     * Compares collation keys from the default-locale Collator, so countries sort by that locale's
     * alphabet rules rather than by raw character values; a fresh key is built for each
     * comparison.
     */
    private Comparator<Locale> mLocaleComparator = new Comparator<Locale>() {
        private Collator mCollator = Collator.getInstance();

        @Override
        public int compare(Locale lhs, Locale rhs) {
            CollationKey key1 = mCollator.getCollationKey(lhs.getDisplayCountry());
            CollationKey key2 = mCollator.getCollationKey(rhs.getDisplayCountry());
            return key1.compareTo(key2);
        }
    };
    private ListView mListView;
    private ClearableEditText mSearchView;
    private LocaleAdapter mAdapter;
    private static final String TAG = SelectCountryFragment.class.getSimpleName();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stores the view in the inherited mRootView field as well as returning it.
        mRootView = inflater.inflate(R.layout.fragment_select_country, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSearchView = (ClearableEditText) view.findViewById(R.id.search_query);
        // Every text change reruns the filter; an empty string matches every country, which
        // restores the full list.
        mSearchView.setOnEventListener(new ClearableEditText.OnEventListener() {
            @Override
            public void onTextCleared() {

            }

            @Override
            public void onTextChanged(String newText) {
                filterCountries(newText);
            }
        });

        mListView = (ListView) view.findViewById(android.R.id.list);
        mListView.setOnItemClickListener(this);

        // Adding and sorting before setAdapter means the first draw is already sorted; the filter
        // later copies this sorted list as its full snapshot.
        mAdapter = new LocaleAdapter(getContext());
        mAdapter.addAll(getCountryLocales());
        mAdapter.sort(mLocaleComparator);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            // Reads the item from the list view's own adapter, so position indexes the rows
            // currently shown after filtering.
            Object o = parent.getAdapter().getItem(position);
            if (o instanceof Locale) {
                Intent data = new Intent();
                data.putExtra(EXTRA_COUNTRY_NAME, ((Locale) o).getDisplayCountry());
                // For example, the Locale for "FR" yields 33, so the extra is "33". A region
                // libphonenumber does not know yields 0, and then the code extra is left out.
                int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(((Locale) o).getCountry());
                if (code != 0) {
                    data.putExtra(EXTRA_COUNTRY_CODE, String.valueOf(code));
                }
                UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_OK, data);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.UC_Select_Country);
                actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.Close);
            }
        };
    }

    /**
     * A tap on the right text button closes without a result; a tap on text1 ends with RESULT_OK
     * and no data Intent.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (viewId == android.R.id.text1) {
            UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_OK, null);
        }
    }

    /**
     * The codes are the two-letter ISO 3166 country codes. Dropping codes whose calling code is 0
     * keeps a real number in every row's "+%d" label. The empty language makes getDisplayCountry
     * name each country in the default locale.
     */
    private List<Locale> getCountryLocales() {
        List<Locale> list = new ArrayList<>();
        String[] countries = Locale.getISOCountries();
        for (String countryCode : countries) {
            int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryCode);
            if (code != 0) {
                Locale locale = new Locale("", countryCode);
                list.add(locale);
            }
        }
        return list;
    }

    /**
     * Returns early if the list view has not been created yet; otherwise it stores the text in the
     * adapter and asks the adapter to filter again.
     */
    private void filterCountries(String filterString) {
        if (mListView == null) {
            Log.i(TAG, "mListView is destroyed");
            return;
        }

        if (mAdapter != null) {
            mAdapter.setFilterString(filterString.toString());
            mAdapter.filter();
        }
    }

    /**
     * Relies on fields inherited from FilterableArrayAdapter: mObjects (rows shown),
     * mOriginalValues (full snapshot), mLock, mFilter and mFilterString.
     */
    private class LocaleAdapter extends FilterableArrayAdapter<Locale> {

        public LocaleAdapter(Context context) {
            super(context);
        }

        @Override
        protected boolean isMatched(Locale item) {
            return matchesFilter(item);
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            Locale locale = super.getItem(position);
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.bind(locale);
        }

        /**
         * Inflates the platform two-line row layout and keeps its two TextViews in a holder on the
         * view's tag; bindView casts that tag, so each row view must come from here.
         */
        @Override
        protected View newView(Context context, int position, ViewGroup parent, int resource) {
            View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, null);
            ViewHolder holder = new ViewHolder();
            holder.mNameView = (TextView) view.findViewById(android.R.id.text1);
            holder.mCodeView = (TextView) view.findViewById(android.R.id.text2);
            view.setTag(holder);
            return view;
        }

        /**
         * Creates the LocaleFilter once and returns that same instance on later calls.
         */
        @Override
        public Filter getFilter() {
            if (mFilter == null) {
                mFilter = new LocaleFilter();
            }
            return mFilter;
        }

        private class ViewHolder {
            public TextView mNameView;
            public TextView mCodeView;

            public void bind(Locale locale) {
                mNameView.setText(locale.getDisplayCountry());
                // Shows the dialing code with a plus sign, for example "+33" for France.
                mCodeView.setText(String.format("+%d", PhoneNumberUtil.getInstance().getCountryCodeForRegion(locale.getCountry())));
            }
        }

        private class LocaleFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                // Filtering runs off the UI thread. The first run snapshots mObjects into
                // mOriginalValues, and every later run starts from that full snapshot, so deleting
                // characters widens the list again.
                FilterResults results = new FilterResults();

                if (mOriginalValues == null) { //in case original data set is changed,it needs to be synced
                    synchronized (mLock) {
                        mOriginalValues = new ArrayList<>(mObjects);
                    }
                }

                // prefix only decides which branch runs; the matching below reads mFilterString
                // through matchesFilter.
                if (TextUtils.isEmpty(prefix)) {
                    ArrayList<Locale> list;
                    synchronized (mLock) {
                        list = new ArrayList<>(mOriginalValues);
                    }
                    results.values = list;
                    results.count = list.size();
                } else {
                    ArrayList<Locale> values;
                    // Copies the snapshot under the lock so the loop works on a private list while
                    // other threads may change the shared one.
                    synchronized (mLock) {
                        values = new ArrayList<>(mOriginalValues);
                    }

                    int count = values.size();
                    ArrayList<Locale> newValues = new ArrayList<>();

                    for (int i = 0; i < count; i++) {
                        Locale value = values.get(i);
                        if (matchesFilter(value)) {
                            newValues.add(value);
                        }
                    }

                    results.values = newValues;
                    results.count = newValues.size();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread and replaces the shown rows with the filtered list; an
                // empty result triggers notifyDataSetInvalidated instead of notifyDataSetChanged.
                mObjects = (List<Locale>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }

        /**
         * An empty filter matches everything. Otherwise both strings are lowercased with English
         * rules and matched anywhere in the name, so "land" matches "Finland" as well as
         * "Iceland", and a country with an empty display name never matches.
         */
        protected boolean matchesFilter(Locale value) {
            boolean matches = true;
            if (!TextUtils.isEmpty(mFilterString)) {
                matches = false;
                String name = value.getDisplayCountry();
                if (TextUtils.isEmpty(name)) {
                    matches = false;
                } else {
                    String prefix = mFilterString.toString().toLowerCase(Locale.ENGLISH);
                    if (name.toLowerCase(Locale.ENGLISH).indexOf(prefix) != -1) {
                        matches = true;
                    }
                }
            }
            return matches;
        }
    }
}
