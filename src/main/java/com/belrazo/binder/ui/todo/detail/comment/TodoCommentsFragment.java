/*
 * Shows a to-do's activity feed with a box for writing comments and a long-press menu for editing
 * or deleting your own recent comments. onCreate builds the mention adapter and the presenter
 * before any view exists. onViewCreated wires the list, the send button and the input field, then
 * hands itself to the presenter. The presenter calls back through showActivities and
 * setMentionedMemberList. Sends, edits and deletes go to the presenter rather than changing the
 * list here, and onDestroy releases the presenter.
 */
package com.belrazo.binder.ui.todo.detail.comment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.todo.detail.TodoDetailSubFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the view for the presenter, as the long-click listener the activities adapter
 * receives, and as the action bar's configuration source and click handler.
 */
public class TodoCommentsFragment extends TodoDetailSubFragment<TodoCommentsPresenter>
        implements View.OnClickListener, View.OnLongClickListener, SimpleBarConfigurationFactory, TodoCommentsView {
    private static final String logTag = TodoCommentsFragment.class.getSimpleName();

    /**
     * Boolean argument key; when true, the comment field takes focus and the soft keyboard opens
     * once the activity is created.
     */
    public final static String ARG_OPEN_KEYBOARD = "openKeyboard";

    private MentionedPeopleAdapter mentionedPeopleAdapter;
    private View sendCommentLayout;
    private EmojiconAutoMentionedTextView commentEditText;
    private ListView listView;
    private TodoActivitiesAdapter activitiesAdapter;

    @Override
    public void onCreate(Bundle saveInstance) {
        Log.d(logTag, "onCreate");
        super.onCreate(saveInstance);

        // Created here, ahead of onViewCreated, so the adapter already exists when the presenter
        // pushes the member list during its onViewCreate.
        mentionedPeopleAdapter = new MentionedPeopleAdapter(getActivity(), new ArrayList<>());
        mPresenter = new TodoCommentsPresenterImpl();
        // The presenter is bound to the inherited to-do before the view exists; cleanup in
        // onDestroy is the matching release.
        mPresenter.initialize(mBinderTodo);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private boolean shouldOpenKeyboard() {
        // Missing arguments or a missing key both count as false.
        return getArguments() != null ? getArguments().getBoolean(ARG_OPEN_KEYBOARD, false) : false;
    }

    @Override
    public void onDestroy() {
        Log.d(logTag, "onDestroy");
        mPresenter.cleanup();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_task_comments, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(logTag, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setDivider(null);
        // The adapter starts with an empty list; the presenter fills it later through
        // showActivities.
        List<BinderFeed> comments = null;
        if (mBinderTodo != null) {
        }
        if (comments == null) {
            comments = new ArrayList<>();
        }
        activitiesAdapter = new TodoActivitiesAdapter(comments, getActivity(), this);
        // set back adapter to listView.
        listView.setAdapter(activitiesAdapter);

        final ImageView btnSend = (ImageView) view.findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });

        commentEditText = (EmojiconAutoMentionedTextView) view.findViewById(R.id.edt_send_comment);
        commentEditText.setAdapter(mentionedPeopleAdapter);
        commentEditText
                .setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {

                    @Override
                    public void onPerformFiltering(CharSequence text) {
                        if (mentionedPeopleAdapter != null) {
                            mentionedPeopleAdapter.setFilterString(text.toString());
                        }
                    }
                });

        // Register Text Changed Listener for sending box
        commentEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // If send edittext box value has been changed, reset the send
                // button too
                if (btnSend != null) {
                    // The send button is shown only while the field holds text; for example,
                    // clearing the field after a send hides it again.
                    btnSend.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        sendCommentLayout = view.findViewById(R.id.layout_send_comment);
        // The whole input area is hidden when the inherited mCanWrite flag is false, so read-only
        // users get only the feed.
        sendCommentLayout.setVisibility(mCanWrite ? View.VISIBLE : View.GONE);
        // Called last because the presenter calls back into showActivities and
        // setMentionedMemberList, which need the adapters created above.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (shouldOpenKeyboard()) {
            // Runs after onViewCreated, so commentEditText is already bound here.
            commentEditText.requestFocus();
            AndroidUtils.showSoftKeyboard(getActivity());
        }
    }

    @Override
    public void onResume() {
        Log.d(logTag, "onResume");
        super.onResume();
        // Rotation stays locked only while the fragment is resumed; onPause releases it.
        AndroidUtils.lockScreenRotation(true, getActivity());
    }


    @Override
    public void onPause() {
        super.onPause();
        AndroidUtils.lockScreenRotation(false, getActivity());
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.Close);
                actionbar.setTitle(R.string.Activities);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Matches the right text button, which getBarConfiguration labels Close.
        if (id == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }

    }

    /**
     * Call when sending comments
     */
    private void sendComment() {
        if (commentEditText != null) {
            String comment = commentEditText.getText().toString();
            // Blank text and a missing to-do are both ignored, so nothing is sent and the field
            // keeps its contents.
            if (!comment.isEmpty() && mBinderTodo != null) {
                mPresenter.createComment(comment);
                // The field is cleared right after the request; the new comment appears only once
                // the presenter's activity feed reports it.
                commentEditText.setText("");
                UIDevice.hideSoftKeyboard(commentEditText.getContext(), commentEditText);
            }
        }
    }

    @Override
    public void showActivities(List<BinderFeed> feeds) {
        activitiesAdapter.resetWith(feeds);
    }

    @Override
    public void setMentionedMemberList(List<BinderMember> members) {
        if (mentionedPeopleAdapter != null) {
            // Per-add refreshes are switched off so that the list redraws once, at the
            // notifyDataSetChanged call at the end.
            mentionedPeopleAdapter.setNotifyOnChange(false);
            mentionedPeopleAdapter.clear();
            if (members != null) {
                for (Iterator<BinderMember> it = members.iterator(); it.hasNext(); ) {
                    BinderMember user = it.next();
                    if (user == null) {
                        // Null entries are removed from the caller's own list, not only skipped.
                        it.remove();
                        continue;
                    }
                    // A team is added as its own entry, followed by each of its members except the
                    // current user. For example, a team with members A and you adds the team and
                    // then A.
                    if (user.isTeam()) {
                        mentionedPeopleAdapter.add(user);
                        final UserTeam team = user.getTeam();
                        if (team != null) {
                            final List<TeamMember> teamMembers = team.getMembers();
                            if (teamMembers != null) {
                                for (Iterator<TeamMember> it2 = teamMembers.iterator(); it2.hasNext(); ) {
                                    TeamMember t = it2.next();
                                    if (t != null && !t.isMyself()) {
                                        mentionedPeopleAdapter.add(t);
                                    }
                                }
                            }
                        }
                    } else {
                        // Do not add myself to the mentioned member list
                        if (!user.isMyself()) {
                            mentionedPeopleAdapter.add(user);
                        }
                    }
                }
            }
            mentionedPeopleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Editable means the current user wrote the comment and it is at most 30 minutes (1,800,000
     * ms) old. For example, a comment created 20 minutes ago gives 1,200,000 ms, which is within
     * the limit, so it is editable.
     */
    private boolean isCommentEditable(BinderComment comment) {
        boolean ret = false;
        if (comment != null) {
            boolean isMyComment = TextUtils.equals(comment.getCommenter().getUserId(),
                    SdkFactory.getBinderSdk().getUserId());
            long currTime = System.currentTimeMillis();
            if (isMyComment && (currTime - comment.getCreatedTime()) <= 30 * 60 * 1000) { // 30mins
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public boolean onLongClick(View v) {
        PopupMenu popupMenu = new PopupMenu(getContext(), v);
        // The long-pressed view's tag is expected to hold the BinderComment it displays.
        final BinderComment binderComment = (BinderComment) v.getTag();

        if (isCommentEditable(binderComment)) {
            // Item id 1 is Edit and id 2 is Delete; the click handler below switches on these same
            // numbers.
            popupMenu.getMenu().add(Menu.NONE, 1, 0, R.string.Edit);
        }
        if (isCommentEditable(binderComment)) {
            popupMenu.getMenu().add(Menu.NONE, 2, 0, R.string.Delete);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
                    builder.setTitle(R.string.Edit);

                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View view = inflater.inflate(R.layout.dialog_with_edit, null);
                    final EditText etComment = (EditText) view.findViewById(R.id.editText);
                    // The dialog opens pre-filled with the current comment text.
                    etComment.setText(binderComment.getText());

                    builder.setView(view);
                    builder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            UIDevice.hideSoftKeyboard(getActivity(), etComment);
                            final String name = etComment.getText().toString();
                            if (mPresenter != null) {
                                mPresenter.updateComment(binderComment, name);
                            }
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            UIDevice.hideSoftKeyboard(getActivity(), etComment);
                        }
                    });
                    final Dialog dlg = builder.create();
                    // Asks for the soft keyboard to be visible when the dialog opens, so the user
                    // can type straight away.
                    dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                    dlg.show();

                } else if (item.getItemId() == 2) {
                    if (mPresenter != null) {
                        mPresenter.deleteComment(binderComment);
                    }
                }

                // Every menu click counts as handled, including the Edit choice, which completes
                // later in the dialog.
                return true;
            }
        });

        popupMenu.show();
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
