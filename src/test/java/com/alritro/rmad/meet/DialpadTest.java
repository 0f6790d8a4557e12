/*
 * One test drives the dial pad fragment hosted in a stack activity. It taps keys to type a number,
 * then opens the country picker as a second activity and picks Finland. It forwards the picker's
 * result, presses Call and inspects the next started intent. In the expected number, the leading 0
 * of the typed number is dropped once the +358 code is put in front.
 */
package com.alritro.rmad.meet;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.belrazo.binder.ui.call.uc.UCCallActivity;
import com.belrazo.binder.ui.call.uc.dialpad.DialpadFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.UIDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dial pad: nothing in the program opens it (Navigator.navigateToDialpad has
 * no caller), so it is hosted directly, as that route does; the keys type a number, the country
 * picked in its country picker gives the number its code, and Call opens the phone call screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DialpadTest {

    @Test
    public void theKeysTypeANumberThePickedCountryGivesItsCodeAndCallOpensTheCallScreen() throws Exception {
        Intent intent = UIDevice.makeAdaptiveIntent(RuntimeEnvironment.getApplication(), MXStackActivity.class,
                DialpadFragment.class.getName(), null, null);
        MXStackActivity dialpad = Screens.start(intent);
        ViewGroup keys = (ViewGroup) dialpad.findViewById(R.id.dialpad_keys);
        for (char c : "0401234567".toCharArray()) {
            // Keys sit in rows of three. '1' to '9' map to indices 0 to 8 and '0' maps to 10, so
            // the key is at row i / 3 and column i % 3. For example, '4' gives 3 (row 1, column 0)
            // and '0' gives row 3, column 1.
            int i = c == '0' ? 10 : c - '1';
            ((ViewGroup) keys.getChildAt(i / 3)).getChildAt(i % 3).performClick();
        }
        // The number field must show the digits exactly in the order they were tapped.
        assertEquals("0401234567", ((TextView) dialpad.findViewById(R.id.dialpad_number)).getText().toString());

        dialpad.findViewById(R.id.dialpad_country).performClick();
        Intent pick = Screens.next(dialpad);
        MXStackActivity picker = Screens.start(pick);
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        int finland = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items are Locale objects; the loop keeps the last index whose country code
            // is FI.
            if ("FI".equals(((Locale) list.getAdapter().getItem(i)).getCountry())) {
                finland = i;
            }
        }
        list.performItemClick(null, finland, 0);
        // The picker's result is handed back to the dial pad by hand, using the picker's own
        // result code and result intent.
        shadowOf(dialpad).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(((TextView) dialpad.findViewById(R.id.dialpad_country)).getText().toString().endsWith("+358"));

        dialpad.findViewById(R.id.dialpad_call).performClick();
        Intent call = Screens.next(dialpad);
        assertEquals(UCCallActivity.class.getName(), call.getComponent().getClassName());
        // The number passed to the call screen joins the country code to the typed digits without
        // their leading 0.
        assertEquals("+358401234567", call.getStringExtra("call_peer_number"));
    }
}
