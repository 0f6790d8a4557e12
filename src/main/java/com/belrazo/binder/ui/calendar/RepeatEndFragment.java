/*
 * Lets the user choose how a repeating meet stops: never, or on a chosen date. onCreate unwraps
 * the RepeatEntity from the arguments and derives the earliest allowed end day from the meet's
 * start time. The two rows edit that entity in place. Confirm returns the entity wrapped under
 * RepeatEntity.KEY with RESULT_OK, while Cancel closes without a result intent. Dates picked here
 * are stored as the last millisecond of their day.
 */
package com.belrazo.binder.ui.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.parceler.Parcels;

public class RepeatEndFragment extends MXFragment implements View.OnClickListener, SimpleBarConfigurationFactory, DatePickerDialog.OnDateSetListener {
    private RelativeLayout neverLayout;
    private RelativeLayout onDateLayout;
    private TextView dateText;
    private ImageView neverSelectIcon;
    private ImageView onDateSelectIcon;
    private RepeatEntity repeatEntity;
    private Calendar minCalendar;

    /**
     * One tag both shows the picker and finds it again in onResume, so the two uses must stay the
     * same string.
     */
    private final String datePickerTag = "Datepickerdialog";
    public static String DATE_FORMAT = "yyyy-MM-dd";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        repeatEntity = Parcels.unwrap(super.getArguments().getParcelable(RepeatEntity.KEY));
        // The minimum is the last millisecond of the meet's start day: a meet at 09:30 gives
        // 23:59:59.999 that day, so ending on the meet's own day is allowed.
        minCalendar = new GregorianCalendar();
        minCalendar.setTimeInMillis(super.getArguments().getLong("extra_schedule_meet_start_time"));
        minCalendar.set(Calendar.HOUR_OF_DAY, 23);
        minCalendar.set(Calendar.MINUTE, 59);
        minCalendar.set(Calendar.SECOND, 59);
        minCalendar.set(Calendar.MILLISECOND, 999);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_repeat_end, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.End_Repeat);
                actionbar.showLeftButtonAsNormal(R.string.Cancel);
                actionbar.showRightButtonAsBold(R.string.Confirm);
            }
        };
    }


    private void initViews(View view) {
        neverLayout = (RelativeLayout) view.findViewById(R.id.never_layout);
        neverLayout.setOnClickListener(this);

        onDateLayout = (RelativeLayout) view.findViewById(R.id.on_date_layout);
        onDateLayout.setOnClickListener(this);

        dateText = (TextView) view.findViewById(R.id.date_tv);
        dateText.setOnClickListener(this);

        neverSelectIcon = (ImageView) view.findViewById(R.id.never_select_iv);
        onDateSelectIcon = (ImageView) view.findViewById(R.id.on_date_select_iv);

        // Restores the stored end type; a value that is neither end constant, such as 0 from the
        // default constructor, matches no branch and leaves the icons as the layout set them.
        updateEndType(repeatEntity.getEndType());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The left and right text buttons act as Cancel and Confirm, matching the labels given in
        // getBarConfiguration.
        if (R.id.btn_left_text == id) {
            close();
        } else if (R.id.btn_right_text == id) {
            confirm();
        } else if (R.id.never_layout == id) {
            updateEndType(RepeatEntity.END_TYPE_NEVER);
        } else if (R.id.on_date_layout == id) {
            updateEndType(RepeatEntity.END_TYPE_ON_DATE);
        } else if (R.id.date_tv == id) {
            showDatePicker();
        }
    }

    private void updateEndType(int type) {
        // The type is stored before the views change, so Confirm returns whichever row was tapped
        // last.
        repeatEntity.setEndType(type);
        // Choosing never only hides the date; any stored endDate stays in the entity.
        if (type == RepeatEntity.END_TYPE_NEVER) {
            neverSelectIcon.setVisibility(View.VISIBLE);
            onDateSelectIcon.setVisibility(View.GONE);
            dateText.setVisibility(View.GONE);
        } else if (type == RepeatEntity.END_TYPE_ON_DATE) {
            neverSelectIcon.setVisibility(View.GONE);
            onDateSelectIcon.setVisibility(View.VISIBLE);
            dateText.setVisibility(View.VISIBLE);
            // With no stored date, the meet's day is both shown and stored, so Confirm returns a
            // date even if the picker is never opened.
            if (repeatEntity == null || repeatEntity.getEndDate() == null) {
                Date date = minCalendar.getTime();
                showEndDate(date);
                repeatEntity.setEndDate(date);
            } else {
                showEndDate(repeatEntity.getEndDate());
            }
        }

    }

    private void close() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    private void confirm() {
        if (repeatEntity != null) {
            Intent intent = new Intent();
            Bundle args = new Bundle();
            args.putParcelable(RepeatEntity.KEY, Parcels.wrap(repeatEntity));
            intent.putExtras(args);
            UIDevice.destroyAdaptiveUI(getActivity(), Activity.RESULT_OK,
                    intent);
        }
    }

    private void showDatePicker() {
        // The picker opens on today rather than on the stored end date; setMinDate then blocks
        // days before the meet's day.
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                RepeatEndFragment.this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE)
        );

        datePickerDialog.setAccentColor(OrgBranding.getInstance().getBrandingColor());
        datePickerDialog.setMinDate(minCalendar);
        // Shown through the activity's framework fragment manager, which is where onResume looks
        // for it.
        datePickerDialog.show(getActivity().getFragmentManager(), datePickerTag);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // The picker's month is zero-based like Calendar's, so it is passed unchanged; the time is
        // pushed to 23:59:59.999 so the whole chosen day is included, like minCalendar.
        calendar.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        showEndDate(calendar.getTime());
        if (repeatEntity != null) {
            repeatEntity.setEndDate(calendar.getTime());
        }
    }


    private void showEndDate(Date date) {
        // Formats in the default locale as year-month-day with zero-padded month and day.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        String dateStr = sdf.format(date);
        dateText.setText(dateStr);
    }


    @Override
    public void onResume() {
        super.onResume();

        // A picker restored by the fragment manager is pointed back at this fragment instance, so
        // its chosen date still reaches onDateSet.
        DatePickerDialog dpd = (DatePickerDialog) getActivity().getFragmentManager().findFragmentByTag(
                datePickerTag);
        if (dpd != null) {
            dpd.setOnDateSetListener(this);
        }
    }

}
