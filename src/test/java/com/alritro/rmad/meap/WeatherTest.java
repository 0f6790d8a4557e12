package com.alritro.rmad.meap;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alritro.meap.widget.weather.NSMeapWeatherActivity;
import com.alritro.meap.widget.weather.WeatherWidget;
import com.alritro.meap.widget.weather.mode.WeatherBean;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The weather screen picks province and city, shows the three-day forecast and updates the home-screen widget. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    /** The latest forecast the screen sent to the widget. */
    private static Intent lastUpdate(Application app) {
        Intent last = new Intent();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (WeatherWidget.ACTION.equals(i.getAction())) {
                last = i;
            }
        }
        return last;
    }

    @Test
    public void showsTheForecastOfTheChosenCityAndUpdatesTheWidget() {
        StubServer.reset();
        NSMeapWeatherActivity weather = Robolectric.buildActivity(NSMeapWeatherActivity.class).setup().get();
        Spinner provinces = (Spinner) weather.findViewById(R.id.province);
        Spinner cities = (Spinner) weather.findViewById(R.id.city);
        assertTrue(Screens.waitFor(() -> provinces.getAdapter() != null && provinces.getAdapter().getCount() == 2));

        // the first province's cities come first (each selection looks them up on a thread of its own)
        assertTrue(Screens.waitFor(() -> cities.getAdapter() != null));
        provinces.setSelection(1);
        assertTrue(Screens.waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getCount() == 2));
        // the province spinner may report its selection more than once, each time loading the cities again:
        // wait until the city list stays the same
        Object[] seen = { null };
        assertTrue(Screens.waitFor(() -> {
            Object now = cities.getAdapter();
            boolean same = now == seen[0];
            seen[0] = now;
            Thread.sleep(300);
            return same;
        }));
        assertEquals("广州", cities.getSelectedItem());
        Application app = RuntimeEnvironment.getApplication();
        TextView today = (TextView) weather.findViewById(R.id.weatherToday);
        assertTrue(Screens.waitFor(() -> "广州".equals(lastUpdate(app).getStringExtra("city"))));
        String guangzhou = today.getText().toString();
        cities.setSelection(1);
        // the forecast of the city, from the day asked, goes to the screen and to the home-screen widget
        assertTrue(Screens.waitFor(() -> "深圳".equals(lastUpdate(app).getStringExtra("city"))));
        String date = LocalDate.now().format(DateTimeFormatter.ofPattern("M月d日"));
        assertEquals("今天: " + date + "\n天气: 晴\n气温: 15℃/23℃\n风力: 东风2级", today.getText().toString());
        assertNotEquals(guangzhou, today.getText().toString());
        Intent update = lastUpdate(app);
        WeatherWidget widget = new WeatherWidget();
        widget.onReceive(app, update);
        View shown = widget.updateViews(app, (WeatherBean) update.getSerializableExtra("weather"))
                .apply(app, new FrameLayout(app));
        assertEquals("深圳", ((TextView) shown.findViewById(R.id.tvCity)).getText().toString());
        assertEquals(today.getText().toString(), ((TextView) shown.findViewById(R.id.weatherToday)).getText().toString());
    }
}
