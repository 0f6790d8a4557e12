/*
 * Shows a ListView of display names for the members of the BinderObject built from the "binder_id"
 * argument. The member list is kept in a field, so a tap's position maps to the same member. A tap
 * posts an ActionEvent carrying that member with code 163 on the shared bus, then closes the
 * screen. A click on btn_left_text, when routed to onClick, closes the screen without posting.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * The signer picker of a document to sign: the members of the conversation ("binder_id"); the one
 * tapped becomes the signer of the fields placed next (event 163 to the pager's presenter).
 */
public class ChooseSignerListFragment extends MXFragment implements View.OnClickListener,
        SimpleBarConfigurationFactory {

    /**
     * Holds the members in the same order as the names given to the adapter, so
     * members.get(position) is the tapped row's member.
     */
    private List<BinderMember> members;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs the "binder_id" argument; with no arguments bundle, getArguments returns null and
        // this line fails.
        BinderObject binder = new BinderObject(getArguments().getString("binder_id"));
        members = binder.getMembers();
        List<String> names = new ArrayList<>();
        for (BinderMember member : members) {
            names.add(UserNameUtil.getDisplayName(member));
        }
        ListView listView = new ListView(getContext());
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Posted before the screen is closed, so subscribers get the choice even as the
                // screen goes away.
                BusProvider.getInstance().post(new ActionEvent(members.get(position), 163));
                UIDevice.destroyAdaptiveUI(getActivity());
            }
        });
        return listView;
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Select_Signer);
                actionBar.showLeftButtonAsNormal(R.string.Cancel);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Only the left text button closes the screen; any other click is ignored.
        if (v.getId() == R.id.btn_left_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }
}
