/*
 * Shows a month-by-month repayment schedule for the loan amount, term in months, annual rate and
 * method passed in the launching Intent's extras. onCreate reads the extras into fields, binds the
 * list view, then builds rows with calculatorData and hands them to HuanKuanJiSuanQiInfoAdapter;
 * each row is a map with keys jine (payment) and lixi (interest), formatted by Tools.
 */
package com.alritro.meap.widget.caculate.financial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.alritro.meap.core.common.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 还款计算器---信息
 */
public class NSMeapHuanKuanInfoActivity extends Activity {
    private double huankuanjine;
    private int huankuanqixian;
    private double nianlilv;
    private ListView listView;
    private int flag; // 1:等本 0：等额
    private List<Map<String, String>> list;
    private HuanKuanJiSuanQiInfoAdapter huanKuanJiSuanQiInfoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getResources().getIdentifier("nsmeap_huankuanjisuanqi_info", "layout",
                getPackageName());
        setContentView(layoutId);
        Intent intent = getIntent();
        // getExtras is used without a null check, so this screen expects to be started with the
        // four keys set by the calculator's setData.
        Bundle bundle = intent.getExtras();
        huankuanjine = bundle.getDouble("jine");
        huankuanqixian = bundle.getInt("qixian");
        nianlilv = bundle.getDouble("lilv");
        flag = bundle.getInt("flag");
        initView();
        list = calculatorData(huankuanjine, nianlilv, huankuanqixian, flag);
        // calculatorData returns null when any input is not positive; the list then gets no
        // adapter and shows nothing.
        if (null != list) {
            huanKuanJiSuanQiInfoAdapter = new HuanKuanJiSuanQiInfoAdapter(this, list);
            listView.setAdapter(huanKuanJiSuanQiInfoAdapter);
        }
    }

    void initView() {
        int listViewId = getResources().getIdentifier("huankuanjisuanqi_info_list", "id",
                getPackageName());
        listView = (ListView) findViewById(listViewId);
    }

    /**
     * 月利率=年利率/100/12 <br>
     * 等额本息每月还款：X=本金*月利率*[(1+月利率)^期数]/[(1+月利率)^期数-1]
     * 
     * @param money_f 还款金额
     * @param interestRates 年利率
     * @param qixian 总期限
     * @param flag 还款方式
     * @return List<Map<String, String>> 返回一个list集合，包含每个月的还款额和利息
     */
    protected List<Map<String, String>> calculatorData(double money_f, double interestRates,
            int qixian, int flag) {
        List<Map<String, String>> list = null;

        double i;
        // Annual percent to monthly fraction: a rate of 6 becomes 0.005.
        i = interestRates / 100 / 12; // 换算成月利率

        if (money_f > 0 && interestRates > 0 && qixian > 0) {
            list = new ArrayList<Map<String, String>>();
            // A flag other than 0 or 1 leaves an empty, non-null list.
            if (flag == 0) {
                double yuejunhuankuan = ((money_f * i * Math.pow(i + 1, qixian) / (Math
                        .pow(i + 1, qixian) - 1))); // 月均还款
                for (int j = 0; j < qixian; j++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("jine", Tools.addComma(Tools.retainDicimals(yuejunhuankuan)));
                    // Interest for period j+1 is the monthly rate times the balance left after j
                    // payments, which simplifies to (P*i - X)*(1+i)^j + X; with P 120000, rate 6
                    // and 12 periods, X is about 10328 and period 1 gives 600.
                    map.put("lixi", Tools.addComma(Tools.retainDicimals(((money_f * i - yuejunhuankuan)
                            * (Math.pow(i + 1, j)) + yuejunhuankuan))));
                    list.add(map);
                }
            } else if (flag == 1) {
                // Reads the field huankuanjine, not money_f, so this branch relies on onCreate
                // having set it first. Principal is split evenly and interest falls with the
                // balance: 120000 over 12 periods at rate 6 gives 10000 plus 600 first and 10000
                // plus 50 last.
                double benjin = huankuanjine / qixian;
                for (int m = 0; m < qixian; m++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    double lixi = (huankuanjine - m * benjin) * i;
                    map.put("lixi", Tools.addComma(Tools.retainDicimals(lixi)));
                    map.put("jine", Tools.addComma(Tools.retainDicimals(benjin + lixi)));
                    list.add(map);
                }
            }
        }

        return list;
    }
}
