/*
 * Repayment calculator screen with the same input flow as the loan calculator. Text watchers parse
 * the amount, the term in months and the annual rate in percent into fields of this class, and
 * every change or repayment-type toggle reruns calculatorData. calculatorData fills the interest
 * and total text views. The last parsed amount, rate and term, and a type flag taken from the
 * radio buttons, are also exposed through getters to code outside the fragment. Those getters and
 * calculatorData read views and ids that exist only after onCreateView has run.
 */
package com.alritro.meap.widget.caculate.financial;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alritro.meap.core.common.ToastUtil;
import com.alritro.meap.core.common.utils.Tools;

/**
 * 还款计算器 每次输入贷款金额、输入贷款期限、输入年利率、选择还款类型 后动态计算出利息和本息
 */
public class HuanKuanFragment extends Fragment implements
		OnCheckedChangeListener {
	private EditText dkjeET;
	private EditText dkqxET;
	private EditText nllET;
	private TextView lxTV;
	private TextView bxTV;
	private RadioButton benxi_rb;
	private RadioButton benjin_rb;
	/**
	 * Last parsed inputs. Each is reset to 0 when its field is empty or rejected, and that makes
	 * calculatorData show 0.
	 */
	private double huankuanjine = 0;
	/**
	 * Ids looked up by name and matched against the toggled button in onCheckedChanged.
	 */
	private int calculator_activity_rb_hkjsq_leixing01;
	private int calculator_activity_rb_hkjsq_leixing02;
	private int huankuanqixian = 0;
	private double nianlilv = 0;
	/**
	 * Repayment type set by getFlag: 0 when the equal-installment button is checked, 1 for equal
	 * principal. It keeps its earlier value when neither button is checked.
	 */
	private int flag =0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Asks the hosting activity to stay in portrait as soon as this fragment is created.
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout and view ids are resolved by resource name in the host package, so these
		// strings must match the layout XML.
		int layoutId = getActivity()
				.getResources()
				.getIdentifier("nsmeap_huankuanjisuanqi", "layout",
						getActivity().getPackageName());
		View layout = inflater.inflate(layoutId, null);
		int dkjeETId = getActivity()
				.getResources()
				.getIdentifier("calculator_activity_body_hkjsq_dkjeET", "id",
						getActivity().getPackageName());
		dkjeET = (EditText) layout.findViewById(dkjeETId);
		int calculator_activity_body_hkjsq_dkqxETId = getActivity()
				.getResources()
				.getIdentifier("calculator_activity_body_hkjsq_dkqxET", "id",
						getActivity().getPackageName());
		dkqxET = (EditText) layout
				.findViewById(calculator_activity_body_hkjsq_dkqxETId);
		int calculator_activity_body_hkjsq_nllETId = getActivity()
				.getResources()
				.getIdentifier("calculator_activity_body_hkjsq_nllET", "id",
						getActivity().getPackageName());
		nllET = (EditText) layout
				.findViewById(calculator_activity_body_hkjsq_nllETId);
		int calculator_activity_body_hkjsq_text05 = getActivity()
				.getResources()
				.getIdentifier("calculator_activity_body_hkjsq_text05", "id",
						getActivity().getPackageName());
		lxTV = (TextView) layout.findViewById(calculator_activity_body_hkjsq_text05);
		int calculator_activity_body_hkjsq_text06 = getActivity()
				.getResources()
				.getIdentifier("calculator_activity_body_hkjsq_text06", "id",
						getActivity().getPackageName());
		bxTV = (TextView) layout.findViewById(calculator_activity_body_hkjsq_text06);
		calculator_activity_rb_hkjsq_leixing01 = getActivity()
				.getResources()
				.getIdentifier("calculator_activity_rb_hkjsq_leixing01", "id",
						getActivity().getPackageName());
		benxi_rb = (RadioButton) layout.findViewById(calculator_activity_rb_hkjsq_leixing01);
		calculator_activity_rb_hkjsq_leixing02 = getActivity()
				.getResources()
				.getIdentifier("calculator_activity_rb_hkjsq_leixing02", "id",
						getActivity().getPackageName());
		// The first button's listener is set before the second button is looked up, and both
		// report to onCheckedChanged.
		benxi_rb.setOnCheckedChangeListener(this);
		benjin_rb = (RadioButton) layout.findViewById(calculator_activity_rb_hkjsq_leixing02);
		benjin_rb.setOnCheckedChangeListener(this);
		dkjeET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Text that is empty or that Tools.isMoney rejects gives an amount of 0.
				if (!TextUtils.isEmpty(s.toString())) {
					if (Tools.isMoney("" + s)) {
						huankuanjine = Double.parseDouble(s.toString());
					} else {
						huankuanjine = 0;
					}
				} else {
					huankuanjine = 0;
				}
				// Recalculates with the term and rate as they were last parsed.
				calculatorData(huankuanjine, nianlilv, huankuanqixian);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		dkqxET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (!TextUtils.isEmpty(s.toString())) {
					// The term is taken as a whole number of months.
					huankuanqixian = Integer.parseInt(s.toString());
				} else {
					huankuanqixian = 0;
				}
				calculatorData(huankuanjine, nianlilv, huankuanqixian);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Enforces at most 360 months. When the new text is over that limit, the character
				// before the cursor is removed, so 361 becomes 36, and a toast explains the limit.
				String string = dkqxET.getText().toString();
				if (!TextUtils.isEmpty(string)) {
					if (Float.parseFloat(string) > 360) {
						int selectionStart = dkqxET.getSelectionStart();
						int selectionEnd = dkqxET.getSelectionEnd();
						s.delete(selectionStart - 1, selectionEnd);
						// Resetting the text runs onTextChanged again, which re-parses the trimmed
						// term and refreshes the result.
						dkqxET.setText(s.toString());
						dkqxET.setSelection(selectionStart - 1);
						ToastUtil.getInstance().showToast(getActivity(),
								"还款期限不能超过360个月");
					}
				}
			}
		});
		nllET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (!TextUtils.isEmpty(s.toString())) {
					// An unparsable rate is caught and counted as 0.
					try {
						nianlilv = Double.parseDouble(s.toString());
					} catch (NumberFormatException e) {
						nianlilv = 0;
					}
				} else {
					nianlilv = 0;
				}
				calculatorData(huankuanjine, nianlilv, huankuanqixian);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Nothing changes if Tools.remainFourDecimal accepts the text. Otherwise, text
				// with a decimal point loses the character before the selection end, and
				// whole-number text is cut to its first two characters, so 150 becomes 15.
				if (Tools.remainFourDecimal(s.toString())) {
				} else {
					String string = nllET.getText().toString();
					int selectionStart = nllET.getSelectionStart();
					int selectionEnd = nllET.getSelectionEnd();
					if (!TextUtils.isEmpty(string)) {
						if (string.indexOf(".") != -1) {
							s.delete(selectionEnd - 1, selectionEnd);
							nllET.setText(s.toString());
							// Math.min stops the cursor from landing past the end of the trimmed
							// text.
							nllET.setSelection(Math.min(selectionStart - 1,
									nllET.getText().length()));
						} else {
							if (string.length() >= 2) {
								nllET.setText(string.subSequence(0, 2));
								nllET.setSelection(2);
							}
						}
					}
				}
			}
		});
		return layout;
	}

	/**
	 * Computes total interest and total repayment from a principal, an annual rate in percent and
	 * a term in months. It gives results only when all three are positive and one of the radio
	 * buttons is checked.
	 */
	protected void calculatorData(double money_f, double interestRates, int qixian) {
		double benxi, lixi = 0;
		// Annual percent to monthly fraction: 4.8 / 100 / 12 = 0.004.
		double benjinbianghua = interestRates / 100 / 12;
		if (money_f > 0 && interestRates > 0 && qixian > 0) {
			if (benxi_rb.isChecked()) {
				// 等额本息法
				// 贷款本息和=贷款金额×贷款月数×月利率×（1+月利率）^贷款月数÷{[（1+月利率）^贷款月数]-1}
				benxi = (money_f * qixian * benjinbianghua * Math.pow(
						1 + benjinbianghua, qixian) / (Math.pow(1 + benjinbianghua,
						qixian) - 1));
				// Example for 10000 at 0.004 over 2 months: 1.004^2 = 1.008016, so benxi =
				// 10000×2×0.004×1.008016/0.008016, about 10060.04, and lixi is about 60.04.
				lixi = benxi - money_f;
				lxTV.setText(Tools.addComma(Tools.retainDicimals(lixi)));
				bxTV.setText(Tools.addComma(Tools.retainDicimals(benxi)));
			} else if (benjin_rb.isChecked()) {
				// 等额本金法
				// 每月还款利息=贷款金额×月利率×（1－已还款的月数÷总还款月数）
				// 每月还款本金=贷款金额÷总还款月数
				benxi = (qixian + 1) * money_f * benjinbianghua / 2 + money_f;
				// Equal principal: 3×10000×0.004/2 = 60 interest for the same 10000 over 2 months,
				// so benxi is 10060.
				lixi = (qixian + 1) * money_f * benjinbianghua / 2;
				lxTV.setText(Tools.addComma(Tools.retainDicimals(lixi)));
				bxTV.setText(Tools.addComma(Tools.retainDicimals(benxi)));
			}
		} else {
			// Any non-positive input clears both results to plain 0.
			lxTV.setText("0");
			bxTV.setText("0");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Runs for checking and for unchecking, and recalculates either way. The formula comes
		// from the buttons' current state.
		if (buttonView.getId() == calculator_activity_rb_hkjsq_leixing01) {
			calculatorData(huankuanjine, nianlilv, huankuanqixian);
		} else if (buttonView.getId() == calculator_activity_rb_hkjsq_leixing02) {
			calculatorData(huankuanjine, nianlilv, huankuanqixian);
		}
	}
	
	/**
	 * Amount as last parsed, or 0 when it is empty or rejected by Tools.isMoney.
	 */
	public double getHuanKuanjine() {
		return huankuanjine;
	}

	/**
	 * Annual rate in percent as typed, or 0 when it is empty or unparsable.
	 */
	public double getNianLiLv() {
		return nianlilv;
	}

	/**
	 * Term in months, or 0 when the field is empty.
	 */
	public int getHuanKuanQiXian() {
		return huankuanqixian;
	}
	/**
	 * Re-reads the radio buttons on each call before it returns flag.
	 */
	public int getFlag() {
		if (benxi_rb.isChecked()) {
			flag = 0;
		} else if (benjin_rb.isChecked()) {
			flag = 1;
		}
		return flag;
	}


}
