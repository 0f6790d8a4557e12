/*
 * Simple-interest calculator for a fixed-term deposit, where the user enters an amount and an
 * annual rate percentage, picks a term from a popup list and picks a start date. The term list
 * comes from getData, which is shown by initpop's adapter, and the selected term's id is kept in
 * chuqiValue as a number of years. Edits to either input field, or a new term choice, call
 * calculatorData, which writes the interest and the principal-plus-interest into the two result
 * views. The chosen start date is only displayed and never enters the calculation.
 */
package com.alritro.meap.widget.caculate.financial;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alritro.meap.core.common.ToastUtil;
import com.alritro.meap.core.common.utils.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 整存整取利息计算
 */
public class ZhengCunZhengQuFragment extends Fragment implements View.OnClickListener {

	private LinearLayout zhengcunzhengqu_begindate;
	/** 保存日期的组件 */
	private TextView calculator_activity_body_zczq_text01, calculator_activity_body_zczq_text02;
	/**
	 * text03 holds the deposit amount and text04 the annual rate in percent.
	 */
	private EditText calculator_activity_body_zczq_text03, calculator_activity_body_zczq_text04;
	/**
	 * text05 shows the computed interest and text06 the amount plus interest.
	 */
	private TextView calculator_activity_body_zczq_text05, calculator_activity_body_zczq_text06;
	private LinearLayout calculator_activity_body_zczq_lin02;
	private ListView popListView;
	private PopupWindow pop;
	private Context mContext;
	/**
	 * Resource ids resolved by name in onViewCreated are kept here so that onClick can tell the
	 * two clickable rows apart.
	 */
	private int zhengcunzhengqu_begindateId;
	private int calculator_activity_body_zczq_lin02Id;
	private Bundle bundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locks the host activity to portrait for as long as this fragment is created on it.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Term length in years, used as the multiplier in calculatorData. It stays 0 until getData
	 * sets it to 0.25 or the user picks a term from the popup.
	 */
	private double chuqiValue = 0.00d;

	/**
	 * 初始化PopWindow
	 *
	 * @param latelyEntitys
	 */
	private void initpop(final List<LatelyEntity> latelyEntitys) {
		// Binds the term list to the popup ListView, so popListView must already be bound, which
		// onViewCreated does before it calls getData.
		MyBaseAdapter adapter = new MyBaseAdapter(latelyEntitys);
		popListView.setAdapter(adapter);
		popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {

				LatelyEntity le = latelyEntitys.get(position);
				String id = le.getId();
				String name = le.getName();
				String value = le.getValue();
				// The entry id is parsed as a number of years, for example "0.5" for six months.
				// This call sits outside the try below.
				chuqiValue = Double.parseDouble(id);
				calculator_activity_body_zczq_text02.setText(name);
				// A non-empty value replaces the rate field. That fires the rate TextWatcher,
				// which may recalculate on its own before the recalculation that follows here.
				if (value != null && !"".equals(value)) {
					calculator_activity_body_zczq_text04.setText(value);
				}

				if (pop.isShowing()) {

					pop.dismiss();

				}
				String str = calculator_activity_body_zczq_text03.getText().toString().trim();
				String nll = calculator_activity_body_zczq_text04.getText().toString().trim();
				if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(nll)) {
					// A trailing decimal point is dropped before parsing, so "500." is read as
					// 500.
					if (str.charAt(str.length() - 1) == '.') {
						str = str.substring(0, str.length() - 1);
					}
					double money_f;
					double interestRates;
					try {
						money_f = Double.parseDouble(str);
						// The rate may carry a percent sign here, so "2.75%" becomes 2.75. If
						// either value fails to parse, the method returns and leaves the results
						// as they were.
						interestRates = Double.parseDouble(nll.replace("%", ""));
					} catch (NumberFormatException e) {
						return;
					}
					// This path recalculates for any positive amount, while the TextWatchers
					// require at least 50.
					if (money_f > 0) {
						calculatorData(money_f, interestRates, chuqiValue);
					}
				}
			}
		});
	}

	/**
	 * Shows each term entry's name as one row of the popup list.
	 */
	private class MyBaseAdapter extends BaseAdapter {
		private final List<LatelyEntity> latelyEntitys;

		public MyBaseAdapter(List<LatelyEntity> latelyEntitys) {
			this.latelyEntitys = latelyEntitys;
		}

		@Override
		public int getCount() {
			return latelyEntitys.size();
		}

		@Override
		public Object getItem(int position) {
			return latelyEntitys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LatelyEntity le = latelyEntitys.get(position);
			String name = le.getName();
			int popViewId =
					mContext.getResources().getIdentifier("nsmeap_calculator_pop_item_activity", "layout",
							mContext.getPackageName());
			// A fresh row is inflated on every call and convertView is not reused. Layout and view
			// ids are looked up by name through getIdentifier.
			View view = View.inflate(mContext, popViewId, null);
			int calculator_pop_item_tv =
					mContext.getResources().getIdentifier("calculator_pop_item_tv", "id", mContext.getPackageName());
			TextView tv = (TextView) view.findViewById(calculator_pop_item_tv);
			tv.setText(name);
			return view;
		}
	}

	/**
	 * Captured once when the fragment is constructed, so the default start date is the day of
	 * construction.
	 */
	private final Calendar c = Calendar.getInstance();
	private int mYear_begin;
	private int mMonth_begin;
	private int mDay_begin;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mContext is first set here, and onViewCreated and the adapter depend on it being
		// non-null.
		mContext = getActivity();
		int layoutId = mContext.getResources().getIdentifier("nsmeap_zhengcunzhengqu", "layout", mContext.getPackageName());
		return inflater.inflate(layoutId, null);
	}

	/** 没有传入参数时填充默认的存期列表 */
	private void getData() {

		// The default term list is built only when the fragment has no arguments. With arguments,
		// this method leaves the popup without an adapter and the term fields untouched.
		bundle = getArguments();
		if (bundle == null) {
			List<LatelyEntity> latelyEntitys = new ArrayList<LatelyEntity>();
			LatelyEntity le = new LatelyEntity();
			le.setId("0.25");
			// Matches the first entry, three months as 0.25 years, which is also the term shown in
			// text02 below.
			chuqiValue = 0.25;
			le.setName("三个月");
			latelyEntitys.add(le);
			le = new LatelyEntity();
			le.setId("0.5");
			le.setName("六个月");
			latelyEntitys.add(le);
			le = new LatelyEntity();
			le.setId("1");
			le.setName("一年");
			latelyEntitys.add(le);
			le = new LatelyEntity();
			le.setId("2");
			le.setName("两年");
			latelyEntitys.add(le);
			le = new LatelyEntity();
			le.setId("3");
			le.setName("三年");
			latelyEntitys.add(le);
			le = new LatelyEntity();
			le.setId("5");
			le.setName("五年");
			latelyEntitys.add(le);
			calculator_activity_body_zczq_text02.setText(latelyEntitys.get(0).getName());
			// None of the default entries sets a value, so the rate field receives whatever
			// getValue returns for an unset entry. The TextWatchers are not attached yet, so this
			// does not trigger a calculation.
			calculator_activity_body_zczq_text04.setText(latelyEntitys.get(0).getValue());
			initpop(latelyEntitys);
			calculator_activity_body_zczq_text03.setEnabled(true);
			calculator_activity_body_zczq_text04.setEnabled(true);
		}
	}

	/** 视图创建后绑定控件并设置监听 */
	@SuppressLint("NewApi")
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		int calculator_activity_body_zczq_text03Id =
				mContext.getResources().getIdentifier("calculator_activity_body_zczq_text03", "id", mContext.getPackageName());
		calculator_activity_body_zczq_text03 = (EditText) view.findViewById(calculator_activity_body_zczq_text03Id);
		int calculator_activity_body_zczq_text04Id =
				mContext.getResources().getIdentifier("calculator_activity_body_zczq_text04", "id", mContext.getPackageName());
		calculator_activity_body_zczq_text04 = (EditText) view.findViewById(calculator_activity_body_zczq_text04Id);
		calculator_activity_body_zczq_lin02Id =
				mContext.getResources().getIdentifier("calculator_activity_body_zczq_lin02", "id", mContext.getPackageName());
		calculator_activity_body_zczq_lin02 = (LinearLayout) view.findViewById(calculator_activity_body_zczq_lin02Id);
		calculator_activity_body_zczq_lin02.setOnClickListener(this);

		zhengcunzhengqu_begindateId =
				mContext.getResources().getIdentifier("zhengcunzhengqu_begindate", "id", mContext.getPackageName());
		zhengcunzhengqu_begindate = (LinearLayout) view.findViewById(zhengcunzhengqu_begindateId);
		zhengcunzhengqu_begindate.setOnClickListener(this);
		int calculator_activity_body_zczq_text01Id =
				mContext.getResources().getIdentifier("calculator_activity_body_zczq_text01", "id", mContext.getPackageName());
		calculator_activity_body_zczq_text01 = (TextView) view.findViewById(calculator_activity_body_zczq_text01Id);
		int calculator_activity_body_zczq_text02Id =
				mContext.getResources().getIdentifier("calculator_activity_body_zczq_text02", "id", mContext.getPackageName());
		calculator_activity_body_zczq_text02 = (TextView) view.findViewById(calculator_activity_body_zczq_text02Id);
		int calculator_activity_body_zczq_text05Id =
				mContext.getResources().getIdentifier("calculator_activity_body_zczq_text05", "id", mContext.getPackageName());
		calculator_activity_body_zczq_text05 = (TextView) view.findViewById(calculator_activity_body_zczq_text05Id);
		int calculator_activity_body_zczq_text06Id =
				mContext.getResources().getIdentifier("calculator_activity_body_zczq_text06", "id", mContext.getPackageName());
		calculator_activity_body_zczq_text06 = (TextView) view.findViewById(calculator_activity_body_zczq_text06Id);

		this.mYear_begin = c.get(Calendar.YEAR);
		// Calendar months are 0-based and are stored 1-based here for display. onClick converts
		// them back when it opens the picker.
		this.mMonth_begin = c.get(Calendar.MONTH) + 1;
		this.mDay_begin = c.get(Calendar.DAY_OF_MONTH);
		calculator_activity_body_zczq_text01.setText(mYear_begin + "年" + mMonth_begin + "月" + mDay_begin + "日");
		int calculator_pop_activity =
				mContext.getResources().getIdentifier("nsmeap_calculator_pop_activity", "layout", mContext.getPackageName());
		View popView = View.inflate(getActivity(), calculator_pop_activity, null);
		int calculator_pop_listview =
				mContext.getResources().getIdentifier("calculator_pop_listview", "id", mContext.getPackageName());
		popListView = (ListView) popView.findViewById(calculator_pop_listview);

		pop = new PopupWindow(popView, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// A background drawable is set together with outside-touchable and focusable so that
		// touching outside the popup dismisses it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		// Must run after every view and popListView is bound, because getData writes to text02 and
		// text04 and calls initpop. It also runs before the watchers below are added.
		getData();

		calculator_activity_body_zczq_text03.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Every touch on the amount field shows a minimum-amount toast. Returning false
				// lets the EditText still take focus and handle the touch normally.
				ToastUtil.getInstance().showToast(getActivity(), "金额必须大于50元");
				return false;
			}

		});
		calculator_activity_body_zczq_text03.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String moneyValue = calculator_activity_body_zczq_text03.getText().toString().trim();
				String nll = calculator_activity_body_zczq_text04.getText().toString().trim();

				// Recalculates only when both fields pass Tools.isMoney and the amount is at least
				// 50. Otherwise both results are reset to "0.00", for example an amount of 30
				// shows 0.00 and 0.00.
				if (!TextUtils.isEmpty(moneyValue) && Tools.isMoney(moneyValue) && Tools.isMoney(nll)
						&& Float.parseFloat(moneyValue) >= 50) {
					calculatorData(Double.parseDouble(moneyValue), Double.parseDouble(nll), chuqiValue);
				} else {
					calculator_activity_body_zczq_text05.setText("0.00");
					calculator_activity_body_zczq_text06.setText("0.00");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int editStart = calculator_activity_body_zczq_text03.getSelectionStart();
				int editEnd = calculator_activity_body_zczq_text03.getSelectionEnd();
				if (String.valueOf(s).contains("\\.") && s.length() > 0) {
					int tempSelection = editStart;
					// Removes the character before the cursor and writes the text back, then puts
					// the cursor at its old position.
					s.delete(editStart - 1, editEnd);
					calculator_activity_body_zczq_text03.setText(s);
					calculator_activity_body_zczq_text03.setSelection(tempSelection);
				}
			}
		});

		calculator_activity_body_zczq_text04.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String moneyValue = calculator_activity_body_zczq_text03.getText().toString().trim();
				String nll = calculator_activity_body_zczq_text04.getText().toString().trim();
				// Same check as the amount watcher, so editing either field recalculates from the
				// current contents of both. Unlike the term-click path, the rate is parsed here
				// without stripping a percent sign.
				if (!TextUtils.isEmpty(moneyValue) && Tools.isMoney(moneyValue) && Tools.isMoney(nll)
						&& Float.parseFloat(moneyValue) >= 50) {

					calculatorData(Double.parseDouble(moneyValue), Double.parseDouble(nll), chuqiValue);

				} else {
					calculator_activity_body_zczq_text05.setText("0.00");
					calculator_activity_body_zczq_text06.setText("0.00");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// When Tools.remainFourDecimal accepts the text, it is left as typed.
				if (Tools.remainFourDecimal(s.toString())) {
					return;
				}
				String str = calculator_activity_body_zczq_text04.getText().toString();
				int editStart = calculator_activity_body_zczq_text04.getSelectionStart();
				int editEnd = calculator_activity_body_zczq_text04.getSelectionEnd();
				if (TextUtils.isEmpty(str))
					return;
				else if (str.indexOf(".") == -1) {
					// A rate without a decimal point is cut to its first two characters, so "345"
					// becomes "34" with the cursor at the end.
					if (str.length() >= 2) {
						calculator_activity_body_zczq_text04.setText(str.subSequence(0, 2));
						calculator_activity_body_zczq_text04.setSelection(2);
					}
				} else {
					// For a rate with a point, the character just before the selection end is
					// deleted and the cursor is moved back one, capped at the new text length.
					s.delete(editEnd - 1, editEnd);
					calculator_activity_body_zczq_text04.setText(s.toString());
					calculator_activity_body_zczq_text04.setSelection(Math.min(editStart - 1,
							calculator_activity_body_zczq_text04.getText().length()));
				}
			}

		});
	}

	protected void calculatorData(double money_f, double interestRates, double period) {
		// Plain simple interest: rate percent over 100, times amount, times years. For example,
		// 10000 at 2.75 for 1 year gives 275, and a total of 10275 before formatting through
		// Tools.retainDicimals and Tools.addComma.
		double interest = interestRates / 100 * money_f * period;
		calculator_activity_body_zczq_text05.setText(Tools.addComma(Tools.retainDicimals(interest)));
		calculator_activity_body_zczq_text06.setText(Tools.addComma(Tools.retainDicimals(money_f + interest)));
	}

	@SuppressLint({"NewApi", "NewApi"})
	@Override
	public void onClick(View v) {
		if (v.getId() == zhengcunzhengqu_begindateId) {
			DatePickerDialog beginDateDialog =
					new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							mYear_begin = year; // 获得日期设置对话框里面的年数...
							mMonth_begin = monthOfYear + 1;
							mDay_begin = dayOfMonth;
							calculator_activity_body_zczq_text01.setText(mYear_begin + "年" + mMonth_begin + "月" + mDay_begin
									+ "日");
						}
					}, mYear_begin, mMonth_begin - 1, mDay_begin);

			beginDateDialog.setTitle("设置起存日期");
			beginDateDialog.show();
		} else if (v.getId() == calculator_activity_body_zczq_lin02Id) {
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The soft keyboard is hidden before the term popup drops down beneath the clicked
			// row.
			imm.hideSoftInputFromWindow(calculator_activity_body_zczq_lin02.getWindowToken(), 0);
			pop.showAsDropDown(v);

		}
	}

}
