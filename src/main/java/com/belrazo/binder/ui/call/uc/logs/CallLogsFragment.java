/*
 * Shows the call log list for CallLogsPresenterImpl and passes taps back to it. The presenter is
 * created in onCreate and released in onDestroy; the view is attached in onViewCreated and
 * detached in onDestroyView, which also resets loaded so a rebuilt view loads again. load() asks
 * the presenter for data (retry) at most once per view, and only when the list exists and the user
 * can see it. That is why both onViewCreated and setUserVisibleHint call it. The presenter's
 * callbacks fill or edit the adapter, and showList sorts the rows and switches between the list
 * and the message.
 */
package com.belrazo.binder.ui.call.uc.logs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk2.meet.model.Call;

import java.util.Comparator;
import java.util.List;

/**
 * The user's call log (CallLogsPresenterImpl): the finished calls, newest first, each with its
 * peer's name and number; a tap calls the peer back. It loads once it is both created and visible
 * (its tab hands on its visibility); a message stands in for an empty log, a user without phone
 * calls, or a phone system not reached (tap to retry).
 */
public class CallLogsFragment extends MXFragment implements CallLogsView, AdapterView.OnItemClickListener {

    public interface OnCallLogsListener {
        void showContactProfile(Bundle bundle);
    }

    private OnCallLogsListener listener;
    private CallLogsPresenter presenter;
    private ArrayAdapter<Call> adapter;
    private ListView listView;
    private TextView messageView;
    /**
     * True once this view has asked for data; it is reset together with the view.
     */
    private boolean loaded;

    public void setOnCallLogsListener(OnCallLogsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new CallLogsPresenterImpl();
        presenter.initialize(null);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_call_logs, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(android.R.id.list);
        messageView = (TextView) view.findViewById(R.id.call_logs_message);
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.retry();
            }
        });
        // Two-line rows: the peer's display name above its SIP user name. The text the
        // ArrayAdapter itself puts in text1 is overwritten.
        adapter = new ArrayAdapter<Call>(getContext(), android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Call call = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(call.getDisplayName());
                ((TextView) row.findViewById(android.R.id.text2)).setText(call.getPeerSipUserName());
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        presenter.onViewCreate(this);
        load();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        load();
    }

    private void load() {
        // listView is null before onViewCreated and after onDestroyView, so a visibility change at
        // those times does nothing. The hint can arrive before the view exists, which is why
        // onViewCreated calls this too.
        if (!loaded && listView != null && getUserVisibleHint()) {
            loaded = true;
            presenter.retry();
        }
    }

    @Override
    public void onDestroyView() {
        presenter.onViewDestroy();
        listView = null;
        // Cleared so that the next view created for this fragment loads afresh.
        loaded = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        presenter.cleanup();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped call goes to the presenter, which answers through navigateToPBXCall or
        // navigateToAudioCall.
        presenter.makeCall(adapter.getItem(position));
    }

    private void showList() {
        adapter.sort(new Comparator<Call>() {
            @Override
            public int compare(Call a, Call b) {
                // The arguments are swapped to give descending order, newest first; creation times
                // 200 and 100 put 200 on top.
                return Long.compare(b.getCreatedTime(), a.getCreatedTime());
            }
        });
        // The message replaces the list only when the adapter is empty. showMessage empties the
        // adapter first, so its text is what shows.
        messageView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void showMessage(int resId) {
        // A message that arrives with no view (before onViewCreated or after onDestroyView) is
        // dropped, because the adapter and the message view belong to the view.
        if (listView != null) {
            adapter.clear();
            messageView.setText(resId);
            showList();
        }
    }

    @Override
    public void showCallLogs(List<Call> logs) {
        adapter.clear();
        adapter.addAll(logs);
        showList();
    }

    @Override
    public void showNoCallLogs() {
        showMessage(R.string.UC_No_Call_Logs);
    }

    @Override
    public void notifyItemsUpdated(List<Call> logs) {
        // Merges rather than replaces: only calls not already listed (found by equals through
        // getPosition) are appended, then showList sorts again. A call that is already present
        // keeps its existing entry.
        for (Call call : logs) {
            if (adapter.getPosition(call) < 0) {
                adapter.add(call);
            }
        }
        showList();
    }

    @Override
    public void notifyItemsAdded(List<Call> logs) {
        // Added calls go through the same merge, so a call already shown is not added again.
        notifyItemsUpdated(logs);
    }

    @Override
    public void notifyItemsRemoved(List<Call> logs) {
        for (Call call : logs) {
            // Removal also matches by equals; calls that are not listed are ignored.
            adapter.remove(call);
        }
        showList();
    }

    @Override
    public void navigateToPBXCall(String peerSipAddress) {
        Bundle args = new Bundle();
        // Uses the same key as the dial pad, so the call screen treats the SIP address like a
        // typed number.
        args.putString("call_peer_number", peerSipAddress);
        Navigator.navigateToCall(getContext(), null, args);
    }

    @Override
    public void navigateToAudioCall(User contact) {
        Bundle args = new Bundle();
        // The cast requires the contact to be a UserImpl, which putParcelable needs as a
        // Parcelable.
        args.putParcelable("call_peer_user", (UserImpl) contact);
        Navigator.navigateToAudioCall(getContext(), null, args);
    }

    @Override
    public void showNoSoftPhone() {
        // Three of these states share the retry text, and a tap on the message asks the presenter
        // to load again.
        showMessage(R.string.UC_Retry_Connect);
    }

    @Override
    public void showNoUCConfiguration() {
        showMessage(R.string.UC_Not_Configured);
    }

    @Override
    public void showWarningMessage() {
        showMessage(R.string.UC_Retry_Connect);
    }

    @Override
    public void showRetry() {
        showMessage(R.string.UC_Retry_Connect);
    }

    @Override
    public void showBlank() {
        showMessage(R.string.UC_Blank);
    }
}
