/*
 * Hosts the dial pad's country picker fragment in a stack activity through an adaptive intent,
 * then filters by typed text and picks the only match. The test checks the finished activity's
 * result: RESULT_OK with the country's display name and dialing code. The default locale is set to
 * English for the run and restored afterwards.
 */
package com.alritro.rmad.meet;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.belrazo.binder.ui.call.uc.dialpad.SelectCountryFragment;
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
 * The dial pad's country picker: nothing in the program opens it, so it is hosted
 * directly in the stack activity; a typed name filters the countries, and the one tapped goes back
 * with its dialing code.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectCountryTest {

    @Test
    public void aTypedNameFiltersTheCountriesAndThePickedOneGoesBackWithItsCode() throws Exception {
        Locale before = Locale.getDefault();
        // Display names, and so the filter and the expected Finland, depend on the default locale;
        // the finally block restores the earlier one even when an assertion fails.
        Locale.setDefault(Locale.ENGLISH);
        try {
            pick();
        } finally {
            Locale.setDefault(before);
        }
    }

    private void pick() throws Exception {
        Intent intent = UIDevice.makeAdaptiveIntent(RuntimeEnvironment.getApplication(), MXStackActivity.class,
                SelectCountryFragment.class.getName(), null, null);
        MXStackActivity picker = Screens.start(intent);
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        // Before filtering, the list must hold more than 200 countries.
        assertTrue("every country with a dialing code", list.getAdapter().getCount() > 200);

        ((EditText) picker.findViewById(R.id.search_query)).setText("finl");
        // The filter may apply later, so the test waits until one match is left.
        assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() == 1));
        assertEquals("Finland", ((Locale) list.getAdapter().getItem(0)).getDisplayCountry());

        // The click passes no view, only position 0 and id 0.
        list.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("Finland", result.getStringExtra(SelectCountryFragment.EXTRA_COUNTRY_NAME));
        // Finland's dialing code is returned without a plus sign.
        assertEquals("358", result.getStringExtra(SelectCountryFragment.EXTRA_COUNTRY_CODE));
    }
}
