/*
 * Computes simple interest and the principal-plus-interest total from a deposit amount, an annual
 * percentage rate and the number of days between a start date and a withdrawal date, all entered
 * in one Android support Fragment. onCreateView inflates a layout that is looked up by name, and
 * onViewCreated binds the views, shows today as the start date and attaches text watchers to the
 * amount and rate fields. The watchers and the two DatePickerDialog callbacks started from onClick
 * all read the current inputs, get a day count from Tools.getQuot and pass amount, rate and days
 * to calculatorData. That method writes the two result TextViews. Dates are shared between these
 * paths only through the displayed Y年M月D日 text and the m*_begin / m*_end fields.
 */
package com.alritro.meap.widget.caculate.financial;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritro.meap.core.common.ToastUtil;
import com.alritro.meap.core.common.utils.Tools;

import java.util.Calendar;

/**
 * Implements View.OnClickListener so that both date rows share one onClick, which tells them apart
 * by comparing the clicked view's id with the ids stored in calculator_hq_begindate and
 * calculator_hq_enddate.
 */
public class HuoqiFragment extends Fragment implements View.OnClickListener{
    /**
     * One Calendar is created with the fragment instance, so the default dates shown in
     * onViewCreated are the date at construction time, not the time the view is built.
     */
    private final Calendar c = Calendar.getInstance();
    private Context          mContext;

    private LinearLayout     begindate;
    private LinearLayout     enddate;
    /**
     * These two TextViews hold the start and withdrawal dates as Y年M月D日 text. The watchers
     * re-parse this text on every keystroke instead of reading the m* int fields, so both must
     * stay in step.
     */
    private TextView         calculator_hq_qcrq;
    private TextView         calculator_hq_tqrq;
    private EditText         calculator_hq_nianlilv;
    private TextView         calculator_tzck_lixi;
    private EditText         calculator_hq_ckje;
    private TextView         calculator_tzck_benxiheji;
    /**
     * Resource ids kept as fields, not locals, because onClick compares v.getId() against them to
     * pick which date dialog to open.
     */
    private int              calculator_hq_begindate;
    private int              calculator_hq_enddate;
    /**
     * Months here are 1-based for display. They are turned back into the 0-based month that
     * DatePickerDialog expects when a dialog is seeded.
     */
    private int              mYear_begin;
    private int              mMonth_begin;
    private int              mDay_begin;
    private int              mYear_end;
    private int              mMonth_end;
    private int              mDay_end;
    
    /**
     * Set to true by a date callback after it shows the "withdrawal before start" toast, and set
     * back to false right after show() returns in onClick. Since show() does not block, each
     * opening of a dialog starts with the flag false.
     */
    private boolean flag = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // Locks the hosting activity to portrait while this fragment builds its view; the lock
        // stays on the activity afterwards.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout is found by name through getIdentifier rather than an R constant. A
        // misspelled name returns 0, and inflating id 0 fails.
        int layoutId = mContext.getResources().getIdentifier("nsmeap_huoqi", "layout",
                                                             mContext.getPackageName());
        // Inflated with a null root, so the layout parameters of the XML root are not resolved
        // against container and the view is not attached here; the Fragment attaches the returned
        // view itself.
        return inflater.inflate(layoutId, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every id in this method is resolved by name at runtime. Each string must match the
        // layout's id exactly, or findViewById gets 0 and the cast field stays null.
        calculator_hq_begindate = mContext.getResources().getIdentifier("calculator_hq_begindate",
                                                                        "id",
                                                                        mContext.getPackageName());
        begindate = (LinearLayout) view.findViewById(calculator_hq_begindate);
        begindate.setOnClickListener(this);
        calculator_hq_enddate = mContext.getResources().getIdentifier("calculator_hq_enddate",
                                                                      "id",
                                                                      mContext.getPackageName());
        enddate = (LinearLayout) view.findViewById(calculator_hq_enddate);
        enddate.setOnClickListener(this);

        int calculator_hq_qcrqId = mContext.getResources().getIdentifier("calculator_hq_qcrq",
                                                                         "id",
                                                                         mContext.getPackageName());
        calculator_hq_qcrq = (TextView) view.findViewById(calculator_hq_qcrqId);
        int calculator_hq_tqrqId = mContext.getResources().getIdentifier("calculator_hq_tqrq",
                                                                         "id",
                                                                         mContext.getPackageName());
        calculator_hq_tqrq = (TextView) view.findViewById(calculator_hq_tqrqId);

        int calculator_hq_nianlilvId = mContext.getResources()
            .getIdentifier("calculator_hq_nianlilv", "id", mContext.getPackageName());
        calculator_hq_nianlilv = (EditText) view.findViewById(calculator_hq_nianlilvId);

        int calculator_tzck_lixiId = mContext.getResources().getIdentifier("calculator_tzck_lixi",
                                                                           "id",
                                                                           mContext.getPackageName());
        calculator_tzck_lixi = (TextView) view.findViewById(calculator_tzck_lixiId);

        int calculator_tzck_benxihejiId = mContext.getResources()
            .getIdentifier("calculator_tzck_benxiheji", "id", mContext.getPackageName());
        calculator_tzck_benxiheji = (TextView) view.findViewById(calculator_tzck_benxihejiId);

        int calculator_hq_ckjeId = mContext.getResources().getIdentifier("calculator_hq_ckje",
                                                                         "id",
                                                                         mContext.getPackageName());
        calculator_hq_ckje = (EditText) view.findViewById(calculator_hq_ckjeId);

        // Calendar.MONTH is 0-based, hence the +1 so the text shows the usual month number.
        mYear_begin = c.get(Calendar.YEAR);
        mMonth_begin = c.get(Calendar.MONTH) + 1;
        mDay_begin = c.get(Calendar.DAY_OF_MONTH);
        // Only the start date text is set here. The withdrawal date fields below are filled with
        // the same values but are written to calculator_hq_tqrq only once a date is picked.
        calculator_hq_qcrq.setText(mYear_begin + "年" + mMonth_begin + "月" + mDay_begin + "日");

        // The end fields start at today so that the withdrawal-date dialog opens on today.
        mYear_end = c.get(Calendar.YEAR);
        mMonth_end = c.get(Calendar.MONTH) + 1;
        mDay_end = c.get(Calendar.DAY_OF_MONTH);

        getData();
        // Recomputes the result on every change to the amount field, using the current rate and
        // the two displayed dates.
        calculator_hq_ckje.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                String moneyValue = calculator_hq_ckje.getText().toString().trim();
                String nll = calculator_hq_nianlilv.getText().toString().trim();
                // Turns the displayed text back into slash form: Y年M月D日 becomes Y/M/D/ with a
                // trailing slash, and that string is what Tools.getQuot receives.
                String begin_Date = calculator_hq_qcrq.getText().toString().replace("年", "/")
                    .replace("月", "/").replace("日", "/");
                String end_Date = calculator_hq_tqrq.getText().toString().replace("年", "/")
                    .replace("月", "/").replace("日", "/");

                // The value from Tools.getQuot is used as the day count. A negative value means
                // the withdrawal date is before the start date.
                long day = Tools.getQuot(begin_Date, end_Date);
                // On a negative day count only the toast is shown; the result fields keep whatever
                // they last showed.
                if (day < 0) {
                    ToastUtil.getInstance().showToast(mContext, "提取日期不能小于起存日期!");
                } else if (!TextUtils.isEmpty(nll) && Tools.isMoney(moneyValue)
                        && Tools.isMoney(nll)) {
                    // parseDouble is reached only after Tools.isMoney accepts both strings and the
                    // rate is non-empty. Any rejected or empty input falls through to the "0.00"
                    // branch instead.
                    calculatorData(Double.parseDouble(moneyValue), Double.parseDouble(nll), day);
                } else {
                    calculator_tzck_lixi.setText("0.00");
                    calculator_tzck_benxiheji.setText("0.00");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int editStart = calculator_hq_ckje.getSelectionStart();
                int editEnd = calculator_hq_ckje.getSelectionEnd();
                if (String.valueOf(s).contains("\\.")) {
                    if (s.length() > 0) {
                        int tempSelection = editStart;
                        s.delete(editStart - 1, editEnd);
                        calculator_hq_ckje.setText(s);
                        calculator_hq_ckje.setSelection(tempSelection);
                    }
                }
            }
        });
        // Same recomputation as the amount watcher, but the day count is checked before the inputs
        // are read, and afterTextChanged limits what the rate field holds.
        calculator_hq_nianlilv.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String begin_Date = calculator_hq_qcrq.getText().toString().replace("年", "/")
                    .replace("月", "/").replace("日", "/");
                String end_Date = calculator_hq_tqrq.getText().toString().replace("年", "/")
                    .replace("月", "/").replace("日", "/");
                long day = Tools.getQuot(begin_Date, end_Date);
                if (day < 0) {
                    ToastUtil.getInstance().showToast(mContext, "提取日期不能小于起存日期!");
                } else {
                    String moneyValue = calculator_hq_ckje.getText().toString().trim();
                    String nll = calculator_hq_nianlilv.getText().toString().trim();
                    if (!TextUtils.isEmpty(nll) && Tools.isMoney(moneyValue)
                            && Tools.isMoney(nll)) {
                        calculatorData(Double.parseDouble(moneyValue), Double.parseDouble(nll), day);
                    } else {
                        calculator_tzck_lixi.setText("0.00");
                        calculator_tzck_benxiheji.setText("0.00");
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs only when Tools.remainFourDecimal rejects the new text. The setText calls
                // below fire this watcher again, and the nested call does nothing once the
                // shortened text is accepted.
                if (!Tools.remainFourDecimal(s.toString())) {
                    String str = calculator_hq_nianlilv.getText().toString();
                    int editStart = calculator_hq_nianlilv.getSelectionStart();
                    int editEnd = calculator_hq_nianlilv.getSelectionEnd();
                    if (!TextUtils.isEmpty(str)) {
                        // With no decimal point a rejected rate is cut to its first two
                        // characters, for example "123" becomes "12" with the cursor at 2. A
                        // single-character text is left as is.
                        if (str.indexOf(".") == -1) {
                            if (str.length() >= 2) {
                                calculator_hq_nianlilv.setText(str.subSequence(0, 2));
                                calculator_hq_nianlilv.setSelection(2);
                            }
                        } else {
                            // With a decimal point the character just before the selection end is
                            // removed. For example "1.23456" with the cursor at 7 loses index 6
                            // and becomes "1.2345".
                            s.delete(editEnd - 1, editEnd);
                            calculator_hq_nianlilv.setText(s.toString());
                            // Math.min keeps the cursor inside the shortened text. In the example,
                            // editStart 7 gives min(6, 6) = 6, the end of "1.2345".
                            calculator_hq_nianlilv.setSelection(Math.min(editStart - 1,
                                    calculator_hq_nianlilv.getText().length()));
                        }
                    }
                }
            }
        });

    }

    /**
     * Receives the amount, the rate as a percentage and the day count from the watchers and date
     * callbacks, and writes both result TextViews. It reads no fields itself, so callers must have
     * already checked the inputs and the sign of the day count.
     */
    protected void calculatorData(double money_f, double interestRates,
                                  long chuqiValue2) {

        // Simple interest on a 360-day year: amount × rate/100 × days / 360. For example, 10000 at
        // 0.35 for 90 days gives 10000 × 0.0035 × 90 / 360 = 8.75. The float literal is widened to
        // double, and 360 is exact either way.
        double interest = (money_f * (interestRates / 100) * chuqiValue2) / 360.00f;
        // Interest and the total (amount + interest, 10008.75 in the example) pass through
        // Tools.retainDicimals and then Tools.addComma before display.
        calculator_tzck_lixi.setText(Tools.addComma(Tools.retainDicimals(interest)));
        calculator_tzck_benxiheji.setText(Tools.addComma(Tools.retainDicimals(money_f + interest)));
    }

    private void getData() {
        getArguments();
    }

    @Override
    public void onClick(View v) {
        // Opens a picker seeded with the current start date, using the 1-based mMonth_begin minus
        // 1. The chosen date is stored only if it is not after the displayed withdrawal date.
        if (v.getId() == calculator_hq_begindate) {
            DatePickerDialog beginDateDialog = new DatePickerDialog(mContext,
                                                                    new DatePickerDialog.OnDateSetListener() {
                                                                        @Override
                                                                        public void onDateSet(DatePicker view,
                                                                                              int year,
                                                                                              int monthOfYear,
                                                                                              int dayOfMonth) {

                                                                            String end_Date = calculator_hq_tqrq
                                                                                .getText()
                                                                                .toString()
                                                                                .replace("年",
                                                                                         "/")
                                                                                .replace("月",
                                                                                         "/")
                                                                                .replace("日",
                                                                                         "/");
                                                                            // The candidate start date is built directly from
                                                                            // the picker values as Y/M/D, with the 0-based
                                                                            // monthOfYear turned to 1-based. The withdrawal date
                                                                            // still comes from the displayed text.
                                                                            long day = Tools
                                                                                .getQuot(year
                                                                                                 + "/"
                                                                                                 + (monthOfYear + 1)
                                                                                                 + "/"
                                                                                                 + dayOfMonth,
                                                                                         end_Date);

                                                                            // The first negative result while flag is false
                                                                            // shows the toast and rejects the choice, so the
                                                                            // start date, its text and the results stay as they
                                                                            // were.
                                                                            if ((day < 0)&&!flag) {
                                                                                ToastUtil
                                                                                    .getInstance()
                                                                                    .showToast(mContext,
                                                                                               "提取日期不能小于起存日期!");
                                                                                    flag = true;
                                                                                     
                                                                            } else {
                                                                                // Accepting the date updates both the int fields,
                                                                                // which seed the next dialog, and the text the
                                                                                // watchers parse.
                                                                                mYear_begin = year;
                                                                                mMonth_begin = monthOfYear + 1;
                                                                                mDay_begin = dayOfMonth;
                                                                                calculator_hq_qcrq
                                                                                    .setText(mYear_begin
                                                                                             + "年"
                                                                                             + mMonth_begin
                                                                                             + "月"
                                                                                             + mDay_begin
                                                                                             + "日");
                                                                                String moneyValue = calculator_hq_ckje
                                                                                    .getText()
                                                                                    .toString()
                                                                                    .trim();
                                                                                String nll = calculator_hq_nianlilv
                                                                                    .getText()
                                                                                    .toString()
                                                                                    .trim();
                                                                                // Recalculates only when both amount and rate are
                                                                                // non-empty. Unlike the watchers, empty or rejected
                                                                                // input leaves the result fields unchanged instead
                                                                                // of writing "0.00".
                                                                                if (!TextUtils
                                                                                    .isEmpty(moneyValue)
                                                                                        && !TextUtils
                                                                                            .isEmpty(nll)) {
                                                                                    // A trailing decimal point is dropped before
                                                                                    // validation, so an amount typed as "100." is
                                                                                    // checked and parsed as "100".
                                                                                    if ('.' == (moneyValue
                                                                                        .charAt(moneyValue
                                                                                            .length() - 1))) {
                                                                                        moneyValue = moneyValue
                                                                                                         .substring(0, moneyValue
                                                                                                             .length() - 1);
                                                                                    }
                                                                                    if (Tools
                                                                                        .isMoney(moneyValue)
                                                                                            && Tools
                                                                                                .isMoney(nll)) {
                                                                                        calculatorData(Double
                                                                                                           .parseDouble(moneyValue),
                                                                                                       Double
                                                                                                           .parseDouble(nll),
                                                                                                       day);
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    },
                                                                    mYear_begin,
                                                                    mMonth_begin - 1,
                                                                    mDay_begin);
            beginDateDialog.setTitle("设置起存日期");
            beginDateDialog.show();
            // Runs as soon as show() returns, before the user has chosen a date, so the callback
            // of this dialog sees flag false on its first call.
            flag  =  false;
        } else if (v.getId() == calculator_hq_enddate) {
            // Mirror of the start-date branch for the withdrawal date: the picker is seeded from
            // mYear_end, mMonth_end - 1 and mDay_end, and the result goes to calculator_hq_tqrq.
            DatePickerDialog beginDateDialog_end = new DatePickerDialog(mContext,
                                                                        new DatePickerDialog.OnDateSetListener() {
                                                                            @Override
                                                                            public void onDateSet(DatePicker view,
                                                                                                  int year,
                                                                                                  int monthOfYear,
                                                                                                  int dayOfMonth) {
                                                                                String begin_Date = calculator_hq_qcrq
                                                                                    .getText()
                                                                                    .toString()
                                                                                    .replace("年",
                                                                                             "/")
                                                                                    .replace("月",
                                                                                             "/")
                                                                                    .replace("日",
                                                                                             "/");

                                                                                // Argument order is reversed from the start-date
                                                                                // branch. The displayed start text comes first and
                                                                                // the picked withdrawal date second, so the sign of
                                                                                // the day count means the same thing in both.
                                                                                long day = Tools
                                                                                    .getQuot(begin_Date,
                                                                                             year
                                                                                                     + "/"
                                                                                                     + (monthOfYear + 1)
                                                                                                     + "/"
                                                                                                     + dayOfMonth);
                                                                                // As with the start date, a withdrawal date before
                                                                                // the start is rejected with a toast and flag is
                                                                                // set, leaving the stored end date and its text as
                                                                                // they were.
                                                                                if (day < 0&&!flag) {
                                                                                    ToastUtil
                                                                                        .getInstance()
                                                                                        .showToast(mContext,
                                                                                                   "提取日期不能小于起存日期!");
                                                                                    flag = true;
                                                                                } else {

                                                                                    // Stored in 1-based month form for display and for
                                                                                    // seeding the next withdrawal-date dialog.
                                                                                    mYear_end = year;
                                                                                    mMonth_end = monthOfYear + 1;
                                                                                    mDay_end = dayOfMonth;
                                                                                    calculator_hq_tqrq
                                                                                        .setText(mYear_end
                                                                                                 + "年"
                                                                                                 + mMonth_end
                                                                                                 + "月"
                                                                                                 + mDay_end
                                                                                                 + "日");
                                                                                    String moneyValue = calculator_hq_ckje
                                                                                        .getText()
                                                                                        .toString()
                                                                                        .trim();
                                                                                    String nll = calculator_hq_nianlilv
                                                                                        .getText()
                                                                                        .toString()
                                                                                        .trim();
                                                                                    if (!TextUtils
                                                                                        .isEmpty(moneyValue)
                                                                                            && !TextUtils
                                                                                                .isEmpty(nll)) {
                                                                                        // Same trailing-dot removal and non-empty check as
                                                                                        // the start-date branch before amount and rate are
                                                                                        // passed to Tools.isMoney and parsed.
                                                                                        if ('.' == (moneyValue
                                                                                            .charAt(moneyValue
                                                                                                .length() - 1))) {
                                                                                            moneyValue = moneyValue
                                                                                                             .substring(0, moneyValue
                                                                                                                 .length() - 1);
                                                                                        }
                                                                                        if (Tools
                                                                                            .isMoney(moneyValue)
                                                                                                && Tools
                                                                                                    .isMoney(nll)) {
                                                                                            calculatorData(Double
                                                                                                               .parseDouble(moneyValue),
                                                                                                           Double
                                                                                                               .parseDouble(nll),
                                                                                                           day);
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        },
                                                                        mYear_end,
                                                                        mMonth_end - 1,
                                                                        mDay_end);
            // The dialog is titled for the withdrawal date, and flag is reset right after show()
            // returns, as in the start-date branch.
            beginDateDialog_end.setTitle("设置提取日期");
            beginDateDialog_end.show();
            flag = false;
        }
    }
}
