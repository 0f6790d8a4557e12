/*
 * Builds the launch intent for searching one conversation and, on first creation only, attaches
 * the search fragment to the content area, passing the intent's extras on as its arguments.
 */
package com.belrazo.binder.ui.search.binder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.vo.BinderObjectVO;

import org.parceler.Parcels;

/**
 * The search of one conversation (a conversation's search button): hosts BinderSearchFragment on the binder given.
 */
public class BinderSearchActivity extends com.belrazo.binder.ui.base.MXActivity {

    public static Intent getStartIntent(Context context, BinderObject binder) {
        Intent intent = new Intent(context, BinderSearchActivity.class);
        // The binder travels as a parcelled copy under "entity", the key the search fragments
        // unwrap.
        intent.putExtra("entity", Parcels.wrap(new BinderObjectVO().copyFrom(binder)));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager has already restored the fragment, so adding it
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            BinderSearchFragment fragment = new BinderSearchFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
