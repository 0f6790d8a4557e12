/*
 * Loan calculator screen with three inputs: the loan amount, the term in months and the annual
 * rate in percent. Each keystroke parses the changed field into a field of this class and reruns
 * calculatorData. Toggling either repayment-type radio button also reruns it, and it writes total
 * interest and total repayment into two text views. The parsed values are state shared by the
 * three watchers and the radio listener, so each recalculation uses the field that just changed
 * together with the other two as last parsed. onCreateView must run first, because the watchers
 * and calculatorData use views it looks up.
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
 * 贷款计算器 每次输入贷款金额、输入贷款期限、输入年利率、选择还款类型 后动态计算出利息和本息
 */
public class DaiKuanFragment extends Fragment implements
		OnCheckedChangeListener {
	private EditText dkjeET;
	private EditText dkqxET;
	private EditText nllET;
	private TextView lxTV;
	private TextView bxTV;
	private RadioButton rb01;
	private RadioButton rb02;
	/**
	 * Last parsed inputs. Each watcher resets its own value to 0 on empty or rejected text, and
	 * calculatorData then shows 0 instead of a result.
	 */
	private double daikuanjine = 0;
	/**
	 * Resource ids found by name in onCreateView. onCheckedChanged compares the toggled button's
	 * id against them.
	 */
	private int calculator_activity_rb_leixing01Id;
	private int calculator_activity_rb_leixing02Id;
	private int daikuanqixian = 0;
	private double nianlilv = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Asks the hosting activity, not only this fragment's view, to stay in portrait as soon as
		// the fragment is created.
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout and every view id are looked up by name with getIdentifier in the host
		// package instead of through R constants, so these strings must match the resource names
		// exactly.
		int layoutId = getResources().getIdentifier("nsmeap_daikuanjisuanqi", "layout",
				getActivity().getPackageName());
		
		// Inflated with a null root, so it is not attached to container here; the framework adds
		// the returned view itself.
		View layout = inflater.inflate(layoutId, null);
		
		int calculator_activity_body_dkjsq_dkjeETId = getResources()
				.getIdentifier("calculator_activity_body_dkjsq_dkjeET", "id",
						getActivity().getPackageName());
		dkjeET = (EditText) layout
				.findViewById(calculator_activity_body_dkjsq_dkjeETId);
		int calculator_activity_body_dkjsq_dkqxETId = getResources()
				.getIdentifier("calculator_activity_body_dkjsq_dkqxET", "id",
						getActivity().getPackageName());
		dkqxET = (EditText) layout
				.findViewById(calculator_activity_body_dkjsq_dkqxETId);
		int calculator_activity_body_dkjsq_nllETId = getResources()
				.getIdentifier("calculator_activity_body_dkjsq_nllET", "id",
						getActivity().getPackageName());
		nllET = (EditText) layout
				.findViewById(calculator_activity_body_dkjsq_nllETId);
		int calculator_activity_body_dkjsq_text04Id = getResources()
				.getIdentifier("calculator_activity_body_dkjsq_text04", "id",
						getActivity().getPackageName());
		lxTV = (TextView) layout
				.findViewById(calculator_activity_body_dkjsq_text04Id);
		int calculator_activity_body_dkjsq_text05Id = getResources()
				.getIdentifier("calculator_activity_body_dkjsq_text05", "id",
						getActivity().getPackageName());
		bxTV = (TextView) layout
				.findViewById(calculator_activity_body_dkjsq_text05Id);
		
		calculator_activity_rb_leixing01Id = getResources().getIdentifier(
				"calculator_activity_rb_leixing01", "id",
				getActivity().getPackageName());
		rb01 = (RadioButton) layout
				.findViewById(calculator_activity_rb_leixing01Id);
		// Both radio buttons report to this fragment's onCheckedChanged.
		rb01.setOnCheckedChangeListener(this);
		calculator_activity_rb_leixing02Id = getResources().getIdentifier(
				"calculator_activity_rb_leixing02", "id",
				getActivity().getPackageName());
		rb02 = (RadioButton) layout
				.findViewById(calculator_activity_rb_leixing02Id);
		rb02.setOnCheckedChangeListener(this);
		dkjeET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Empty text, or text that Tools.isMoney rejects, makes the amount 0.
				if (!TextUtils.isEmpty(s.toString())) {
					if (Tools.isMoney("" + s)) {
						daikuanjine = Double.parseDouble(s.toString());
					} else {
						daikuanjine = 0;
					}
				} else {
					daikuanjine = 0;
				}
				// Recalculates on every keystroke, using the other two inputs' last parsed values.
				calculatorData(daikuanjine, nianlilv, daikuanqixian);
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

				// The term is parsed as a whole number of months and is 0 when the field is empty.
				if (!TextUtils.isEmpty(s.toString())) {
					daikuanqixian = Integer.parseInt(s.toString());
				} else {
					daikuanqixian = 0;
				}
				calculatorData(daikuanjine, nianlilv, daikuanqixian);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Caps the term at 360 months by removing the character just before the cursor.
				// Example: typing 1 after 36 gives 361, which is over 360, so the 1 is deleted and
				// 36 is restored with the cursor after it.
				String string = dkqxET.getText().toString();
				if (!TextUtils.isEmpty(string)) {
					if (Float.parseFloat(string) > 360) {
						int selectionStart = dkqxET.getSelectionStart();
						int selectionEnd = dkqxET.getSelectionEnd();
						s.delete(selectionStart - 1, selectionEnd);
						// setText fires this watcher set again, so onTextChanged re-parses the
						// shortened value and the result refreshes.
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
					// A parse failure on the rate is caught and treated as a rate of 0.
					try {
						nianlilv = Double.parseDouble(s.toString());
					} catch (NumberFormatException e) {
						nianlilv = 0;
					}
				} else {
					nianlilv = 0;
				}
				calculatorData(daikuanjine, nianlilv, daikuanqixian);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// When Tools.remainFourDecimal accepts the text, nothing changes. Otherwise, text
				// containing a decimal point loses the character before the selection end, and
				// text without one keeps only its first two characters, so 123 becomes 12.
				if (Tools.remainFourDecimal(s.toString())) {
				} else {
					String string = nllET.getText().toString();
					int selectionStart = nllET.getSelectionStart();
					int selectionEnd = nllET.getSelectionEnd();
					if (!TextUtils.isEmpty(string)) {
						if (string.indexOf(".") != -1) {
							s.delete(selectionEnd - 1, selectionEnd);
							nllET.setText(s.toString());
							// Math.min keeps the cursor inside the shortened text.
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
	 * Computes total repayment and total interest for principal money_f, annual rate interestRates
	 * in percent and a term of qixian months. All three inputs must be positive, otherwise both
	 * views show 0. If neither radio button is checked, the views keep their earlier text.
	 */
	protected void calculatorData(double money_f, double interestRates, int qixian) {
		double benxi, lixi = 0;
		// Monthly rate as a fraction: an annual 6 becomes 6 / 100 / 12 = 0.005.
		double benjinbianghua = interestRates / 100 / 12;
		if (money_f > 0 && interestRates > 0 && qixian > 0) {
			if (rb01.isChecked()) {
				// 等额本息法
				// 贷款本息和=贷款金额×贷款月数×月利率×（1+月利率）^贷款月数÷{[（1+月利率）^贷款月数]-1}
				benxi = (money_f * qixian * benjinbianghua * Math.pow(
						1 + benjinbianghua, qixian) / (Math.pow(1 + benjinbianghua,
						qixian) - 1));
				// Worked example for 100000 at 6 over 12 months: 1.005^12 is about 1.061678, so
				// benxi = 100000×12×0.005×1.061678/0.061678, about 103279.7, and lixi is about
				// 3279.7.
				lixi = benxi - money_f;
				// Each result is passed through Tools.retainDicimals, then Tools.addComma, before
				// it is shown.
				lxTV.setText(Tools.addComma(Tools.retainDicimals(lixi)));
				bxTV.setText(Tools.addComma(Tools.retainDicimals(benxi)));
			} else if (rb02.isChecked()) {
				// 等额本金法
				// 每月还款利息=贷款金额×月利率×（1－已还款的月数÷总还款月数）
				// 每月还款本金=贷款金额÷总还款月数
				benxi = (qixian + 1) * money_f * benjinbianghua / 2 + money_f;
				// Interest on a balance that falls by equal principal parts sums to
				// money_f×r×(n+1)/2. For 100000 at 0.005 over 12 months that is 13×100000×0.005/2
				// = 3250, so benxi is 103250.
				lixi = (qixian + 1) * money_f * benjinbianghua / 2;
				lxTV.setText(Tools.addComma(Tools.retainDicimals(lixi)));
				bxTV.setText(Tools.addComma(Tools.retainDicimals(benxi)));
			}
		} else {
			// Plain 0 is written without going through the Tools formatting.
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
		// Runs for both checking and unchecking a button, and recalculates either way.
		// calculatorData picks the formula from whichever button is checked at that moment, so
		// isChecked is not used.
		if (buttonView.getId() == calculator_activity_rb_leixing01Id) {
			calculatorData(daikuanjine, nianlilv, daikuanqixian);
		} else if (buttonView.getId() == calculator_activity_rb_leixing02Id) {
			calculatorData(daikuanjine, nianlilv, daikuanqixian);
		}
	}
}
