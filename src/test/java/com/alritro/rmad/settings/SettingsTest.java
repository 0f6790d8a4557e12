/*
 * Tests screens reached from the settings screen that the Mine tab opens: device binding,
 * language, text size, about and feedback. setUp logs in, shows the Mine tab, taps its left title
 * icon and starts SettingsActivity. It also keeps the stub SettingsServices, so tests can seed
 * bound devices and read the feedback received. open taps a view and starts the screen it must
 * launch. restarted checks that a saved choice finished the screen and launched WelcomeActivity,
 * then starts that screen so its configuration can be checked.
 */
package com.alritro.rmad.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.nest.WelcomeActivity;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.mine.MineFragment;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.setting.activity.AboutAppActivity;
import com.alritro.nest.setting.activity.AppFunctionIntroduction;
import com.alritro.nest.setting.activity.FeedbackActivity;
import com.alritro.nest.setting.activity.IndividuationActivity;
import com.alritro.nest.setting.activity.LanguageActivity;
import com.alritro.nest.setting.activity.SafeDefendActivity;
import com.alritro.nest.setting.activity.SettingsActivity;
import com.alritro.nest.setting.activity.TextSizeActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import stubserver.SettingsServices;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Settings from the Mine tab: device binding, language, text size, about and feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private StubServer server;
    private SettingsServices received;
    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        server = StubServer.reset();
        // Taken before any request is sent, so this one instance records every binding and
        // feedback in the test.
        received = server.service(SettingsServices.class);
        MainAppActivity main = Session.login();
        main.findViewById(R.id.main_mine).performClick();
        Screens.idle();
        SearchTest.fragment(main, MineFragment.class).getView().findViewById(R.id.title_left_layout).performClick();
        settings = Screens.start(Session.expectNext(main, SettingsActivity.class));
    }

    @Test
    public void bindsAndUnbindsThisDevice() throws Exception {
        SafeDefendActivity safe = open(settings, R.id.settings_safe_defend, SafeDefendActivity.class);
        Switch bind = (Switch) safe.findViewById(R.id.safe_defend_bind_phone);

        // Turning the switch on sends the bind; the stored flag changes only after the answer,
        // hence the wait, and the server then holds this device's id for the user.
        bind.setChecked(true);
        assertTrue(Screens.waitFor(() -> SharePreferenceUtil.getInstance(safe).isBindCurrenPhone()));
        assertEquals(AppUtil.getDeviceId(safe), received.boundDevices.get("U1001"));

        // Turning it off removes the user's entry on the server and clears the stored flag.
        bind.setChecked(false);
        assertTrue(Screens.waitFor(() -> !SharePreferenceUtil.getInstance(safe).isBindCurrenPhone()));
        assertNull(received.boundDevices.get("U1001"));
    }

    @Test
    public void bindingRefusedWhileBoundToAnotherDevice() throws Exception {
        // The user is already bound to another device, so the bind is refused: a toast, the stored
        // flag stays false and the server entry is kept.
        received.boundDevices.put("U1001", "another-phone");
        SafeDefendActivity safe = open(settings, R.id.settings_safe_defend, SafeDefendActivity.class);
        ((Switch) safe.findViewById(R.id.safe_defend_bind_phone)).setChecked(true);
        assertTrue(Screens.waitFor(() -> safe.getString(R.string.bind_error).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(SharePreferenceUtil.getInstance(safe).isBindCurrenPhone());
        assertEquals("another-phone", received.boundDevices.get("U1001"));
    }

    @Test
    public void languageIsStoredAndAppliedAfterRestartAtTheLauncher() throws Exception {
        IndividuationActivity individuation = open(settings, R.id.settings_individuation, IndividuationActivity.class);
        LanguageActivity language = open(individuation, R.id.individuation_language_rl, LanguageActivity.class);
        ((RadioGroup) language.findViewById(R.id.text_size_rg)).check(R.id.rb_tw);
        language.findViewById(R.id.title_right_layout).performClick();

        assertEquals("language_zh_rTW", SharePreferenceUtil.getInstance(language).getLanguageMode());
        Activity welcome = restarted(language);
        // After the restart the launcher screen runs in the saved locale, and the personalization
        // screen shows the traditional-Chinese label for text size.
        assertEquals(Locale.TAIWAN, welcome.getResources().getConfiguration().locale);
        IndividuationActivity again = Screens.start(new Intent(welcome, IndividuationActivity.class));
        assertEquals(again.getString(R.string.language_zh_rTW),
                ((TextView) again.findViewById(R.id.individuation_language_tv)).getText().toString());
        assertTrue(Screens.describe(again).contains("字體大小"));
    }

    /** On a phone set to Chinese. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void englishIsAppliedToTheTabsAndTheSettingsAfterRestart() throws Exception {
        IndividuationActivity individuation = open(settings, R.id.settings_individuation, IndividuationActivity.class);
        LanguageActivity language = open(individuation, R.id.individuation_language_rl, LanguageActivity.class);
        ((RadioGroup) language.findViewById(R.id.text_size_rg)).check(R.id.rb_e);
        language.findViewById(R.id.title_right_layout).performClick();

        Activity welcome = restarted(language);
        assertEquals(Locale.ENGLISH, welcome.getResources().getConfiguration().locale);
        MainAppActivity main = Screens.start(Session.expectNext(welcome, MainAppActivity.class));
        assertEquals("Me", ((TextView) main.findViewById(R.id.main_mine)).getText().toString());
        // describe marks buttons with "[button]", so the settings labels are matched together with
        // that mark.
        assertTrue(Screens.describe(Session.openSettings(main)).containsAll(
                java.util.Arrays.asList("Settings", "[button] Personalization", "[button] About")));
    }

    @Test
    public void textSizeIsStoredAndAppliedAfterRestartAtTheLauncher() throws Exception {
        IndividuationActivity individuation = open(settings, R.id.settings_individuation, IndividuationActivity.class);
        TextSizeActivity textSize = open(individuation, R.id.individuation_textsize_rl, TextSizeActivity.class);
        TextView demo = (TextView) textSize.findViewById(R.id.text_size_demo);
        // The demo's size before the choice is the baseline; choosing large should make it about
        // 10 larger, within 1.
        float medium = demo.getTextSize();
        ((RadioGroup) textSize.findViewById(R.id.text_size_rg)).check(R.id.rb_l);
        assertEquals(medium + 10, demo.getTextSize(), 1f);
        textSize.findViewById(R.id.title_right_layout).performClick();

        // Large is stored as mode 3 and shows up after the restart as a font scale of 1.2.
        assertEquals(3, SharePreferenceUtil.getInstance(textSize).getTextSizeMode());
        Configuration applied = restarted(textSize).getResources().getConfiguration();
        assertEquals(1.2f, applied.fontScale, 0.001f);
    }

    @Test
    public void aboutShowsVersionAndPortalDescription() throws Exception {
        AboutAppActivity about = open(settings, R.id.settings_title_aboutapp, AboutAppActivity.class);
        String version = ((TextView) about.findViewById(R.id.text_version)).getText().toString();
        // The version text must end with " V" and the app's version name; the text is also passed
        // as the assertion message.
        assertTrue(version, version.endsWith(" V" + AppUtil.getAppVersionName(about)));

        AppFunctionIntroduction intro = open(about, R.id.button_function_introduces, AppFunctionIntroduction.class);
        WebView page = (WebView) intro.findViewById(R.id.app_function_introduction);
        // The introduction page loads HTML data containing the name of tenant "002" from the
        // server state, so the test polls until such data has been loaded.
        assertTrue(Screens.waitFor(() -> Shadows.shadowOf(page).getLastLoadDataWithBaseURL() != null
                && Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data.contains(server.state.tenants.get("002").name)));
    }

    @Test
    public void feedbackIsSentByTheTitleBarAndByTheButton() throws Exception {
        FeedbackActivity feedback = feedback();
        EditText text = (EditText) feedback.findViewById(R.id.edittext_feedback_description);
        text.setText("通讯录搜索希望支持拼音");
        // The right title button sends the feedback; the cleared input marks a finished send,
        // after which exactly one entry was received with the user's id and text.
        feedback.findViewById(R.id.title_right_layout).performClick();

        assertTrue(Screens.waitFor(() -> text.length() == 0));
        assertEquals(1, received.feedbacks.size());
        assertEquals("U1001", received.feedbacks.get(0).userId);
        assertEquals("通讯录搜索希望支持拼音", received.feedbacks.get(0).content);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        text.setText("文档上传希望显示进度");
        // The commit button is the second way to send; a second entry is received, and the latest
        // dialog must no longer be showing.
        feedback.findViewById(R.id.button_feedback_commit).performClick();
        assertTrue(Screens.waitFor(() -> text.length() == 0));
        assertEquals(2, received.feedbacks.size());
        assertEquals("文档上传希望显示进度", received.feedbacks.get(1).content);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emptyFeedbackIsRefused() throws Exception {
        FeedbackActivity feedback = feedback();
        // With no text, the screen shows the empty-content toast, leaves no dialog showing and
        // sends nothing.
        feedback.findViewById(R.id.title_right_layout).performClick();
        Screens.idle();
        assertEquals("建议内容不能为空，请填写", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(received.feedbacks.isEmpty());
    }

    private FeedbackActivity feedback() throws Exception {
        AboutAppActivity about = open(settings, R.id.settings_title_aboutapp, AboutAppActivity.class);
        return open(about, R.id.button_app_feedback, FeedbackActivity.class);
    }

    /** Taps the view and gives the screen it opens. */
    static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) throws Exception {
        from.findViewById(viewId).performClick();
        // expectNext asserts that the tapped view launched this screen class before the screen is
        // started.
        return Screens.start(Session.expectNext(from, screen));
    }

    /** After a save every open screen is closing and the launcher comes up again: gives the new launcher screen. */
    private static Activity restarted(Activity from) throws Exception {
        // Checked first, because a saved choice must finish the current screen before the launcher
        // comes up.
        assertTrue(from.isFinishing());
        Intent next = Screens.next(from);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        return Screens.start(next);
    }
}
