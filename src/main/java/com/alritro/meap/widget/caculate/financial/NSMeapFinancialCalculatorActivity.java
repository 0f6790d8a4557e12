/*
 * Hosts the deposit, loan and repayment calculators on one portrait screen, swapping fragments
 * into a single body container; its ID, like every layout, view and drawable ID here, is looked up
 * by name at runtime. onCreate binds the views and listeners, then shows the first deposit
 * fragment. The three header tabs go through onClick, which switches panels and the container's
 * fragment, while the four deposit radio buttons go through onCheckedChanged. The repayment
 * panel's button reads the repayment fragment's inputs through setData and starts
 * NSMeapHuanKuanInfoActivity with them.
 */
package com.alritro.meap.widget.caculate.financial;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alritro.meap.core.common.ToastUtil;

/**
 * 理财产品计算器 <br>
 * 贷款/还款计算器
 */
public class NSMeapFinancialCalculatorActivity extends FragmentActivity implements
        CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Shown only by initFragMent at start-up; checking the zczq radio button later swaps in
     * zhengCunZhengQuFragment, a separate instance, under the same tag.
     */
    private ZhengCunZhengQuFragment zhengCunZhengQuFragment1;
    private TongZhiCunKuanFragment tongZhiCunKuanFragment;
    private ZhengCunZhengQuFragment zhengCunZhengQuFragment;
    private LingCunZhengQuFragment lingCunZhengQuFragment;
    private HuoqiFragment huoqiFragment;
    private DaiKuanFragment daiKuanFragment;
    private HuanKuanFragment huanKuanFragment;
    private FragmentManager fragmentManager;
    /**
     * Shared transaction slot; each handler assigns a fresh transaction to it before replacing.
     */
    private FragmentTransaction ft;
    private RadioButton zczqRadioButton, lczqRadioButton, tzckRadioButton, hqRadioButton;
    private TextView dkRadioButton, ckRadioButton, hkRadioButton;
    private LinearLayout groupLayout;
    private LinearLayout cunKuanLinearLayout, toolbar_linear;
    private RelativeLayout info_rl;
    private RelativeLayout huanKuanLinearLayout;
    private Button huankuan_info_btn;
    /**
     * Resource IDs resolved in initView and initFragMent; the click and checked handlers compare
     * getId() against them to pick a branch.
     */
    private int calculator_activity_radiobutton_zczqId;
    private int calculator_activity_radiobutton_lczqId;
    private int calculator_activity_radiobutton_tzckId;
    private int calculator_activity_radiobutton_hqId;
    private int calculator_activity_tv_cunkuanId;
    private int calculator_activity_tv_daikuanId;
    private int calculator_activity_tv_huankuanId;
    private int calculator_activity_body_linearId;

    ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because the platform rejects
        // window features once content has been added.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        int viewId = getResources().getIdentifier("nsmeap_financial_caculator", "layout",
                getPackageName());
        setContentView(viewId);
        // Listeners attached in initView only fire after onCreate returns, and by then
        // initFragMent has set calculator_activity_body_linearId, which both handlers need.
        initView();
        initFragMent();
    }

    private void initFragMent() {
        zhengCunZhengQuFragment1 = new ZhengCunZhengQuFragment();
        fragmentManager = getSupportFragmentManager();
        tongZhiCunKuanFragment = new TongZhiCunKuanFragment();
        lingCunZhengQuFragment = new LingCunZhengQuFragment();
        zhengCunZhengQuFragment = new ZhengCunZhengQuFragment();
        huoqiFragment = new HuoqiFragment();
        daiKuanFragment = new DaiKuanFragment();
        huanKuanFragment = new HuanKuanFragment();
        ft = fragmentManager.beginTransaction();
        calculator_activity_body_linearId = getResources().getIdentifier(
                "calculator_activity_body_linear", "id", getPackageName());
        ft.replace(calculator_activity_body_linearId, zhengCunZhengQuFragment1, "zczq");
        ft.commit();
    }

    private void initView() {
        int calculator_activity_relative_hkjhjsqId = getResources().getIdentifier(
                "calculator_activity_relative_hkjhjsq", "id", getPackageName());
        info_rl = (RelativeLayout) findViewById(calculator_activity_relative_hkjhjsqId);
        int calculator_activity_relative_ckjsqId = getResources().getIdentifier(
                "calculator_activity_relative_ckjsq", "id", getPackageName());
        // cunKuanLinearLayout is later looked up from this same ID, and huanKuanLinearLayout from
        // the same ID as info_rl, so each pair is one view under two names; a visibility change
        // through either name affects both.
        toolbar_linear = (LinearLayout) findViewById(calculator_activity_relative_ckjsqId);
        int calculator_activity_linearId = getResources().getIdentifier(
                "calculator_activity_linear", "id", getPackageName());
        groupLayout = (LinearLayout) findViewById(calculator_activity_linearId);
        calculator_activity_tv_cunkuanId = getResources().getIdentifier(
                "calculator_activity_tv_cunkuan", "id", getPackageName());
        ckRadioButton = (TextView) findViewById(calculator_activity_tv_cunkuanId);
        calculator_activity_tv_daikuanId = getResources().getIdentifier(
                "calculator_activity_tv_daikuan", "id", getPackageName());
        dkRadioButton = (TextView) findViewById(calculator_activity_tv_daikuanId);
        calculator_activity_tv_huankuanId = getResources().getIdentifier(
                "calculator_activity_tv_huankuan", "id", getPackageName());
        hkRadioButton = (TextView) findViewById(calculator_activity_tv_huankuanId);
        calculator_activity_radiobutton_zczqId = getResources().getIdentifier(
                "calculator_activity_radiobutton_zczq", "id", getPackageName());
        zczqRadioButton = (RadioButton) findViewById(calculator_activity_radiobutton_zczqId);
        calculator_activity_radiobutton_lczqId = getResources().getIdentifier(
                "calculator_activity_radiobutton_lczq", "id", getPackageName());
        lczqRadioButton = (RadioButton) findViewById(calculator_activity_radiobutton_lczqId);
        calculator_activity_radiobutton_tzckId = getResources().getIdentifier(
                "calculator_activity_radiobutton_tzck", "id", getPackageName());
        tzckRadioButton = (RadioButton) findViewById(calculator_activity_radiobutton_tzckId);
        calculator_activity_radiobutton_hqId = getResources().getIdentifier(
                "calculator_activity_radiobutton_hq", "id", getPackageName());
        hqRadioButton = (RadioButton) findViewById(calculator_activity_radiobutton_hqId);
        cunKuanLinearLayout = (LinearLayout) findViewById(calculator_activity_relative_ckjsqId);
        huanKuanLinearLayout = (RelativeLayout) findViewById(calculator_activity_relative_hkjhjsqId);
        int huankuan_infoId = getResources().getIdentifier("huankuan_info", "id", getPackageName());
        huankuan_info_btn = (Button) findViewById(huankuan_infoId);
        // Starts the schedule screen only when setData returns an Intent; on invalid input setData
        // has already shown a toast and returns null.
        huankuan_info_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = setData();
                if (null != intent) {
                    startActivity(intent);
                }
            }
        });
        ckRadioButton.setOnClickListener(this);
        dkRadioButton.setOnClickListener(this);
        hkRadioButton.setOnClickListener(this);
        zczqRadioButton.setOnCheckedChangeListener(this);
        lczqRadioButton.setOnCheckedChangeListener(this);
        hqRadioButton.setOnCheckedChangeListener(this);
        tzckRadioButton.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the newly checked button acts and uncheck callbacks are ignored, so switching
        // deposit types commits a single replace; an ID matching no branch still commits an empty
        // transaction.
        if (isChecked) {
            ft = fragmentManager.beginTransaction();
            if (buttonView.getId() == calculator_activity_radiobutton_zczqId) {
                ft.replace(calculator_activity_body_linearId, zhengCunZhengQuFragment, "zczq");

            } else if (buttonView.getId() == calculator_activity_radiobutton_lczqId) {
                ft.replace(calculator_activity_body_linearId, lingCunZhengQuFragment, "lczq");

            } else if (buttonView.getId() == calculator_activity_radiobutton_tzckId) {
                ft.replace(calculator_activity_body_linearId, tongZhiCunKuanFragment, "tzck");
            } else if (buttonView.getId() == calculator_activity_radiobutton_hqId) {
                ft.replace(calculator_activity_body_linearId, huoqiFragment, "hq");

            }
            ft.commit();
        }

    }

    @Override
    public void onClick(View v) {
        // Both panels are hidden first so each tab branch only has to show its own; the loan tab
        // shows neither.
        cunKuanLinearLayout.setVisibility(View.GONE);
        huanKuanLinearLayout.setVisibility(View.GONE);
        ft = fragmentManager.beginTransaction();
        if (v.getId() == calculator_activity_tv_cunkuanId) {
            int cdjsp_01Id = getResources().getIdentifier("ckjsq_01", "drawable", getPackageName());
            groupLayout.setBackgroundResource(cdjsp_01Id);
            cunKuanLinearLayout.setVisibility(View.VISIBLE);
            toolbar_linear.setVisibility(View.VISIBLE);
            info_rl.setVisibility(View.GONE);
            // setChecked(true) on a button that is already checked fires no change callback, so
            // the fragment is replaced directly here; otherwise checking zczq lets
            // onCheckedChanged begin and commit its own transaction, overwriting ft.
            if (zczqRadioButton.isChecked()) {
                ft.replace(calculator_activity_body_linearId, zhengCunZhengQuFragment, "zczq");
                ft.commit();
            } else {
                zczqRadioButton.setChecked(true);
            }
        } else if (v.getId() == calculator_activity_tv_daikuanId) {
            int ckjsq_03Id = getResources().getIdentifier("ckjsq_03", "drawable", getPackageName());
            groupLayout.setBackgroundResource(ckjsq_03Id);
            toolbar_linear.setVisibility(View.GONE);
            info_rl.setVisibility(View.GONE);
            // Loan and repayment fragments are added without a tag, unlike the four deposit
            // fragments.
            ft.replace(calculator_activity_body_linearId, daiKuanFragment);
            ft.commit();
        } else if (v.getId() == calculator_activity_tv_huankuanId) {
            int ckjsq_02Id = getResources().getIdentifier("ckjsq_02", "drawable", getPackageName());
            groupLayout.setBackgroundResource(ckjsq_02Id);
            toolbar_linear.setVisibility(View.GONE);
            info_rl.setVisibility(View.VISIBLE);
            huanKuanLinearLayout.setVisibility(View.VISIBLE);
            ft.replace(calculator_activity_body_linearId, huanKuanFragment);
            ft.commit();
        }
    }

    /**
     * Checks amount, then term, then annual rate, stopping at the first value that is not positive
     * with a toast naming that field and returning null; for example amount 100000, term 12 and
     * rate 0 pass the first two checks and show the rate message. The keys jine, qixian, lilv and
     * flag are the ones NSMeapHuanKuanInfoActivity reads back, so both sides must change together.
     */
    public Intent setData() {
        Intent intent = null;
        if (huanKuanFragment.getHuanKuanjine() > 0) {
            if (huanKuanFragment.getHuanKuanQiXian() > 0) {
                if (huanKuanFragment.getNianLiLv() > 0) {
                    intent = new Intent(this, NSMeapHuanKuanInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putDouble("jine", huanKuanFragment.getHuanKuanjine());
                    bundle.putInt("qixian", huanKuanFragment.getHuanKuanQiXian());
                    bundle.putDouble("lilv", huanKuanFragment.getNianLiLv());
                    // flag selects the method in the schedule screen: 0 for equal instalments, 1
                    // for equal principal.
                    bundle.putInt("flag", huanKuanFragment.getFlag());
                    intent.putExtras(bundle);
                } else {
                    ToastUtil.getInstance().showToast(this, "年利率不能为空");
                }
            } else {
                ToastUtil.getInstance().showToast(this, "还款期限不能为空");
            }
        } else {
            ToastUtil.getInstance().showToast(this, "还款金额不能为空");
        }

        return intent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The activity's own onTouchEvent sees each event before the view tree; when it reports
        // the event handled, the event is rewritten to ACTION_CANCEL so child views abandon that
        // gesture instead of acting on it too.
        if (onTouchEvent(ev)) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }

}
