/*
 * Builds a ListView in code, backed by a ContactsListAdapter, and subscribes a
 * UserContactsInteractor to the SDK's contacts. Each delivery rebuilds the adapter from scratch
 * and keeps only the contacts whose org id equals the signed-in user's. Whether rows can be
 * checked is decided from the invite_type argument. The interactor and the adapter live from
 * onCreateView to onDestroyView; there the interactor is cleaned up and both are dropped, so a
 * delivery that arrives afterwards is ignored.
 */
package com.belrazo.binder.ui.contacts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserContactsInteractor;
import com.belrazo.binder.model.interactor.UserContactsInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.Collection;

/**
 * The organisation's directory, pushed by the contacts list's organisation row with the list's
 * arguments: the user's contacts of the user's own organisation. In invite mode (an invite type) a
 * tapped member is checked or unchecked and announced on the bus as an invitee (102 added, 103
 * removed), as the contacts list announces its rows.
 */
public class BizDirectoryFragment extends com.belrazo.binder.ui.base.MXFragment implements AdapterView.OnItemClickListener {

    private UserContactsInteractor interactor;
    private ContactsListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        listView.setId(android.R.id.list);
        adapter = new ContactsListAdapter(getActivity(), ContactsListAdapter.FilterType.NONE, null);
        adapter.setItemSelectable(isInviteMode());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Read once, when the view is built. A null or empty org id keeps the list empty, because
        // the filter below then rejects every contact.
        final String orgId = MyProfileInteractorImpl.getInstance().getOrgId();
        interactor = new UserContactsInteractorImpl();
        interactor.init(SdkFactory.getBinderSdk(), null);
        interactor.subscribe(new Interactor.Callback<Collection<UserContact>>() {
            @Override
            public void onCompleted(Collection<UserContact> contacts) {
                // The adapter is null once onDestroyView has run, so a late delivery does nothing.
                if (adapter != null) {
                    // Clearing first makes each delivery replace the rows instead of appending
                    // duplicates.
                    adapter.clear();
                    for (UserContact contact : contacts) {
                        // A contact with no org id, or with another org's id, is skipped.
                        if (!TextUtils.isEmpty(orgId) && orgId.equals(contact.getOrgId())) {
                            adapter.add(ContactInfo.wrap(contact));
                        }
                    }
                    adapter.sort();
                    adapter.notifyDataSetChanged();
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
        adapter = null;
    }

    private boolean isInviteMode() {
        // No arguments, or an invite_type of 0, means plain browsing; any other value turns on
        // invite mode.
        return getArguments() != null && getArguments().getInt("invite_type", 0) != 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getAdapter().getItem(position);
        // Outside invite mode a tap does nothing.
        if (item instanceof ContactInfo && isInviteMode()) {
            ContactInfo<?> member = (ContactInfo<?>) item;
            // The checked state lives on the item itself, so it survives rebinds. The event is
            // posted after the flip, so its code matches the new state: a tap on an unchecked
            // member posts 102.
            member.setChecked(!member.isChecked());
            adapter.notifyDataSetChanged();
            BusProvider.getInstance().post(new ActionEvent(member, member.isChecked() ? 102 : 103));
        }
    }
}
