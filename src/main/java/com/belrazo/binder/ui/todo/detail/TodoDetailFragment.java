package com.belrazo.binder.ui.todo.detail;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.file.SelectFilesFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.todo.detail.comment.TodoCommentsFragment;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.chat.controller.TodoController;

import java.util.Calendar;
import java.util.List;

/**
 * One to-do: its title, note, assignee, due date and reminder, whether it is done (a tap marks it
 * done or not done); More offers its rename, due date and reminder (a date and a time picked),
 * flag, attachment, copy and move to another binder (the binder chooser, action 110) and deletion;
 * its attachments (each with Remove), its latest activity and how many there are, and below, its
 * comments (TodoCommentsFragment). Close tells the listener. The view of
 * TodoDetailPresenterImpl, which loads the to-do of the arguments (those of TodoDetailActivity:
 * binder_id, todo_id, todo_object_id) or the one a list opens (bus event 108 with the
 * "arg_start_from_tag" of the arguments).
 */
public class TodoDetailFragment extends MXFragment implements TodoDetailView {

    public interface OnOpenTodoListener {
        void openTodo(BinderTodo todo);
    }

    /**
     * Told when entry starts, right after the presenter is attached in onViewCreated, and again
     * when the screen closes.
     */
    public interface OnAnimationActionCallback {
        void onEnterAnimationStarted();

        void onExitAnimationEnded();
    }

    /**
     * Optional; it is told on close after the animation callback.
     */
    private TodoController.TodoDetailActionListener actionListener;
    private OnAnimationActionCallback animationCallback;
    private TodoDetailPresenter presenter;
    private BinderTodo todo;
    private TextView titleView;
    private TextView noteView;
    private TextView assigneeView;
    private CheckBox completedView;
    private TextView dueView;
    private LinearLayout referencesView;
    private TextView activitiesView;

    public void setTodoDetailActionListener(TodoController.TodoDetailActionListener listener) {
        this.actionListener = listener;
    }

    public void setOnAnimationActionCallback(OnAnimationActionCallback callback) {
        this.animationCallback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new TodoDetailPresenterImpl();
        Bundle args = getArguments();
        // The tag is passed to the presenter only when the key is present.
        if (args != null && args.containsKey("arg_start_from_tag")) {
            presenter.setStartFromTag(args.getInt("arg_start_from_tag"));
        }
        if (args != null && args.getString("todo_id") != null) {
            // This is a stub holding only the ids; the name, dates and everything else come when
            // the presenter calls showTodoDetails.
            todo = new BinderTodo();
            todo.setId(args.getString("todo_id"));
            todo.setObjectId(args.getString("todo_object_id"));
        }
        presenter.initialize(todo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(getActivity());
        noteView = new TextView(getActivity());
        assigneeView = new TextView(getActivity());
        completedView = new CheckBox(getActivity());
        completedView.setText(R.string.Completed);
        dueView = new TextView(getActivity());
        referencesView = new LinearLayout(getActivity());
        referencesView.setOrientation(LinearLayout.VERTICAL);
        activitiesView = new TextView(getActivity());
        final Button more = new Button(getActivity());
        more.setText(R.string.More);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMore(more);
            }
        });
        Button close = new Button(getActivity());
        close.setText(R.string.Close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        FrameLayout comments = new FrameLayout(getActivity());
        comments.setId(R.id.todo_comments);
        root.addView(titleView);
        root.addView(noteView);
        root.addView(assigneeView);
        root.addView(dueView);
        LinearLayout actions = new LinearLayout(getActivity());
        actions.addView(completedView);
        actions.addView(more);
        actions.addView(close);
        root.addView(actions);
        root.addView(referencesView);
        root.addView(activitiesView);
        // Zero height with weight 1 gives the comments frame all the height the rows above leave
        // free.
        root.addView(comments, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        mRootView = root;
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are filled before the check box listener is set, so the setChecked inside
        // showTodo cannot report a change here.
        showTodo();
        completedView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (todo != null && isChecked != todo.isCompleted()) {
                    presenter.completeTodo(isChecked);
                }
            }
        });
        // Attached after the views and the listener are ready, so the presenter's first callbacks
        // find them in place.
        presenter.onViewCreate(this);
        if (animationCallback != null) {
            animationCallback.onEnterAnimationStarted();
        }
    }

    private void showTodo() {
        // Guards calls made before onCreateView has built the views, or made without a to-do.
        if (titleView == null || todo == null) {
            return;
        }
        titleView.setText(todo.getName());
        noteView.setText(todo.getNote());
        BinderMember assignee = todo.getAssignee();
        assigneeView.setText(assignee == null ? null : assignee.getName());
        completedView.setChecked(todo.isCompleted());
        // A time of zero means unset. With only a reminder set, only the reminder line shows; with
        // both set there are two lines; with neither, the view is hidden.
        String due = todo.getDueDate() == 0 ? "" : getString(R.string.todo_due_date) + " " + formatTime(todo.getDueDate());
        if (todo.getReminderTime() != 0) {
            due += (due.isEmpty() ? "" : "\n") + getString(R.string.todo_remind_me) + " " + formatTime(todo.getReminderTime());
        }
        dueView.setText(due);
        // Empty texts hide their views, so no blank rows are left.
        noteView.setVisibility(TextUtils.isEmpty(noteView.getText()) ? View.GONE : View.VISIBLE);
        assigneeView.setVisibility(TextUtils.isEmpty(assigneeView.getText()) ? View.GONE : View.VISIBLE);
        dueView.setVisibility(due.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private String formatTime(long time) {
        // Shows the date with the year plus the time, formatted for the context's locale and clock
        // setting.
        return DateUtils.formatDateTime(getActivity(), time,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
    }

    /** The to-do's operations, each through the presenter. */
    private void showMore(View anchor) {
        // With no to-do there is nothing to act on, so no menu opens.
        if (todo == null) {
            return;
        }
        PopupMenu popupMenu = new PopupMenu(getActivity(), anchor);
        Menu menu = popupMenu.getMenu();
        // Item ids 1 to 8 are the cases of the switch below, and the menu keeps the order in which
        // items are added.
        menu.add(Menu.NONE, 1, 0, R.string.Rename);
        menu.add(Menu.NONE, 2, 0, R.string.todo_due_date);
        menu.add(Menu.NONE, 3, 0, R.string.todo_remind_me);
        // The flag item is checkable and shown checked when the to-do is marked.
        menu.add(Menu.NONE, 4, 0, R.string.todo_flag).setCheckable(true).setChecked(todo.isMarked());
        menu.add(Menu.NONE, 5, 0, R.string.todo_add_attachment);
        menu.add(Menu.NONE, 6, 0, R.string.Copy_to);
        menu.add(Menu.NONE, 7, 0, R.string.Move_to);
        menu.add(Menu.NONE, 8, 0, R.string.Delete);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 1:
                        rename();
                        break;
                    case 2:
                    case 3:
                        // Ids 2 and 3 share the picker, and id 3 means the reminder.
                        pickTime(item.getItemId() == 3);
                        break;
                    case 4:
                        // Sends the opposite of the flag as read from the to-do at click time.
                        presenter.flagTodo(!todo.isMarked());
                        break;
                    case 5:
                        // The file chooser gets the to-do's binder id, action 113 and this
                        // screen's start tag.
                        Bundle args = new Bundle();
                        args.putString("binder_id", todo.getBinderId());
                        args.putInt("action_id", 113);
                        args.putInt("arg_start_from_tag", startFromTag());
                        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                                SelectFilesFragment.class.getName(), args, "select_files_fragment");
                        break;
                    case 6:
                    case 7:
                        // Id 7 passes true for a move, and id 6 passes false for a copy.
                        presenter.onCopyOrMove(item.getItemId() == 7);
                        break;
                    case 8:
                        presenter.onDeleteClick();
                        break;
                    default:
                        break;
                }
                // Every click counts as handled, including unknown ids.
                return true;
            }
        });
        popupMenu.show();
    }

    private int startFromTag() {
        // Falls back to 2 when there are no arguments or the key is missing.
        return getArguments() == null ? 2 : getArguments().getInt("arg_start_from_tag", 2);
    }

    private void rename() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
        final EditText name = (EditText) view.findViewById(R.id.editText);
        name.setText(todo.getName());
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.Rename)
                .setView(view)
                .setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = name.getText().toString().trim();
                        // A blank name is dropped, so the to-do keeps its old name.
                        if (!text.isEmpty()) {
                            presenter.updateName(text);
                        }
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .show();
    }

    /** A date, then a time, for the due date or the reminder (to the minute). */
    private void pickTime(final boolean reminder) {
        // Starts from the stored time when one is set; when it is unset (0), it starts from now.
        final Calendar at = Calendar.getInstance();
        long current = reminder ? todo.getReminderTime() : todo.getDueDate();
        if (current != 0) {
            at.setTimeInMillis(current);
        }
        // Seconds and milliseconds are cleared because only the date and the hour and minute are
        // picked later. For example, with no stored time at 09:07:42 and 10:15 picked, the saved
        // value is 10:15:00.000 rather than 10:15:42.
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Both the picker and Calendar count months from zero, so the month passes
                // straight through.
                at.set(year, month, dayOfMonth);
                // The time dialog opens only after a date is set, and closing either dialog
                // without setting a value saves nothing.
                new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        at.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        at.set(Calendar.MINUTE, minute);
                        if (reminder) {
                            presenter.setRemindMe(at.getTimeInMillis());
                        } else {
                            presenter.setDueDate(at.getTimeInMillis());
                        }
                    }
                }, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), true).show();
            }
        }, at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void close() {
        // Both receivers are optional; the animation callback is told first, then the action
        // listener.
        if (animationCallback != null) {
            animationCallback.onExitAnimationEnded();
        }
        if (actionListener != null) {
            actionListener.onClose();
        }
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached before the base class tears down the view.
        presenter.onViewDestroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        presenter.cleanup();
        super.onDestroy();
    }

    @Override
    public void showTodoDetails(BinderTodo todo) {
        // The loaded to-do replaces the stub, so later menu actions use its binder id, flag and
        // times.
        this.todo = todo;
        showTodo();
        Fragment shown = getChildFragmentManager().findFragmentById(R.id.todo_comments);
        if (shown == null || !todo.getId().equals(shown.getArguments().getString("todo_id"))) {
            // Copies this fragment's arguments, including the start tag, and sets the ids of the
            // to-do actually shown.
            Bundle args = new Bundle(getArguments());
            args.putString("todo_id", todo.getId());
            args.putString("todo_object_id", todo.getObjectId());
            args.putString("binder_id", todo.getBinderId());
            TodoCommentsFragment comments = new TodoCommentsFragment();
            comments.setArguments(args);
            getChildFragmentManager().beginTransaction().replace(R.id.todo_comments, comments).commit();
        }
    }

    /** Each attachment: the names of its files, and Remove. */
    @Override
    public void showReferences(List<BinderReference> references) {
        // The attachment rows are rebuilt from scratch on every call.
        referencesView.removeAllViews();
        for (final BinderReference reference : references) {
            StringBuilder names = new StringBuilder();
            for (EntityBase file : reference.getFiles()) {
                // Each file is cast to BinderFile and the names are joined with commas, for
                // example "a.pdf, b.png".
                names.append(names.length() == 0 ? "" : ", ").append(((BinderFile) file).getName());
            }
            LinearLayout row = new LinearLayout(getActivity());
            TextView name = new TextView(getActivity());
            name.setText(names);
            Button remove = new Button(getActivity());
            remove.setText(R.string.Remove);
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each Remove button captures its own reference, so it removes only that
                    // attachment.
                    presenter.deleteAttachment(reference);
                }
            });
            row.addView(name);
            row.addView(remove);
            referencesView.addView(row);
        }
    }

    /** "Activities (count): who, what" of the latest; a comment tells its text. */
    @Override
    public void showActivities(BinderFeed latest, int count) {
        // A missing actor leaves the name blank, and an activity that is not a comment is
        // described by BinderUtil. For example, a count of 3 and a comment gives "Activities (3):
        // " followed by the actor's name and the comment's text.
        BinderMember actor = latest.getActor();
        BinderComment comment = latest.getTodoComment();
        activitiesView.setText(getString(R.string.Activities) + " (" + count + "): " + (actor == null ? "" : actor.getName())
                + " " + (comment != null ? comment.getText() : BinderUtil.getTodoActivityDescription(latest)));
    }

    @Override
    public void showDeleteConfirmDialog() {
        // Confirming calls deleteTodo on the presenter, and Cancel does nothing.
        new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setMessage(R.string.Delete)
                .setPositiveButton(R.string.Delete, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        presenter.deleteTodo();
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .show();
    }

    /** The binder chooser, as the page viewer's Forward opens it; the binder picked comes back as event 110. */
    @Override
    public void showBinderSelectView() {
        Bundle extras = new Bundle();
        // The chooser gets the to-do's binder as the source and shows only folders, and this
        // screen's start tag goes with it.
        extras.putString("sourceBoardId", todo.getBinderId());
        extras.putBoolean("only_show_folders", true);
        extras.putInt("action_id", 110);
        extras.putInt("arg_start_from_tag", startFromTag());
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), SelectBinderFragment.class.getName(), extras,
                "select_binder_fragment");
    }

    @Override
    public void hideTodoDetails() {
        // When the presenter closes the detail, it takes the same path as the Close button.
        close();
    }

    @Override
    public void onViewClosed() {
        // Dropping the to-do stops More and the check box from sending anything until another
        // to-do is shown.
        todo = null;
    }

    @Override
    public void showMoveSuccessMessage() {
        UIDevice.showLongToast(getActivity(), R.string.todo_moved);
    }

    @Override
    public void showCopySuccessMessage() {
        UIDevice.showLongToast(getActivity(), R.string.Copied_Successfully);
    }
}
