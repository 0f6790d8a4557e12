/*
 * Holds the meet being edited in two Calendars and a RepeatEntity, which the pickers change in
 * place and showTimes redraws after each change. Tapping the start opens a date picker and then a
 * time picker, while tapping the end opens only a time picker; mPickingEnd, set on the tap, tells
 * onTimeSet which of the two it is setting. The repeat end is edited in RepeatEndFragment, and its
 * result replaces mRepeat as a whole. Schedule reads the form through currentMeetInfo and sends
 * it, with the helper's checked invitees, to the user binders interactor.
 */
package com.belrazo.binder.ui.calendar;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.DurationUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.parceler.Parcels;

/**
 * Schedules a meet: its topic, start and end, how it repeats and until when (RepeatEndFragment),
 * and its invitees. BinderFragment opens it from a conversation with the arguments "schedule_type"
 * (an InviteMembersHelper member type), "original_binder_id", "invitation_feature_enabled",
 * "invitees" (the conversation's members) and "input_topic". MeetInfoFragment shows and edits a
 * scheduled meet on the same form.
 */
public class ScheduleMeetFragment extends MXFragment implements View.OnClickListener, SimpleBarConfigurationFactory,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, InviteMembersHelper.MemberListener {
    /**
     * Request code for RepeatEndFragment; onActivityResult acts on a result only when it carries
     * this code.
     */
    static final int REQUEST_REPEAT_END = 1;
    /**
     * Tags under which the pickers are shown on the activity's platform fragment manager.
     */
    private static final String DATE_PICKER_TAG = "schedule_meet_date";
    private static final String TIME_PICKER_TAG = "schedule_meet_time";

    protected EditText mTopicView;
    protected TextView mStartView;
    protected TextView mEndView;
    protected TextView mRepeatView;
    protected TextView mRepeatEndView;
    protected InviteMembersHelper mInviteHelper;
    /**
     * Both Calendars are final and change only in place, so every picker and showTimes read the
     * same two objects.
     */
    protected final Calendar mStart = Calendar.getInstance();
    protected final Calendar mEnd = Calendar.getInstance();
    /**
     * A new form does not repeat, and its repeat has no end.
     */
    protected RepeatEntity mRepeat = new RepeatEntity(RepeatEntity.FREQUENCY_TYPE_NEVER, RepeatEntity.END_TYPE_NEVER);
    /**
     * Set by the tap on the start or the end, before the picker opens, and read later in
     * onTimeSet.
     */
    private boolean mPickingEnd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the next full hour, for an hour
        mStart.add(Calendar.HOUR_OF_DAY, 1);
        mStart.set(Calendar.MINUTE, 0);
        mStart.set(Calendar.SECOND, 0);
        mStart.set(Calendar.MILLISECOND, 0);
        mEnd.setTimeInMillis(mStart.getTimeInMillis() + 60 * 60 * 1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schedule_meet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTopicView = (EditText) view.findViewById(R.id.et_topic);
        mStartView = (TextView) view.findViewById(R.id.tv_start_time);
        mEndView = (TextView) view.findViewById(R.id.tv_end_time);
        mRepeatView = (TextView) view.findViewById(R.id.tv_repeat);
        mRepeatEndView = (TextView) view.findViewById(R.id.tv_repeat_end);
        mStartView.setOnClickListener(this);
        mEndView.setOnClickListener(this);
        mRepeatView.setOnClickListener(this);
        mRepeatEndView.setOnClickListener(this);
        // Without arguments an empty Bundle stands in, so the form opens with the default member
        // type, no invitees and no topic.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        mInviteHelper = new InviteMembersHelper(getActivity(),
                args.getInt("schedule_type", InviteMembersHelper.MEMBER_TYPE_SCHEDULE_MEET), this);
        mInviteHelper.setRootView((LinearLayout) view.findViewById(R.id.layout_invitees));
        if (args.containsKey("invitees")) {
            List<ContactInfo<?>> invitees = new ArrayList<>();
            List<EntityVO> members = Parcels.unwrap(args.getParcelable("invitees"));
            for (EntityVO vo : members) {
                // Each wrapped member must be a BinderMemberVO, or the cast throws.
                invitees.add(ContactInfo.wrap(((BinderMemberVO) vo).toBinderMember()));
            }
            mInviteHelper.setMemberList(invitees, args.getBoolean("invitation_feature_enabled"));
        }
        mTopicView.setText(args.getString("input_topic"));
        // Draws the default times from onCreate, because no picker has run yet.
        showTimes();
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Schedule_Meet);
                actionbar.showLeftButtonAsNormal(R.string.Cancel);
                // These buttons come back as btn_left_text and btn_right_text in onClick: Cancel
                // closes the form and Schedule calls onDone.
                actionbar.showRightButtonAsBold(R.string.Schedule);
            }
        };
    }

    protected void showTimes() {
        mStartView.setText(getString(R.string.Starts) + "  " + DateFormatUtil.formatDateTime(mStart.getTimeInMillis()));
        mEndView.setText(getString(R.string.Ends) + "  " + DateFormatUtil.formatDateTime(mEnd.getTimeInMillis())
                + " (" + DurationUtils.format(getActivity(), mEnd.getTimeInMillis() - mStart.getTimeInMillis()) + ")");
        // The repeat line shows the frequency description only when the meet repeats.
        String repeat = mRepeat.getFreqType() == RepeatEntity.FREQUENCY_TYPE_NEVER ? getString(R.string.Repeat_never)
                : BinderUtil.getRepeatMeetFrequencyDescription(mRepeat);
        mRepeatView.setText(getString(R.string.Repeat) + "  " + repeat);
        boolean repeats = mRepeat.getFreqType() != RepeatEntity.FREQUENCY_TYPE_NEVER;
        // The repeat end row is hidden while the meet does not repeat.
        mRepeatEndView.setVisibility(repeats ? View.VISIBLE : View.GONE);
        // A date appears only for END_TYPE_ON_DATE with a date set; any other end shows the never
        // text.
        boolean onDate = mRepeat.getEndType() == RepeatEntity.END_TYPE_ON_DATE && mRepeat.getEndDate() != null;
        mRepeatEndView.setText(getString(R.string.End_Repeat) + "  " + (onDate
                ? DateFormatUtil.formatScheduleMeetDate(mRepeat.getEndDate().getTime()) : getString(R.string.Repeat_never)));
    }

    /** The form as it stands. */
    protected MeetInfo currentMeetInfo() {
        // The topic is trimmed, so a topic of spaces only becomes empty.
        return new MeetInfo(mTopicView.getText().toString().trim(), mStart.getTimeInMillis(), mEnd.getTimeInMillis(), mRepeat);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_left_text == id) {
            // Cancel closes the form without scheduling anything.
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (R.id.btn_right_text == id) {
            onDone();
        } else if (R.id.tv_start_time == id) {
            mPickingEnd = false;
            // The date picker opens first; onDateSet then opens the time picker for the start.
            DatePickerDialog.newInstance(this, mStart.get(Calendar.YEAR), mStart.get(Calendar.MONTH),
                    mStart.get(Calendar.DATE)).show(getActivity().getFragmentManager(), DATE_PICKER_TAG);
        } else if (R.id.tv_end_time == id) {
            mPickingEnd = true;
            // The end has no date picker, because onTimeSet places the end on the start's day or
            // the next one.
            TimePickerDialog.newInstance(this, mEnd.get(Calendar.HOUR_OF_DAY), mEnd.get(Calendar.MINUTE), true)
                    .show(getActivity().getFragmentManager(), TIME_PICKER_TAG);
        } else if (R.id.tv_repeat == id) {
            chooseRepeat();
        } else if (R.id.tv_repeat_end == id) {
            Bundle args = new Bundle();
            // RepeatEndFragment gets the current repeat and the start time, and answers in
            // onActivityResult.
            args.putParcelable(RepeatEntity.KEY, Parcels.wrap(mRepeat));
            args.putLong(AppDefs.EXTRA_SCHEDULE_MEET_START_TIME, mStart.getTimeInMillis());
            UIDevice.showAdaptiveUIForResult(getActivity(), this, REQUEST_REPEAT_END, Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    RepeatEndFragment.class.getName(), args);
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The meet's length is read before the start moves, so the end can keep it.
        long duration = mEnd.getTimeInMillis() - mStart.getTimeInMillis();
        // Only the date changes here; the start keeps its time of day.
        mStart.set(year, monthOfYear, dayOfMonth);
        mEnd.setTimeInMillis(mStart.getTimeInMillis() + duration);
        showTimes();
        // The time picker opens after the date has been set, so picking a start takes two steps.
        TimePickerDialog.newInstance(this, mStart.get(Calendar.HOUR_OF_DAY), mStart.get(Calendar.MINUTE), true)
                .show(getActivity().getFragmentManager(), TIME_PICKER_TAG);
    }

    /**
     * The start keeps the meet's length; an end is on the start's day, or on the next when it is not
     * after the start.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        if (mPickingEnd) {
            // The end starts as a copy of the start, with its seconds and milliseconds, before its
            // hour and minute are set.
            mEnd.setTimeInMillis(mStart.getTimeInMillis());
            mEnd.set(Calendar.HOUR_OF_DAY, hourOfDay);
            mEnd.set(Calendar.MINUTE, minute);
            // For example, with a start at 23:00 an end picked at 00:30 is not after it and moves
            // to 00:30 the next day, a meet of 1 h 30 min; picking the start's own time gives a
            // meet of 24 hours.
            if (!mEnd.after(mStart)) {
                mEnd.add(Calendar.DATE, 1);
            }
        } else {
            // For example, a start moved from 15:00 to 16:30 with one hour between them moves the
            // end from 16:00 to 17:30.
            long duration = mEnd.getTimeInMillis() - mStart.getTimeInMillis();
            mStart.set(Calendar.HOUR_OF_DAY, hourOfDay);
            mStart.set(Calendar.MINUTE, minute);
            mEnd.setTimeInMillis(mStart.getTimeInMillis() + duration);
        }
        showTimes();
    }

    /** Never, daily, weekly on the start's weekday, or monthly on the start's day of the month. */
    private void chooseRepeat() {
        // The index of the chosen item becomes the frequency type as it is, so this order must
        // match the values of RepeatEntity's FREQUENCY_TYPE constants.
        String[] items = {getString(R.string.Repeat_never), getString(R.string.Repeat_daily),
                getString(R.string.Repeat_weekly), getString(R.string.Repeat_monthly)};
        new AlertDialog.Builder(getActivity()).setTitle(R.string.Repeat).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mRepeat.setFreqType(which);
                // The days below are added only after clear has reset the repeat.
                mRepeat.clear();
                if (which == RepeatEntity.FREQUENCY_TYPE_WEEKLY) {
                    // getShortWeekdays is indexed by Calendar's DAY_OF_WEEK values 1 to 7, so a
                    // start on a Tuesday stores the locale's short name for Tuesday.
                    mRepeat.getSelectDays().add(DateFormatSymbols.getInstance().getShortWeekdays()[mStart.get(Calendar.DAY_OF_WEEK)]);
                } else if (which == RepeatEntity.FREQUENCY_TYPE_MONTHLY) {
                    // For example, a start on the 15th stores "15".
                    mRepeat.getSelectDays().add(String.valueOf(mStart.get(Calendar.DAY_OF_MONTH)));
                }
                showTimes();
            }
        }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result, or one without data, leaves the repeat as it was.
        if (requestCode == REQUEST_REPEAT_END && resultCode == Activity.RESULT_OK && data != null) {
            mRepeat = Parcels.unwrap(data.getParcelableExtra(RepeatEntity.KEY));
            showTimes();
        }
    }

    /** Schedules the meet with the checked invitees and closes; the core's refusal is shown. */
    protected void onDone() {
        MeetInfo info = currentMeetInfo();
        // The progress shows until the interactor answers in either callback.
        showProgress();
        // The repeat rule comes from MeetInfo, which is built from mRepeat; "original_binder_id"
        // names the conversation the meet was scheduled from.
        InteractorFactory.getInstance().makeUserBindersInteractor().scheduleMeet(info.getTopic(), info.getStartTime(),
                info.getEndTime(), info.getRRule(), getArguments().getString("original_binder_id"),
                MeetInfoPresenterImpl.inviteesOf(mInviteHelper.getInvitees()),
                new Interactor.Callback<UserBinder>() {
                    @Override
                    public void onCompleted(UserBinder result) {
                        hideProgress();
                        // The form closes only on success.
                        UIDevice.destroyAdaptiveUI(getActivity());
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        hideProgress();
                        // On failure the form stays filled, so the user can change it and try
                        // again.
                        showError(message);
                    }
                });
    }

    /**
     * Invitees are read from mInviteHelper only when the meet is scheduled, so this form keeps no
     * list of its own to update.
     */
    @Override
    public void remove(ContactInfo<?> contact) {
    }

    @Override
    public void clickOnInvite(View view) {
    }
}
