/*
 * A Fragment that works out deposit interest and the principal-plus-interest total from an amount,
 * an annual rate and a term in days, and lets the user pick a start date. onCreateView stores the
 * host Activity in mContext, and onViewCreated then uses it to find each layout and view id by
 * name. getData fills the term list and chuqiValue before any listener can fire. The amount
 * watcher, the rate watcher and the radio buttons all feed calculatorData with the shared
 * chuqiValue, and each of those paths computes only when the amount is at least 50000.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alritro.meap.core.common.ToastUtil;
import com.alritro.meap.core.common.utils.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as its own listener: onClick handles the date row and onCheckedChanged handles the two term
 * radio buttons, each telling sources apart by the ids resolved in onViewCreated.
 */
public class TongZhiCunKuanFragment extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private RadioButton radionbutton01;
    private RadioButton radionbutton02;
    /**
     * Ids are looked up by resource name at runtime and kept so onCheckedChanged can compare them
     * against the checked button's id.
     */
    private int calculator_tzck_radionbutton01;
    private int calculator_tzck_radionbutton02;

    /**
     * Null until onCreateView runs; onViewCreated depends on it being set first.
     */
    private Context mContext;
    /**
     * 控件
     */
    // 起存日期
    private LinearLayout calculator_tzck_date;
    /**
     * Kept as a field because onClick compares the clicked view's id against it.
     */
    private int calculator_tzck_dateId;
    // 起存日期值
    private TextView calculator_tzck_qcrq;
    // 存期
    private TextView calculator_tzck_cq;
    // 存款金额
    private EditText calculator_tzck_ckjine;
    // 年利率
    private EditText calculator_tzck_nianlilv;
    // 利息
    private TextView calculator_tzck_lixi;
    // 本息合计
    private TextView calculator_tzck_benxiheji;
    // 存期选项
    private List<LatelyEntity> latelyEntitys;

    // 日历类
    private final Calendar c = Calendar.getInstance();
    /**
     * 日期
     */
    // 年
    private int mYear_begin;
    // 月
    private int mMonth_begin;
    // 日
    private int mDay_begin;
    /**
     * 存储值
     */
    private float chuqiValue; // 存期的值

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mContext = getActivity();
        // Locks the host Activity to portrait; the setting stays on the Activity after this
        // fragment goes away.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // getIdentifier returns 0 when no resource has this name, so the package must contain a
        // layout named nsmeap_tongzhicunkuan.
        int layoutId = mContext.getResources().getIdentifier("nsmeap_tongzhicunkuan", "layout",
                mContext.getPackageName());
        return inflater.inflate(layoutId, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each id below is found by name, so the inflated layout must contain every one of these
        // names or the following cast and listener call fail on a null view.
        calculator_tzck_dateId = mContext.getResources().getIdentifier("calculator_tzck_date", "id",
                mContext.getPackageName());
        calculator_tzck_date = (LinearLayout) view.findViewById(calculator_tzck_dateId);
        calculator_tzck_date.setOnClickListener(this);

        calculator_tzck_radionbutton01 = mContext.getResources().getIdentifier("calculator_tzck_radionbutton01",
                "id", mContext.getPackageName());
        radionbutton01 = (RadioButton) view.findViewById(calculator_tzck_radionbutton01);
        radionbutton01.setOnCheckedChangeListener(this);

        calculator_tzck_radionbutton02 = mContext.getResources().getIdentifier("calculator_tzck_radionbutton02",
                "id", mContext.getPackageName());
        radionbutton02 = (RadioButton) view.findViewById(calculator_tzck_radionbutton02);
        radionbutton02.setOnCheckedChangeListener(this);

        int calculator_tzck_qcrqId = mContext.getResources().getIdentifier("calculator_tzck_qcrq", "id",
                mContext.getPackageName());
        calculator_tzck_qcrq = (TextView) view.findViewById(calculator_tzck_qcrqId);

        int calculator_tzck_cqId = mContext.getResources().getIdentifier("calculator_tzck_cq", "id",
                mContext.getPackageName());
        calculator_tzck_cq = (TextView) view.findViewById(calculator_tzck_cqId);

        int calculator_tzck_nianlilvId = mContext.getResources().getIdentifier("calculator_tzck_nianlilv", "id",
                mContext.getPackageName());
        calculator_tzck_nianlilv = (EditText) view.findViewById(calculator_tzck_nianlilvId);

        int calculator_tzck_lixiId = mContext.getResources().getIdentifier("calculator_tzck_lixi", "id",
                mContext.getPackageName());
        calculator_tzck_lixi = (TextView) view.findViewById(calculator_tzck_lixiId);

        int calculator_tzck_benxihejiId = mContext.getResources().getIdentifier("calculator_tzck_benxiheji", "id",
                mContext.getPackageName());
        calculator_tzck_benxiheji = (TextView) view.findViewById(calculator_tzck_benxihejiId);

        // 当前年
        mYear_begin = c.get(Calendar.YEAR);
        // 当前月
        mMonth_begin = c.get(Calendar.MONTH) + 1;
        // 当前日
        mDay_begin = c.get(Calendar.DATE);

        // 赋初值
        calculator_tzck_qcrq.setText(mYear_begin + "年" + mMonth_begin + "月" + mDay_begin + "日");

        int calculator_tzck_ckjineId = mContext.getResources().getIdentifier("calculator_tzck_ckjine", "id",
                mContext.getPackageName());
        calculator_tzck_ckjine = (EditText) view.findViewById(calculator_tzck_ckjineId);

        /**
         * 初始化存期数据
         */
        getData();
        // getData has already run, so chuqiValue holds the first term (1 day) before any watcher
        // can call calculatorData.
        calculator_tzck_ckjine.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Shown on each touch event the field receives; returning false leaves the touch
                // to the EditText so focus and cursor still work.
                ToastUtil.getInstance().showToast(getActivity(), "金额必须大于50000元");
                return false;
            }
        });
        calculator_tzck_ckjine.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The rate comes from the other field with any percent sign removed, so "1.35%"
                // becomes "1.35".
                String nll = calculator_tzck_nianlilv.getText().toString().trim().replace("%", "");
                // Tools.isMoney gates both strings before parsing, so the parse calls below only
                // see text that check accepted.
                if (!TextUtils.isEmpty(s + "") && Tools.isMoney(s + "") && Tools.isMoney(nll)) {
                    // Amounts below 50000 reset both results to 0.00 instead of computing, e.g.
                    // 49999 shows 0.00 whatever the rate.
                    if (Float.parseFloat(String.valueOf(s)) >= 50000) {
                        calculatorData(Double.parseDouble(String.valueOf(s)), Double.parseDouble(nll), chuqiValue);
                    } else {
                        calculator_tzck_lixi.setText("0.00");
                        calculator_tzck_benxiheji.setText("0.00");
                    }

                } else {
                    calculator_tzck_lixi.setText("0.00");
                    calculator_tzck_benxiheji.setText("0.00");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int editStart = calculator_tzck_ckjine.getSelectionStart();
                int editEnd = calculator_tzck_ckjine.getSelectionEnd();
                if (String.valueOf(s).contains("\\.")) {
                    if (s.length() > 0) {
                        int tempSelection = editStart;
                        // Deletes the character before the cursor (or the selected range), writes
                        // the text back and restores the cursor to the old start; setText fires
                        // this watcher again.
                        s.delete(editStart - 1, editEnd);
                        calculator_tzck_ckjine.setText(s);
                        calculator_tzck_ckjine.setSelection(tempSelection);
                    }

                }

            }
        });

        calculator_tzck_nianlilv.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the amount watcher, but here the rate is the edited text and the amount
                // is read from its field.
                String money_f = calculator_tzck_ckjine.getText().toString().trim();
                String nll = (s + "").trim().replace("%", "");
                if (!TextUtils.isEmpty(money_f) && Tools.isMoney(money_f) && Tools.isMoney(nll)) {
                    if (Float.parseFloat(money_f) >= 50000) {
                        calculatorData(Double.parseDouble(money_f), Double.parseDouble(nll), chuqiValue);
                    } else {
                        calculator_tzck_lixi.setText("0.00");
                        calculator_tzck_benxiheji.setText("0.00");
                    }
                } else {
                    calculator_tzck_lixi.setText("0.00");
                    calculator_tzck_benxiheji.setText("0.00");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // When Tools.remainFourDecimal rejects the text, it is trimmed and written back,
                // which fires this watcher again on the shortened text.
                if (!Tools.remainFourDecimal(s.toString())) {
                    String str = calculator_tzck_nianlilv.getText().toString();
                    int editStart = calculator_tzck_nianlilv.getSelectionStart();
                    int editEnd = calculator_tzck_nianlilv.getSelectionEnd();
                    if (!TextUtils.isEmpty(str)) {
                        if (str.indexOf(".") == -1) {
                            // Without a decimal point only the first two characters are kept, e.g.
                            // "123" becomes "12".
                            if (str.length() >= 2) {
                                calculator_tzck_nianlilv.setText(str.subSequence(0, 2));
                                calculator_tzck_nianlilv.setSelection(2);
                            }
                        } else {
                            // With a decimal point the character just before the selection end is
                            // removed instead.
                            s.delete(editEnd - 1, editEnd);
                            calculator_tzck_nianlilv.setText(s.toString());
                            // Clamped to the new length so setSelection is never given a position
                            // past the end of the text.
                            calculator_tzck_nianlilv.setSelection(Math.min(editStart - 1,
                                    calculator_tzck_nianlilv.getText().length()));
                        }
                    }

                }

            }
        });
    }

    /**
     * 计算几组数据，金额，利率，存期
     * 
     * @param money_f
     *            金额
     * @param interestRates
     *            利率
     * @param chuqi
     *            存期
     */
    protected void calculatorData(double money_f, double interestRates, double chuqi) {
        // Simple interest on a 360-day year, for example rate 1.35, amount 100000 and 7 days gives
        // 1.35 / 100 × 100000 × 7 / 360 = 26.25, so the total is 100026.25 before formatting.
        double interest = ((interestRates / 100 * money_f * chuqi) / 360);
        // 利息
        calculator_tzck_lixi.setText(Tools.addComma(Tools.retainDicimals(interest)));
        // 本息合计
        calculator_tzck_benxiheji.setText(Tools.addComma(Tools.retainDicimals(money_f + interest)));

    }

    /**
     * 
     * 获取存期数据
     */
    private void getData() {
        // The two term options are built only when the fragment has no arguments; with arguments,
        // latelyEntitys stays null, chuqiValue stays 0 so any computed interest is 0, and
        // onCheckedChanged does nothing.
        Bundle bundle = getArguments();
        if (bundle == null) {
            latelyEntitys = new ArrayList<LatelyEntity>();
            LatelyEntity le1 = new LatelyEntity();
            // The id string is also the term length in days; it is parsed into chuqiValue when
            // this option is chosen.
            le1.setId("1");
            le1.setName("一天");
            latelyEntitys.add(le1);

            LatelyEntity le2 = new LatelyEntity();
            le2.setId("7");
            le2.setName("七天");
            latelyEntitys.add(le2);
            // Defaults the term to the first entry, "1", so chuqiValue starts at 1.0 and the term
            // label shows its name.
            chuqiValue = Float.parseFloat(latelyEntitys.get(0).getId());
            calculator_tzck_cq.setText(latelyEntitys.get(0).getName());
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == calculator_tzck_dateId) {
            // 选择器的事件
            DatePickerDialog beginDateDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // DatePicker months are zero-based, so one is added for display, and the
                    // dialog is opened with mMonth_begin - 1 for the same reason. The date is only
                    // displayed and never used in the calculation.
                    mYear_begin = year;
                    mMonth_begin = monthOfYear + 1;
                    mDay_begin = dayOfMonth;
                    calculator_tzck_qcrq.setText(mYear_begin + "年" + mMonth_begin + "月" + mDay_begin + "日");
                }
            }, mYear_begin, mMonth_begin - 1, mDay_begin);
            beginDateDialog.setTitle("设置起存日期");
            beginDateDialog.show();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the newly checked button matters; the button being unchecked also calls this with
        // false and is ignored.
        if (isChecked) {
            String id = "";
            String name = "";
            String value = "";
            if (latelyEntitys != null) {

                if (buttonView.getId() == calculator_tzck_radionbutton01) {
                    id = latelyEntitys.get(0).getId();
                    name = latelyEntitys.get(0).getName();
                    value = latelyEntitys.get(0).getValue();

                } else if (buttonView.getId() == calculator_tzck_radionbutton02) {
                    id = latelyEntitys.get(1).getId();
                    name = latelyEntitys.get(1).getName();
                    value = latelyEntitys.get(1).getValue();
                }
                // chuqiValue is set before the rate field is written below, because setText fires
                // the rate watcher, which recalculates with the new term.
                chuqiValue = Float.parseFloat(id);
                calculator_tzck_cq.setText(name);
                if (!TextUtils.isEmpty(value)) {
                    calculator_tzck_nianlilv.setText(value);
                }
                String moneyValue = calculator_tzck_ckjine.getText().toString().trim();
                if (!TextUtils.isEmpty(moneyValue)) {
                    // A trailing decimal point is dropped before validation, e.g. "60000." becomes
                    // "60000".
                    if ('.' == moneyValue.charAt(moneyValue.length() - 1)) {
                        moneyValue = moneyValue.substring(0, moneyValue.length() - 1);
                    }
                    String money_f = moneyValue;
                    String nll = calculator_tzck_nianlilv.getText().toString().trim().replace("%", "");
                    if (!TextUtils.isEmpty(money_f) && !TextUtils.isEmpty(nll) && Tools.isMoney(money_f)
                            && Tools.isMoney(nll)) {
                        // Unlike the text watchers, an amount below 50000 leaves the previous
                        // results on screen instead of resetting them to 0.00.
                        if (Float.parseFloat(money_f) >= 50000) {
                            calculatorData(Double.parseDouble(money_f), Double.parseDouble(nll), chuqiValue);
                        }
                    }
                }
            }
        }
    }
}
