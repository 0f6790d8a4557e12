/*
 * Runs a savings calculator screen: the user enters a fixed monthly deposit and a yearly rate in
 * percent, picks a term of one, three or five years and a start date, and sees the deposit sum,
 * the interest and the total. The layout and views are looked up by resource name at runtime, and
 * onViewCreated wires every listener. The two text watchers, the term radio buttons and the date
 * dialog all read and write the same fields. chuqiValue holds the term in years, and each
 * recalculation multiplies it by 12 to get months. calculatorData is the one place interest and
 * total are computed, and the start date is only displayed, never used in the math.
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

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 零存整取
 * 
 */
public class LingCunZhengQuFragment extends Fragment implements CompoundButton.OnCheckedChangeListener,
		View.OnClickListener {

	/**
	 * Term entries in radio-button order, where index 0, 1 and 2 are one, three and five years;
	 * onCheckedChanged reads their values as rates. getData fills this list only when the fragment
	 * has no arguments.
	 */
	private List<LatelyEntity> latelyEntitys;
	private EditText lczq_text02;
	private EditText calculator_activity_body_lczq_text03;
	private TextView lczq_text01;
	private TextView lczq_text04;
	private TextView lczq_text05;
	private TextView lczq_text06;
	private LinearLayout calculator_activity_body_lczq_date; // 起存日期
	private RadioButton oneY;
	private RadioButton threeY;
	private RadioButton fiveY;
	/**
	 * Start date shown in lczq_text01, with the month kept 1-based (January = 1); onClick
	 * subtracts 1 again because DatePickerDialog expects 0-based months.
	 */
	private int mYear_begin, mMonth_begin, mDay_begin;
	private Context mContext;
	/**
	 * Read once when the fragment object is created, so the default start date is the day of that
	 * creation.
	 */
	private final Calendar c = Calendar.getInstance();
	/**
	 * Term in years (1, 3 or 5); it starts at 1 so results can appear before any radio button is
	 * checked.
	 */
	private float chuqiValue = 1;
	/**
	 * Resource ids looked up by name in onViewCreated and kept so the listeners can tell which
	 * view fired.
	 */
	private int calculator_activity_rb_chuqi01, calculator_activity_rb_chuqi02, calculator_activity_rb_chuqi03,
			calculator_activity_body_lczq_dateId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		// Locks the whole host activity, not just this fragment, to portrait.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The layout id is resolved by name; getIdentifier returns 0 if the package has no layout
		// of that name.
		int fragment = mContext.getResources().getIdentifier("nsmeap_lingcunzhengqu", "layout",
				mContext.getPackageName());
		return inflater.inflate(fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		int calculator_activity_body_lczq_text02 = mContext.getResources().getIdentifier(
				"calculator_activity_body_lczq_text02", "id", mContext.getPackageName());
		lczq_text02 = (EditText) view.findViewById(calculator_activity_body_lczq_text02);

		int calculator_activity_body_lczq_text01 = mContext.getResources().getIdentifier(
				"calculator_activity_body_lczq_text01", "id", mContext.getPackageName());
		lczq_text01 = (TextView) view.findViewById(calculator_activity_body_lczq_text01);

		int calculator_activity_body_lczq_text04 = mContext.getResources().getIdentifier(
				"calculator_activity_body_lczq_text04", "id", mContext.getPackageName());
		lczq_text04 = (TextView) view.findViewById(calculator_activity_body_lczq_text04);

		int calculator_activity_body_lczq_text05 = mContext.getResources().getIdentifier(
				"calculator_activity_body_lczq_text05", "id", mContext.getPackageName());
		lczq_text05 = (TextView) view.findViewById(calculator_activity_body_lczq_text05);

		int calculator_activity_body_lczq_text06 = mContext.getResources().getIdentifier(
				"calculator_activity_body_lczq_text06", "id", mContext.getPackageName());
		lczq_text06 = (TextView) view.findViewById(calculator_activity_body_lczq_text06);

		int calculator_activity_body_lczq_text03Id = mContext.getResources().getIdentifier(
				"calculator_activity_body_lczq_text03", "id", mContext.getPackageName());
		calculator_activity_body_lczq_text03 = (EditText) view.findViewById(calculator_activity_body_lczq_text03Id);
		// The list must exist before getData adds to it.
		latelyEntitys = new ArrayList<LatelyEntity>();
		getData();
		calculator_activity_body_lczq_dateId = mContext.getResources().getIdentifier(
				"calculator_activity_body_lczq_date", "id", mContext.getPackageName());
		calculator_activity_body_lczq_date = (LinearLayout) view.findViewById(calculator_activity_body_lczq_dateId);
		calculator_activity_body_lczq_date.setOnClickListener(this);

		mYear_begin = c.get(Calendar.YEAR); // 获取当前年份
		mMonth_begin = c.get(Calendar.MONTH) + 1;// 获取当前月份
		mDay_begin = c.get(Calendar.DAY_OF_MONTH);

		lczq_text01.setText(mYear_begin + "年" + mMonth_begin + "月" + mDay_begin + "日");

		calculator_activity_rb_chuqi01 = mContext.getResources().getIdentifier("calculator_activity_rb_chuqi01", "id",
				mContext.getPackageName());
		oneY = (RadioButton) view.findViewById(calculator_activity_rb_chuqi01);
		oneY.setOnCheckedChangeListener(this);
		calculator_activity_rb_chuqi02 = mContext.getResources().getIdentifier("calculator_activity_rb_chuqi02", "id",
				mContext.getPackageName());
		threeY = (RadioButton) view.findViewById(calculator_activity_rb_chuqi02);
		threeY.setOnCheckedChangeListener(this);
		calculator_activity_rb_chuqi03 = mContext.getResources().getIdentifier("calculator_activity_rb_chuqi03", "id",
				mContext.getPackageName());
		fiveY = (RadioButton) view.findViewById(calculator_activity_rb_chuqi03);
		fiveY.setOnCheckedChangeListener(this);

		// 金额最低5
		calculator_activity_body_lczq_text03.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ToastUtil.getInstance().showToast(getActivity(), "金额必须大于5元");
				return false;
			}
		});

		// 金额
		calculator_activity_body_lczq_text03.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// onTextChanged runs after the new text is already in the field, so both reads see
				// current values.
				String rateValue = lczq_text02.getText().toString().trim();
				String moneyValue = calculator_activity_body_lczq_text03.getText().toString().trim();

				if (!TextUtils.isEmpty(moneyValue) && Tools.isMoney(moneyValue)) { // 预计金额
					// Deposit sum = monthly amount × years × 12; for example, 100 with a
					// three-year term gives 3600. It is shown for any valid amount, even one below
					// 5.
					lczq_text04.setText(Tools.retainDicimals(Double.parseDouble(moneyValue) * chuqiValue * 12));
				} else {
					lczq_text04.setText("0.00");
				}

				// Interest and total need an amount of at least 5 and a valid rate, otherwise both
				// reset; for example, an amount of 4.5 shows 0.00 and 0.00.
				if (!TextUtils.isEmpty(moneyValue) && Tools.isMoney(moneyValue) && Tools.isMoney(rateValue)
						&& Float.parseFloat(moneyValue) >= 5) {
					calculatorData(Double.parseDouble(moneyValue), Double.parseDouble(rateValue), chuqiValue);
				} else {
					lczq_text05.setText("0.00");
					lczq_text06.setText("0.00");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 原始光标位置
				int editStart = calculator_activity_body_lczq_text03.getSelectionStart();
				int editEnd = calculator_activity_body_lczq_text03.getSelectionEnd();
				if (String.valueOf(s).contains("\\.") && s.length() > 0) {
					int tempSelection = editStart;
					// Deletes the character before the cursor plus any selected range, then sets
					// the text again, which runs this watcher once more.
					s.delete(editStart - 1, editEnd);
					calculator_activity_body_lczq_text03.setText(s);
					calculator_activity_body_lczq_text03.setSelection(tempSelection);
				}
			}
		});

		// 利率
		lczq_text02.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A rate change uses the same threshold as the amount watcher but leaves the
				// deposit sum alone, since the rate does not affect it.
				String rateValue = lczq_text02.getText().toString().trim();
				String moneyValue = calculator_activity_body_lczq_text03.getText().toString().trim();
				if (!TextUtils.isEmpty(moneyValue) && Tools.isMoney(moneyValue) && Tools.isMoney(rateValue)
						&& Float.parseFloat(moneyValue) >= 5) {
					calculatorData(Double.parseDouble(moneyValue), Double.parseDouble(rateValue), chuqiValue);
				} else {
					lczq_text05.setText("0.00");
					lczq_text06.setText("0.00");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// When Tools.remainFourDecimal rejects the text, one cut is made; the setText
				// calls below run this watcher again, so cutting repeats until the text is
				// accepted or no branch applies.
				if (!Tools.remainFourDecimal(s.toString())) {
					String str = lczq_text02.getText().toString();
					int editStart = lczq_text02.getSelectionStart();
					int editEnd = lczq_text02.getSelectionEnd();
					if (!TextUtils.isEmpty(str)) {
						if (str.indexOf(".") == -1) {
							// Without a decimal point the rate is cut to its first two characters,
							// so a rejected "123" becomes "12" with the cursor at the end; a
							// shorter text is left as it is.
							if (str.length() >= 2) {
								lczq_text02.setText(str.subSequence(0, 2));
								lczq_text02.setSelection(2);
							}
						} else {
							// With a decimal point, the character just before the selection end is
							// removed and the cursor moves back one, capped at the new length.
							s.delete(editEnd - 1, editEnd);
							lczq_text02.setText(s.toString());
							lczq_text02.setSelection(Math.min(editStart - 1,
									lczq_text02.getText().length()));
						}
					}
				}
			}
		});

	}

	/**
	 * 利率，存期，本息合计
	 * 
	 * @param money_f
	 * @param interestRates
	 * @param periodValue
	 */
	protected void calculatorData(double money_f, double interestRates, double periodValue) {
		// Each monthly deposit earns simple interest for the months it stays in: rate is a percent
		// per year. Example: money 100, rate 3, period 1 gives 3 / 100 / 12 × 100 × 12 × 13 / 2 =
		// 19.5 interest and 1219.5 in total. The total adds interest to the deposit sum shown in
		// lczq_text04.
		double months = periodValue * 12;
		double interest = (interestRates / 100 / 12) * money_f * months * (months + 1) / 2; // 利息
		double principal_interest = money_f * months + interest; // 本息合计
		// Both values are rounded by Tools.retainDicimals before Tools.addComma groups the digits;
		// this method never touches the deposit sum in lczq_text04.
		lczq_text05.setText(Tools.addComma(Tools.retainDicimals(interest)));
		lczq_text06.setText(Tools.addComma(Tools.retainDicimals(principal_interest)));
	}

	/**
	 * Adds the three terms in the order onCheckedChanged indexes them, with ids 1, 3 and 5; with a
	 * non-null arguments bundle the list stays empty.
	 */
	private void getData() {
		Bundle bundle = getArguments();
		if (bundle == null) {
			LatelyEntity le = new LatelyEntity();
			le.setId("1");
			le.setName("1年");
			latelyEntitys.add(le);

			LatelyEntity le1 = new LatelyEntity();
			le1.setId("3");
			le1.setName("三年");
			latelyEntitys.add(le1);

			LatelyEntity le2 = new LatelyEntity();
			le2.setId("5");
			le2.setName("五年");
			latelyEntitys.add(le2);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking a button also calls this listener, so only the newly checked button is
		// handled.
		if (isChecked && latelyEntitys != null) {
			String interestRates_S = "";
			if (buttonView.getId() == calculator_activity_rb_chuqi01) {
				interestRates_S = latelyEntitys.get(0).getValue();
				// chuqiValue is set before setText on the rate field because that setText fires
				// the rate watcher, which recalculates with whatever term is current.
				chuqiValue = 1;
			} else if (buttonView.getId() == calculator_activity_rb_chuqi02) {
				interestRates_S = latelyEntitys.get(1).getValue();
				chuqiValue = 3;
			} else if (buttonView.getId() == calculator_activity_rb_chuqi03) {
				interestRates_S = latelyEntitys.get(2).getValue();
				chuqiValue = 5;
			}
			// An empty entry value keeps the rate the user typed.
			if (!TextUtils.isEmpty(interestRates_S)) {
				lczq_text02.setText(interestRates_S);
			}
			String rateValue = lczq_text02.getText().toString().trim();

			String moneyValue = calculator_activity_body_lczq_text03.getText().toString().trim();
			if(!TextUtils.isEmpty(moneyValue)){
				// One trailing point is dropped, so input such as "100." is treated as 100.
				char mo = moneyValue.charAt(moneyValue.length() - 1);
				if(mo == '.'){
					moneyValue = moneyValue.substring(0, moneyValue.length() - 1);
				}
			}
			if (!TextUtils.isEmpty(moneyValue) && Tools.isMoney(moneyValue)) {
				double dd = Double.parseDouble(String.valueOf(Double.parseDouble(moneyValue) * chuqiValue * 12));
				// The product goes through a String into BigDecimal, so rounding half up to 2
				// decimals works on the printed value rather than on the binary double. Example:
				// 33.3 × 3 × 12 prints as 1198.8.
				double v = new BigDecimal(String.valueOf(dd)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				// NumberFormat uses the default locale, so the decimal separator follows the
				// device setting; grouping is off here, unlike the grouping applied in
				// calculatorData.
				NumberFormat nf = NumberFormat.getInstance();
				nf.setGroupingUsed(false);// true时的格式：1,234,567,890 false时的格式：1234567890
				lczq_text04.setText(nf.format(v));
			}
			// If the amount is invalid or below 5, earlier results stay on screen instead of being
			// reset.
			if (!TextUtils.isEmpty(rateValue) && !TextUtils.isEmpty(moneyValue) && Tools.isMoney(moneyValue)
					&& Tools.isMoney(rateValue) && Float.parseFloat(moneyValue) >= 5) {
				calculatorData(Double.parseDouble(moneyValue), Double.parseDouble(rateValue), chuqiValue);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the start-date row is handled; the chosen date updates the date fields and
		// lczq_text01, but no calculation reads it.
		if (v.getId() == calculator_activity_body_lczq_dateId) {
			DatePickerDialog beginDateDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					mYear_begin = year;
					mMonth_begin = monthOfYear + 1;
					mDay_begin = dayOfMonth;
					lczq_text01.setText(mYear_begin + "年" + mMonth_begin + "月" + mDay_begin + "日");
				}
			}, mYear_begin, mMonth_begin - 1, mDay_begin);
			beginDateDialog.setTitle("设置起存日期");
			beginDateDialog.show();
		}
	}
}
