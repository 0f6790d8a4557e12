/*
 * Builds a month calendar widget: a title row, a row of seven weekday labels, and a ViewFlipper
 * holding grids for the current, next and previous month. calStartDate is the shared state.
 * CreateGirdView copies it into three Calendars, each a month apart, and feeds each to its own
 * CalendarGridViewAdapter. A horizontal fling goes through the GestureDetector to onFling, which
 * flips with a slide animation and moves calStartDate by one month; when an animation ends, the
 * grids are rebuilt around the new month. A single tap on the current grid stores the cell's Date
 * in calSelected, updates the title, notifies the OnDateChangeListener and pushes the selection
 * into all three adapters.
 */
package com.alritro.meap.widget.calendar_lunar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alritro.meap.core.common.utils.NumberHelper;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.widget.calendar_lunar.adapter.CalendarGridView;
import com.alritro.meap.widget.calendar_lunar.adapter.CalendarGridViewAdapter;

import java.util.Calendar;
import java.util.Date;

/**
 * 日历组件
 */
public class CalendarView extends LinearLayout {

    /**
     * 周内第一天
     */
    private final int iFirstDayOfWeek = Calendar.MONDAY;
    /**
     * Seven header labels, shown left to right in array order by getHeaderView, one equal-width
     * column each.
     */
    private final String[] dates = new String[]{"\u5468\u65e5", "\u5468\u4e00", "\u5468\u4e8c", "\u5468\u4e09", "\u5468\u56db",
            "\u5468\u4e94", "\u5468\u516d"};
    private GestureDetector mGesture = null;
    private final Context mContext;
    /**
     * Anchor month for the flipper; CreateGirdView builds all three grids from its time, and the
     * swipe handlers move it to day 1 of the new month.
     */
    private Calendar calStartDate = Calendar.getInstance();
    /**
     * Holds the last tapped day; created at construction time, so its millis are not zero unless
     * set to the epoch, which decides the branch in getCalendarStartDate.
     */
    private final Calendar calSelected = Calendar.getInstance();
    private final Calendar calToday = Calendar.getInstance();
    /**
     * Zero-based like Calendar.MONTH, so setPrevViewItem and setNextViewItem wrap at -1 and 12 and
     * carry the change into mMonthViewCurrentYear.
     */
    private int mMonthViewCurrentMonth = 0;
    /**
     * 记录当前年份
     */
    private int mMonthViewCurrentYear = 0;
    private RelativeLayout mCalendarMainLayout;
    private ViewFlipper viewFlipper;
    private Animation slideLeftIn;
    private Animation slideLeftOut;
    private Animation slideRightIn;
    private Animation slideRightOut;
    private TextView mMessageText;
    private GridView firstGridView;
    private GridView lastGridView;
    private GridView currentGridView;
    private CalendarGridViewAdapter firstGridAdapter;
    private CalendarGridViewAdapter lastGridAdapter;
    private CalendarGridViewAdapter currentGridAdapter;
    private OnDateChangeListener onDateChangeListener;
    /**
     * Shared by all four slide animations, so each animation end rebuilds the grids from the
     * calStartDate that onFling has just moved.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Rebuilding puts the new current month back as the first child, with its neighbours
            // beside it for the next swipe.
            CreateGirdView();
        }
    };

    public CalendarView(Context context) {
        super(context);
        this.mContext = context;
        initWedget();
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initWedget();
    }

    /**
     * Returns the live Calendar, not a copy, so changes made by callers also change the selection
     * the tap handler and adapters use.
     */
    public Calendar getCalSelected() {
        return calSelected;
    }

    public void setOnDateChangeListener(
            OnDateChangeListener onSelectCalendarListener) {
        this.onDateChangeListener = onSelectCalendarListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The grids hand their own touches to the gesture detector, in the grid's coordinates that
        // the tap's cell lookup needs; these are the same events in this view's coordinates.
        NSMeapLogger.d("onInterceptTouchEvent-------");
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        NSMeapLogger.d("onTouchEvent-------");
        // Touches that reach this container without being consumed by a grid still feed the same
        // detector; mGesture is set by the end of construction, before any touch can arrive.
        return mGesture.onTouchEvent(event);
    }

    private void initWedget() {
        LayoutParams layoutParams_root = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(layoutParams_root);

        mCalendarMainLayout = new RelativeLayout(this.mContext);
        mCalendarMainLayout.setLayoutParams(layoutParams_root);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // The title row must be added first because it creates mMessageText, which
        // updateStartDateForMonth writes to on the next steps.
        this.addView(getHeaderOptView(), lp);
        this.addView(getHeaderView(), lp);
        this.addView(mCalendarMainLayout, layoutParams_root);

        updateStartDateForMonth();
        generateContetView(mCalendarMainLayout);
        // Animations are looked up by name in the host package; getIdentifier returns 0 when a
        // name is missing, and loading id 0 throws Resources.NotFoundException, so the four anim
        // resources must exist.
        int leftIN = mContext.getResources().getIdentifier("slide_left_in", "anim", mContext.getPackageName());
        this.slideLeftIn = AnimationUtils.loadAnimation(this.mContext,
                leftIN);
        int leftOut = mContext.getResources().getIdentifier("slide_left_out", "anim",mContext.getPackageName());
        this.slideLeftOut = AnimationUtils.loadAnimation(this.mContext,
        		leftOut);
        int rightin = mContext.getResources().getIdentifier("slide_right_in", "anim",mContext.getPackageName());
        this.slideRightIn = AnimationUtils.loadAnimation(this.mContext,
        		rightin);
        int rightOut = mContext.getResources().getIdentifier("slide_right_out", "anim",mContext.getPackageName());
        this.slideRightOut = AnimationUtils.loadAnimation(this.mContext,
        		rightOut);
        this.slideLeftIn.setAnimationListener(animationListener);
        this.slideLeftOut.setAnimationListener(animationListener);
        this.slideRightIn.setAnimationListener(animationListener);
        this.slideRightOut.setAnimationListener(animationListener);
        // The grids' touch listeners read mGesture only when a touch arrives, so creating it after
        // generateContetView is enough.
        mGesture = new GestureDetector(mContext, new GestureListener());
    }

    private void generateContetView(RelativeLayout calendarLayout) {
        this.viewFlipper = new ViewFlipper(this.mContext);
        this.viewFlipper.setId(CAL_LAYOUT_ID);

        // getCalendarStartDate returns this same calStartDate object, resetting it to the selected
        // moment, so the assignment keeps the reference and replaces the value set by
        // updateStartDateForMonth.
        calStartDate = getCalendarStartDate();

        CreateGirdView();
        RelativeLayout.LayoutParams params_cal = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.viewFlipper.setLayoutParams(params_cal);
        calendarLayout.addView(this.viewFlipper, params_cal);
    }

    /**
     * 生成星期标题栏
     *
     * @return 星期标题布局
     */
    private LinearLayout getHeaderView() {
        LinearLayout.LayoutParams layoutParams_header = null;
        LinearLayout layout = new LinearLayout(this.mContext);
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setBackgroundColor(Color.rgb(221, 255, 255));

        for (int i = 0; i < this.dates.length; i++) {
            TextView txtToDay = new TextView(this.mContext);
            txtToDay.setGravity(Gravity.CENTER);
            txtToDay.setTextSize(14);
            txtToDay.setTextColor(Color.GRAY);
            txtToDay.setText(this.dates[i]);
            layoutParams_header = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // Equal weights split the row into seven equal columns regardless of label width.
            layoutParams_header.weight = 1;
            layout.addView(txtToDay, layoutParams_header);
        }
        return layout;
    }

    /**
     * 生成组件头部信息
     *
     * @return 头部信息布局
     */
    private LinearLayout getHeaderOptView() {
        LinearLayout layout = new LinearLayout(this.mContext);
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setBackgroundColor(Color.rgb(221, 255, 255));
        // Kept in a field because the grid builder, the month setup and the tap handler all
        // rewrite this title text.
        mMessageText = new TextView(this.mContext);
        mMessageText.setGravity(Gravity.CENTER_HORIZONTAL);
        mMessageText.setTextSize(14);
        mMessageText.setTextColor(Color.GRAY);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        layout.addView(mMessageText, lp);
        return layout;
    }

    /**
     * 创建上月、本月、下月三个日历表格并添加到翻页组件
     */
    private void CreateGirdView() {
        // Three fresh Calendars, so shifting the previous and next copies by a month never moves
        // calStartDate itself.
        Calendar firstCalendar = Calendar.getInstance();
        Calendar currentCalendar = Calendar.getInstance();
        Calendar lastCalendar = Calendar.getInstance();

        firstCalendar.setTime(this.calStartDate.getTime());
        currentCalendar.setTime(this.calStartDate.getTime());
        lastCalendar.setTime(this.calStartDate.getTime());

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        firstGridView = new CalendarGridView(this.mContext);
        firstGridView.setLayoutParams(lp);

        // Calendar.add clamps the day when the target month is shorter, e.g. day 31 moved back
        // into a 30-day month becomes day 30.
        firstCalendar.add(Calendar.MONTH, -1);
        firstGridAdapter = new CalendarGridViewAdapter(mContext, firstCalendar);
        firstGridView.setAdapter(firstGridAdapter);
        // The flipper and all three grids share id 55, so an id lookup from the layout finds
        // whichever of them comes first.
        firstGridView.setId(CAL_LAYOUT_ID);

        currentGridView = new CalendarGridView(this.mContext);
        currentGridView.setLayoutParams(lp);

        currentGridAdapter = new CalendarGridViewAdapter(mContext, currentCalendar);
        currentGridView.setAdapter(currentGridAdapter);
        currentGridView.setId(CAL_LAYOUT_ID);

        lastGridView = new CalendarGridView(this.mContext);
        lastGridView.setLayoutParams(lp);
        lastCalendar.add(Calendar.MONTH, 1);

        lastGridAdapter = new CalendarGridViewAdapter(mContext, lastCalendar);
        lastGridView.setAdapter(lastGridAdapter);
        lastGridView.setId(CAL_LAYOUT_ID);

        // Each grid hands its touches to the shared detector in its own coordinates, which
        // onSingleTapUp needs for pointToPosition on currentGridView.
        currentGridView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGesture.onTouchEvent(event);
            }
        });
        firstGridView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGesture.onTouchEvent(event);
            }
        });
        lastGridView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGesture.onTouchEvent(event);
            }
        });


        // Old grids are dropped before the new ones are added; otherwise each rebuild would add
        // three more children to the flipper.
        if (this.viewFlipper.getChildCount() != 0) {
            this.viewFlipper.removeAllViews();
        }
        RelativeLayout.LayoutParams params_cal = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        // Order matters: current month at index 0, next at 1, previous at 2, so showNext reveals
        // the next month and showPrevious wraps from index 0 to the previous month.
        this.viewFlipper.addView(currentGridView, params_cal);
        this.viewFlipper.addView(lastGridView, params_cal);
        this.viewFlipper.addView(firstGridView, params_cal);


        // Title is the year, a dash, then the one-based month passed through
        // NumberHelper.LeftPad_Tow_Zero.
        String title = calStartDate.get(Calendar.YEAR) + "-"
                + NumberHelper.LeftPad_Tow_Zero(calStartDate.get(Calendar.MONTH) + 1);
        mMessageText.setText(title);

    }

    /**
     * 更新日历开始日
     */
    private void updateStartDateForMonth() {
        // Moves to day 1 first, so the recorded month and year and the weekday offset all refer to
        // the month's first day.
        this.calStartDate.set(Calendar.DATE, 1);
        //记录当前月
        this.mMonthViewCurrentMonth = this.calStartDate.get(Calendar.MONTH);
        //记录当前年
        this.mMonthViewCurrentYear = this.calStartDate.get(Calendar.YEAR);

        String title = this.calStartDate.get(Calendar.YEAR) + "-"
                + NumberHelper.LeftPad_Tow_Zero(calStartDate.get(Calendar.MONTH) + 1);
        mMessageText.setText(title);
        int iDay = 0;
        int iStartDay = this.iFirstDayOfWeek;
        // iFirstDayOfWeek is Calendar.MONDAY (2), so only this branch runs: if day 1 is a
        // Wednesday (4), iDay is 2; if it is a Sunday (1), -1 becomes 6.
        if (iStartDay == 2) {
            iDay = this.calStartDate.get(Calendar.DAY_OF_WEEK) - 2;
            if (iDay < 0) {
                iDay = 6;
            }
        }
        if (iStartDay == 1) {
            iDay = this.calStartDate.get(Calendar.DAY_OF_WEEK) - 1;
            if (iDay < 0) {
                iDay = 6;
            }
        }
        // Steps back iDay days so the start lands on the Monday of the week containing day 1,
        // possibly in the previous month.
        calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
    }

    /**
     * 获取要显示的日历开始点（日历主页面）
     *
     * @return 日历开始点
     */
    private Calendar getCalendarStartDate() {
        // calToday is refreshed to the current moment, and its week is set to start on Monday.
        this.calToday.setTimeInMillis(System.currentTimeMillis());
        calToday.setFirstDayOfWeek(this.iFirstDayOfWeek);

        // Falls back to the current time only when calSelected holds the epoch; otherwise the view
        // opens on the selected moment.
        if (this.calSelected.getTimeInMillis() == 0) {
            this.calStartDate.setTimeInMillis(System.currentTimeMillis());
            this.calStartDate.setFirstDayOfWeek(this.iFirstDayOfWeek);
        } else {
            this.calStartDate.setTimeInMillis(this.calSelected
                    .getTimeInMillis());
            this.calStartDate.setFirstDayOfWeek(this.iFirstDayOfWeek);
        }

        return this.calStartDate;
    }

    /**
     * 设置上一个月日历
     */
    private void setPrevViewItem() {
        // Example: month 0 (January) becomes -1, which wraps to 11 (December) and decrements the
        // year.
        this.mMonthViewCurrentMonth--;
        if (this.mMonthViewCurrentMonth == -1) {
            this.mMonthViewCurrentMonth = 11;
            this.mMonthViewCurrentYear--;
        }
        // Setting day 1 keeps the date valid in every month; a day 31 left in place with a 30-day
        // month would roll the lenient Calendar into the month after.
        this.calStartDate.set(Calendar.DAY_OF_MONTH, 1);
        this.calStartDate.set(Calendar.MONTH, this.mMonthViewCurrentMonth);
        this.calStartDate.set(Calendar.YEAR, mMonthViewCurrentYear);
    }

    /**
     * 设置下一个月日历
     */
    private void setNextViewItem() {
        mMonthViewCurrentMonth++;
        if (mMonthViewCurrentMonth == 12) {
            mMonthViewCurrentMonth = 0;
            mMonthViewCurrentYear++;
        }
        calStartDate.set(Calendar.DAY_OF_MONTH, 1);
        calStartDate.set(Calendar.MONTH, this.mMonthViewCurrentMonth);
        calStartDate.set(Calendar.YEAR, this.mMonthViewCurrentYear);
    }

    /**
     * Swipe limits, compared against MotionEvent pixel coordinates and the detector's
     * pixels-per-second velocities.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    /**
     * Shared view id for the flipper and every grid it holds.
     */
    private static final int CAL_LAYOUT_ID = 55;

    /**
     * 当选择日期改变时，执行的动作
     */
    public interface OnDateChangeListener {
        /**
         * @param view      日历组件
         * @param year      选中的年份
         * @param month     选中的月份
         * @param dayOfMonth 选中的日
         */
        public void onSelectedDayChange(CalendarView view, int year, int month,
                                        int dayOfMonth);
    }

    /**
     * 处理触摸手势触发的动作
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            boolean bHandler = false;
            try {
                // Vertical drift over 250 pixels counts as a vertical gesture, so it is left
                // unhandled and the flipper stays put.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                    return false;
                }
                // right to left swipe
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                    // A leftward drag of more than 120 pixels, e.g. from x 400 to x 250, at over
                    // 200 pixels per second moves forward a month.
                    viewFlipper.setInAnimation(slideLeftIn);
                    viewFlipper.setOutAnimation(slideLeftOut);
                    // Flipping comes before the month update, but the grids are rebuilt only when
                    // the animation ends, by which time calStartDate already holds the new month.
                    viewFlipper.showNext();
                    setNextViewItem();
                    bHandler = true;

                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                    viewFlipper.setInAnimation(slideRightIn);
                    viewFlipper.setOutAnimation(slideRightOut);
                    viewFlipper.showPrevious();
                    setPrevViewItem();
                    bHandler = true;
                }
            } catch (Exception e) {
                // Any exception during the flip is printed and swallowed; bHandler is set only
                // after a flip path finishes, so the method then returns false.
                e.printStackTrace();
            }
            return bHandler;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // pointToPosition returns an adapter position in the grid's coordinates, or -1 when
            // the point hits no cell.
            int pos = currentGridView.pointToPosition((int) e.getX(), (int) e.getY());

            // Cells are looked up by position plus 5000; a missing view or one without a tag
            // leaves the selection and title unchanged.
            LinearLayout txtDay = (LinearLayout) currentGridView.findViewById(pos + 5000);
            if (txtDay != null && txtDay.getTag() != null) {

                Date date = (Date) txtDay.getTag();

                calSelected.setTime(date);

                // Date.getYear counts from 1900 and getMonth from 0, so both are corrected; this
                // title shows year-month-day and does not pass the month through the padding
                // helper used elsewhere.
                mMessageText.setText(calSelected.getTime().getYear() + 1900 + "-" + (calSelected.getTime().getMonth() + 1) + "-" + calSelected.getTime().getDate());

                if (onDateChangeListener != null) {
                    // The listener gets a zero-based month: a tap on day 5 of the third month
                    // reports month 2 and dayOfMonth 5.
                    onDateChangeListener.onSelectedDayChange(CalendarView.this,
                            (date.getYear() + 1900), date.getMonth(), date
                                    .getDate());
                }

                // All three adapters get the selection, so the highlight is already in place on
                // whichever grid the next swipe brings in.
                currentGridAdapter.setSelectedDate(calSelected);
                currentGridAdapter.notifyDataSetChanged();

                firstGridAdapter.setSelectedDate(calSelected);
                firstGridAdapter.notifyDataSetChanged();

                lastGridAdapter.setSelectedDate(calSelected);
                lastGridAdapter.notifyDataSetChanged();
            }
            NSMeapLogger.i("onSingleTapUp -  pos=" + pos);
            return false;
        }
    }
}
