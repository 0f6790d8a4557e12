/*
 * Exercises the feedback screen against the stub server's SettingsServices. An empty text is
 * refused with a toast and nothing is sent. A filled text is sent with the user id and a file
 * token, and the stored data behind that token must be a zip with at least one entry. After
 * sending, a success hint shows and the screen closes. The second test recreates the activity, as
 * turning the phone does, and checks that the new page still sends its text.
 */
package com.alritro.rmad.settings;

import android.content.Intent;
import android.widget.EditText;

import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.setting.activity.SettingsFeedbackActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import stubserver.SettingsServices;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Feedback with the logs (SettingsFeedbackActivity, SettingsFeedbackFragment). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackWithLogsTest {

    /**
     * The server returned by reset in setUp; the tests read its recorded feedbacks and stored
     * files.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.reset();
    }

    @Test
    public void zipsAndUploadsTheLogsThenSendsTheFeedbackAndRefusesAnEmptyText() throws Exception {
        MainAppActivity main = Session.login();
        // As the Mine tab opens it.
        SettingsFeedbackActivity feedback = Screens.start(new Intent(main, SettingsFeedbackActivity.class));
        SettingsServices settings = server.service(SettingsServices.class);

        // Clicking the title's right text submits. With no content, the only result must be a
        // toast.
        feedback.findViewById(R.id.title_right_text).performClick();
        Screens.idle();
        assertEquals(feedback.getString(R.string.empty_text_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(settings.feedbacks.isEmpty());

        ((EditText) feedback.findViewById(R.id.setting_feedback_content)).setText("通讯录搜索偶尔无结果");
        feedback.findViewById(R.id.title_right_text).performClick();
        assertTrue(Screens.waitFor(() -> !settings.feedbacks.isEmpty()));
        SettingsServices.Feedback sent = settings.feedbacks.get(0);
        assertEquals("通讯录搜索偶尔无结果", sent.content);
        assertEquals("U1001", sent.userId);

        // The logs went along: a zip of the app's log folder (the day log its file logger writes), in the file centre.
        assertNotNull(sent.fileToken);
        // The file token looks up the uploaded bytes in the server's file store. The zip is read
        // entry by entry only to count its entries.
        byte[] zip = server.files.get(sent.fileToken).data;
        int entries = 0;
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                entries++;
            }
        }
        assertTrue(entries > 0);
        // Sent: the success hint, and a second later the screen closes.
        assertTrue(Screens.waitFor(() -> Screens.describeDialog().contains(feedback.getString(R.string.submit_success))));
        // Advancing 2 s lets the delayed close after the success hint run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(Screens.waitFor(feedback::isFinishing));
    }

    @Test
    public void turningThePhoneKeepsOneFeedbackPageThatStillSends() throws Exception {
        MainAppActivity main = Session.login();
        ActivityController<SettingsFeedbackActivity> controller = Robolectric
                .buildActivity(SettingsFeedbackActivity.class, new Intent(main, SettingsFeedbackActivity.class)).setup();
        Screens.idle();
        // recreate destroys and rebuilds the activity as a configuration change would.
        // controller.get then returns the new instance, whose views are used below.
        controller.recreate();
        Screens.idle();
        SettingsFeedbackActivity feedback = controller.get();
        SettingsServices settings = server.service(SettingsServices.class);

        ((EditText) feedback.findViewById(R.id.setting_feedback_content)).setText("横屏后提交");
        feedback.findViewById(R.id.title_right_text).performClick();
        assertTrue(Screens.waitFor(() -> !settings.feedbacks.isEmpty()));
        assertEquals("横屏后提交", settings.feedbacks.get(0).content);
    }
}
