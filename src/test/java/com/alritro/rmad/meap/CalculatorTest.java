/*
 * Drives the financial calculator activity's pages under Robolectric by typing into their fields
 * and reading the result text views. The results update as the input changes, with no confirm tap.
 * Each test builds a fresh activity, so every page starts from its defaults. The fixed-deposit
 * page opens first with its first term; the other pages are chosen with a radio button or the
 * repayment tab. Results are shown with thousands separators and two decimals, so each expected
 * value below is worked by hand from the inputs.
 */
package com.alritro.rmad.meap;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alritro.meap.widget.caculate.financial.NSMeapFinancialCalculatorActivity;
import com.alritro.meap.widget.caculate.financial.NSMeapHuanKuanInfoActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The bank interest calculator (its start page, a fixed deposit), the loan repayment calculator and its plan. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    @Test
    public void computesEqualInstalmentInterestAndShowsThePlan() throws Exception {
        NSMeapFinancialCalculatorActivity calculator =
                Robolectric.buildActivity(NSMeapFinancialCalculatorActivity.class).setup().get();
        // Switches to the loan repayment page, whose amount, months and yearly rate fields the
        // test fills next.
        calculator.findViewById(R.id.calculator_activity_tv_huankuan).performClick();
        Screens.idle();
        ((EditText) calculator.findViewById(R.id.calculator_activity_body_hkjsq_dkjeET)).setText("100000");
        ((EditText) calculator.findViewById(R.id.calculator_activity_body_hkjsq_dkqxET)).setText("12");
        ((EditText) calculator.findViewById(R.id.calculator_activity_body_hkjsq_nllET)).setText("6");
        // equal instalments at 0.5% a month over 12 months: 3,279.72 interest on 100,000
        assertEquals("3,279.72", ((TextView) calculator.findViewById(R.id.calculator_activity_body_hkjsq_text05)).getText().toString());
        // The monthly payment is 100000 × 0.005 × 1.005^12 / (1.005^12 − 1) ≈ 8,606.64. Twelve
        // payments add up to 103,279.72.
        assertEquals("103,279.72", ((TextView) calculator.findViewById(R.id.calculator_activity_body_hkjsq_text06)).getText().toString());

        calculator.findViewById(R.id.huankuan_info).performClick();
        // The plan button starts the plan screen. The test takes that intent and builds the screen
        // from it, so the plan gets the page's inputs.
        Intent plan = shadowOf(calculator).getNextStartedActivity();
        NSMeapHuanKuanInfoActivity info = Robolectric.buildActivity(NSMeapHuanKuanInfoActivity.class, plan).setup().get();
        ListView months = (ListView) info.findViewById(R.id.huankuanjisuanqi_info_list);
        // One plan row for each of the 12 months.
        assertEquals(12, months.getAdapter().getCount());
    }

    @Test
    public void fixedDepositEarnsInterestForTheChosenTerm() {
        NSMeapFinancialCalculatorActivity calculator =
                Robolectric.buildActivity(NSMeapFinancialCalculatorActivity.class).setup().get();
        Screens.idle();
        ((EditText) calculator.findViewById(R.id.calculator_activity_body_zczq_text03)).setText("10000");
        ((EditText) calculator.findViewById(R.id.calculator_activity_body_zczq_text04)).setText("2");
        // three months (the first term) at 2% a year
        assertEquals("50.00", ((TextView) calculator.findViewById(R.id.calculator_activity_body_zczq_text05)).getText().toString());

        // Opens the term picker, a popup window. The test reaches it through the application's
        // latest popup.
        calculator.findViewById(R.id.calculator_activity_body_zczq_lin02).performClick();
        ListView terms = (ListView) shadowOf(calculator.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.calculator_pop_listview);
        Screens.idle();
        // Picks row 2, the third term in the list. The test expects it to read as one year.
        terms.performItemClick(terms.getAdapter().getView(2, null, terms), 2, 2);
        assertEquals("一年", ((TextView) calculator.findViewById(R.id.calculator_activity_body_zczq_text02)).getText().toString());
        // Over one year: 10000 × 2% = 200.00 interest, so the total is 10,200.00.
        assertEquals("200.00", ((TextView) calculator.findViewById(R.id.calculator_activity_body_zczq_text05)).getText().toString());
        assertEquals("10,200.00", ((TextView) calculator.findViewById(R.id.calculator_activity_body_zczq_text06)).getText().toString());
    }

    @Test
    public void fixedDepositRoundsHalfACentUp() {
        NSMeapFinancialCalculatorActivity calculator =
                Robolectric.buildActivity(NSMeapFinancialCalculatorActivity.class).setup().get();
        Screens.idle();
        ((EditText) calculator.findViewById(R.id.calculator_activity_body_zczq_text03)).setText("142");
        ((EditText) calculator.findViewById(R.id.calculator_activity_body_zczq_text04)).setText("1");
        // three months at 1% a year: 0.355, rounded half up
        assertEquals("0.36", ((TextView) calculator.findViewById(R.id.calculator_activity_body_zczq_text05)).getText().toString());
        // 142 × 1% × 3/12 = 0.355. Rounded half up this is 0.36, so the total is 142.36.
        assertEquals("142.36", ((TextView) calculator.findViewById(R.id.calculator_activity_body_zczq_text06)).getText().toString());
    }

    @Test
    public void monthlyDepositsEarnInterestForTheMonthsEachStays() {
        NSMeapFinancialCalculatorActivity calculator =
                Robolectric.buildActivity(NSMeapFinancialCalculatorActivity.class).setup().get();
        ((RadioButton) calculator.findViewById(R.id.calculator_activity_radiobutton_lczq)).performClick();
        Screens.idle();
        // 100 a month for one year (the first term) at 3% a year: the sum of the twelve deposits' interest
        ((EditText) calculator.findViewById(R.id.calculator_activity_body_lczq_text03)).setText("100");
        ((EditText) calculator.findViewById(R.id.calculator_activity_body_lczq_text02)).setText("3");
        // Each deposit earns 100 × 3% / 12 = 0.25 for each month it stays. Over 12 + 11 + … + 1 =
        // 78 deposit-months that gives 19.50, and with the 1,200 deposited the total is 1,219.50.
        assertEquals("19.50", ((TextView) calculator.findViewById(R.id.calculator_activity_body_lczq_text05)).getText().toString());
        assertEquals("1,219.50", ((TextView) calculator.findViewById(R.id.calculator_activity_body_lczq_text06)).getText().toString());
    }

    @Test
    public void callDepositTakesAPastedRateCutToFourDecimals() {
        NSMeapFinancialCalculatorActivity calculator =
                Robolectric.buildActivity(NSMeapFinancialCalculatorActivity.class).setup().get();
        ((RadioButton) calculator.findViewById(R.id.calculator_activity_radiobutton_tzck)).performClick();
        Screens.idle();
        ((EditText) calculator.findViewById(R.id.calculator_tzck_ckjine)).setText("72000");
        ((ClipboardManager) calculator.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("rate", "1.800001"));
        EditText rate = (EditText) calculator.findViewById(R.id.calculator_tzck_nianlilv);
        rate.requestFocus();
        // Pastes through the text field's own context-menu action, so the field's input handling
        // sees the pasted text.
        rate.onTextContextMenuItem(android.R.id.paste);
        // The six decimals of the pasted 1.800001 are cut to four.
        assertEquals("1.8000", rate.getText().toString());
        // one day's notice at 1.8% a year on a 360-day year
        assertEquals("3.60", ((TextView) calculator.findViewById(R.id.calculator_tzck_lixi)).getText().toString());
        // 72000 × 1.8% / 360 = 3.60, added to the 72,000 amount.
        assertEquals("72,003.60", ((TextView) calculator.findViewById(R.id.calculator_tzck_benxiheji)).getText().toString());
    }

    @Test
    public void callDepositKeepsTheCentsOfALargeAmount() {
        NSMeapFinancialCalculatorActivity calculator =
                Robolectric.buildActivity(NSMeapFinancialCalculatorActivity.class).setup().get();
        ((RadioButton) calculator.findViewById(R.id.calculator_activity_radiobutton_tzck)).performClick();
        Screens.idle();
        ((EditText) calculator.findViewById(R.id.calculator_tzck_ckjine)).setText("300000.55");
        ((EditText) calculator.findViewById(R.id.calculator_tzck_nianlilv)).setText("1.8");
        // one day's notice at 1.8% a year on a 360-day year: 15.000028 interest
        assertEquals("15.00", ((TextView) calculator.findViewById(R.id.calculator_tzck_lixi)).getText().toString());
        // 300000.55 + 15.00 = 300,015.55: the amount's 55 cents carry through to the total.
        assertEquals("300,015.55", ((TextView) calculator.findViewById(R.id.calculator_tzck_benxiheji)).getText().toString());
    }
}
