/*
 * Shows and edits one team as the passive view of a TeamProfilePresenter. Button taps and member
 * choices go to the presenter, which answers through the TeamProfileView methods with member
 * lists, results and errors. The arguments bundle holds the shared state: read_only and
 * is_team_owner are read again each time they are needed. notifyItemsUpdated rewrites
 * is_team_owner when the user's own row changes and then re-applies the owner-only controls. The
 * presenter is created and initialized in onCreate, attached in onCreateView, told of each resume,
 * detached in onDestroyView and cleaned up in onDestroy, so it lasts across a recreated view.
 */
package com.belrazo.binder.ui.teams.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.alritro.rmad.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.vo.EntityVO;

import org.parceler.Parcels;

import java.util.List;

/**
 * A team's profile, opened by its callers with the team ("vo"), and either "read_only" (a team that
 * is a member of a conversation) or "is_team_owner" and "team_name" (the contacts list): the name
 * and the members; the owner renames the team, removes a member or makes one the owner, and
 * deletes the team once it is empty; a member leaves it.
 */
public class TeamProfileFragment extends com.belrazo.binder.ui.base.MXFragment implements TeamProfileView,
        View.OnClickListener, AdapterView.OnItemClickListener {

    private TeamProfilePresenter presenter;
    private EditText nameView;
    private ArrayAdapter<TeamMember> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The team arrives wrapped by Parceler under "vo", and the arguments bundle must exist
        // because it is read without a null check.
        EntityVO vo = Parcels.unwrap(getArguments().getParcelable("vo"));
        presenter = new TeamProfilePresenterImpl();
        presenter.initialize(vo);
    }

    private boolean isReadOnly() {
        // A missing key reads as false, so a profile opened without read_only is editable when the
        // user owns the team.
        return getArguments().getBoolean("read_only");
    }

    private boolean isOwner() {
        return getArguments().getBoolean("is_team_owner");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_team_profile, container, false);
        nameView = (EditText) root.findViewById(R.id.et_team_name);
        nameView.setText(getArguments().getString("team_name"));
        // Renaming needs both editable mode and ownership: with read_only true and is_team_owner
        // true, the field stays disabled and the rename button is hidden.
        nameView.setEnabled(!isReadOnly() && isOwner());
        View rename = root.findViewById(R.id.btn_rename_team);
        rename.setVisibility(!isReadOnly() && isOwner() ? View.VISIBLE : View.GONE);
        rename.setOnClickListener(this);
        android.widget.Button leave = (android.widget.Button) root.findViewById(R.id.btn_leave_team);
        // One button either deletes or leaves depending on ownership, and onClick makes the same
        // split when it is tapped.
        leave.setVisibility(isReadOnly() ? View.GONE : View.VISIBLE);
        leave.setText(isOwner() ? R.string.team_profile_delete_team : R.string.team_profile_leave);
        leave.setOnClickListener(this);
        // The owner's row shows the name inside the team_profile_owner label, and every other row
        // shows the plain name.
        adapter = new ArrayAdapter<TeamMember>(getActivity(), android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // simple_list_item_1 inflates a single TextView, which is why the row can be cast
                // and its text replaced.
                View row = super.getView(position, convertView, parent);
                TeamMember member = getItem(position);
                ((android.widget.TextView) row).setText(member.isOwner()
                        ? getString(R.string.team_profile_owner, member.getName()) : member.getName());
                return row;
            }
        };
        ListView list = (ListView) root.findViewById(android.R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // Attached only after the adapter exists, because the presenter's list callbacks write
        // into it.
        presenter.onViewCreate(this);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onViewResume();
    }

    @Override
    public void onDestroyView() {
        presenter.onViewDestroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        presenter.cleanup();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_rename_team) {
            // The name is trimmed but not checked for emptiness here.
            presenter.changeTeamName(nameView.getText().toString().trim());
        } else if (isOwner()) {
            // the owner leaves by deleting the team, once it is empty
            presenter.deleteTeam();
        } else {
            // A member who is not the owner leaves the team, and onLeaveTeamSuccess then finishes
            // the activity.
            presenter.leaveTeam();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final TeamMember member = adapter.getItem(position);
        // Only an owner in editable mode can act on rows, and never on the owner's own row, so
        // that row offers no remove or set-as-owner choice.
        if (isReadOnly() || !isOwner() || member.isOwner()) {
            return;
        }
        new AlertDialog.Builder(getActivity()).setTitle(member.getName())
                .setItems(new CharSequence[]{getString(R.string.team_profile_set_owner),
                        getString(R.string.team_profile_remove)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The index follows the item array: 0 is set-as-owner and 1 is remove.
                        if (which == 0) {
                            presenter.setAsTeamOwner(member);
                        } else {
                            presenter.removeMember(member);
                        }
                    }
                }).show();
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showError(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    private void failed(int errorCode) {
        // The error code is formatted into the team_profile_failed string and shown as a toast.
        showError(getString(R.string.team_profile_failed, errorCode));
    }

    @Override
    public void updateActionBar(UserTeam team) {
        getActivity().setTitle(team.getName());
    }

    @Override
    public void setListItems(List<TeamMember> items) {
        // Replaces the whole list; ArrayAdapter redraws the list by itself after clear and addAll.
        adapter.clear();
        adapter.addAll(items);
    }

    @Override
    public void notifyItemsAdded(List<TeamMember> items) {
        adapter.addAll(items);
    }

    @Override
    public void notifyItemsUpdated(List<TeamMember> items) {
        // Updated members are redrawn from the objects the adapter already holds, and no rows are
        // replaced.
        adapter.notifyDataSetChanged();
        for (TeamMember member : items) {
            // the user's own row tells whether the ownership was handed on
            if (SdkFactory.getBinderSdk().getUserId().equals(member.getUserId())) {
                // Writing the role back into the arguments makes isOwner() and every later check
                // see it. For example, after ownership is handed on, the user's own row comes back
                // with isOwner false: the name field locks, the rename button hides and the button
                // reads Leave.
                getArguments().putBoolean("is_team_owner", member.isOwner());
                nameView.setEnabled(!isReadOnly() && isOwner());
                getView().findViewById(R.id.btn_rename_team)
                        .setVisibility(!isReadOnly() && isOwner() ? View.VISIBLE : View.GONE);
                ((android.widget.Button) getView().findViewById(R.id.btn_leave_team))
                        .setText(isOwner() ? R.string.team_profile_delete_team : R.string.team_profile_leave);
            }
        }
    }

    @Override
    public void notifyItemsDeleted(List<TeamMember> items) {
        for (TeamMember member : items) {
            // ArrayAdapter.remove finds rows with equals, so a deleted member is removed only if
            // it compares equal to a row being shown.
            adapter.remove(member);
        }
    }

    @Override
    public void onChangeTeamNameSuccess(UserTeam team) {
        getActivity().setTitle(team.getName());
    }

    @Override
    public void onChangeTeamNameFailed(int errorCode) {
        failed(errorCode);
    }

    @Override
    public void showTeamNotEmptyError() {
        showError(getString(R.string.team_profile_not_empty));
    }

    @Override
    public void showDeleteTeamConfirm(UserTeam team) {
        new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.team_profile_delete, team.getName()))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.deleteTeamConfirmed();
                    }
                }).show();
    }

    @Override
    public void onDeleteTeamSuccess() {
        // A successful delete ends the hosting activity, the same as a successful leave.
        getActivity().finish();
    }

    @Override
    public void onDeleteTeamFailed(int errorCode) {
        failed(errorCode);
    }

    @Override
    public void onLeaveTeamSuccess() {
        getActivity().finish();
    }

    @Override
    public void onLeaveTeamFailed(int errorCode) {
        failed(errorCode);
    }

    @Override
    public void navigateToMeet(UserObject obj) {
        // the screen offers no meet (nothing calls the presenter's startMeet)
    }
}
