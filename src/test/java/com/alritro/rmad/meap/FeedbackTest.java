/*
 * Registers the screen's crash handler and makes its test button throw. The test hands the throw
 * to the default uncaught exception handler itself, then checks that the server received one app
 * log for the exception and that the previous handler was called once. It then asks the screen for
 * the logs, whose text and pie chart must show that exception. The field and the @After method
 * restore the JVM-wide default handler.
 */
package com.alritro.rmad.meap;

import android.widget.TextView;

import com.alritro.meap.widget.chart.NSMeapPieChartBuilder;
import com.alritro.meap.widget.feedback.NSMeapExceptionFeedbackActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.MeapServices;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The crash and log feedback screen reports a crash to the server and charts the app's logs. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * Captured when the test instance is created, before the test replaces the default handler.
     */
    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    @Test
    public void reportsACrashAndChartsTheLogs() throws Exception {
        StubServer server = StubServer.reset();
        // the system's own handler, which ends the process after the app's one
        List<Throwable> toSystem = new ArrayList<>();
        // Installed before the screen registers its handler, so toSystem counts how often the
        // crash is passed on beyond the screen's handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> toSystem.add(e));
        NSMeapExceptionFeedbackActivity screen = Robolectric.buildActivity(NSMeapExceptionFeedbackActivity.class).setup().get();

        screen.findViewById(R.id.regist_exception_feedback_method).performClick();
        try {
            screen.findViewById(R.id.catch_exception).performClick();
            fail("the test button throws");
        } catch (NullPointerException crash) {
            // The click's throw reaches the test instead of going uncaught, so the crash is handed
            // to the current default handler directly, as the runtime would do for an uncaught
            // throw.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        }
        MeapServices meap = server.service(MeapServices.class);
        assertEquals(1, meap.appLogs.size());
        // logCode holds the exception's class name.
        assertEquals("java.lang.NullPointerException", meap.appLogs.get(0).get("logCode"));
        assertEquals(1, toSystem.size());

        screen.findViewById(R.id.get_log).performClick();
        TextView info = (TextView) screen.findViewById(R.id.log_info);
        assertTrue(Screens.waitFor(() -> info.getText().toString().contains("java.lang.NullPointerException")));
        NSMeapPieChartBuilder chart = (NSMeapPieChartBuilder) screen.findViewById(R.id.log_info_piechar);
        // Only one kind of exception was logged, so its slice is the whole chart: 1.0.
        assertEquals(1.0, chart.getPercent(0), 0.0);
    }
}
