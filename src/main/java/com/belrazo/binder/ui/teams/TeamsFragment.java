/*
 * Builds a bare ListView of teams in code and fills it from a UserTeamsInteractor subscription. In
 * invite mode a tap toggles a team's check state and posts the team on the event bus. Each
 * completed load replaces the adapter's whole content. onDestroyView cleans up the interactor and
 * drops the adapter, and the callback's null check on the adapter makes it ignore results that
 * arrive after that. Load errors show as a short toast.
 */
package com.belrazo.binder.ui.teams;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserTeamsInteractor;
import com.belrazo.binder.ui.contacts.ContactsListAdapter;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.sdk.common.impl.InteractorFactory;

import java.util.Collection;

/**
 * The user's teams, pushed by the contacts list's Teams row with the list's arguments. In invite
 * mode (an invite type) a tapped team is checked or unchecked and announced on the bus as an
 * invitee (102 added, 103 removed), as the contacts list announces its rows.
 */
public class TeamsFragment extends com.belrazo.binder.ui.base.MXFragment implements AdapterView.OnItemClickListener {

    private UserTeamsInteractor interactor;
    private ContactsListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        listView.setId(android.R.id.list);
        adapter = new ContactsListAdapter(getActivity(), ContactsListAdapter.FilterType.TEAM, null);
        // Rows are made selectable only in invite mode, which is the same test onItemClick applies
        // before toggling.
        adapter.setItemSelectable(isInviteMode());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        interactor = InteractorFactory.getInstance().makeUserTeamsInteractor();
        interactor.subscribe(new Interactor.Callback<Collection<UserTeam>>() {
            @Override
            public void onCompleted(Collection<UserTeam> teams) {
                if (adapter != null) {
                    // Each delivery clears the list, refills it and sorts it, so a repeated
                    // delivery does not duplicate rows.
                    adapter.clear();
                    for (UserTeam team : teams) {
                        adapter.add(ContactInfo.wrap(team));
                    }
                    adapter.sort();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // Skipped once the fragment is detached; a null message falls back to "Error "
                // plus the code, for example "Error 5".
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), message != null ? message : "Error " + errorCode,
                            Toast.LENGTH_SHORT).show();
                }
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
        // Invite mode needs arguments with a nonzero invite_type, and a missing bundle or key
        // counts as 0, which means plain browsing.
        return getArguments() != null && getArguments().getInt("invite_type", 0) != 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is looked up through the parent's adapter by its position.
        Object item = parent.getAdapter().getItem(position);
        if (item instanceof ContactInfo && isInviteMode()) {
            ContactInfo<?> team = (ContactInfo<?>) item;
            // The check state is stored on the ContactInfo row itself, and the event code follows
            // the new state: a team that was unchecked becomes checked and posts 102, and a second
            // tap posts 103.
            team.setChecked(!team.isChecked());
            adapter.notifyDataSetChanged();
            BusProvider.getInstance().post(new ActionEvent(team, team.isChecked() ? 102 : 103));
        }
    }
}
