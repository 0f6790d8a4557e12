/*
 * Robolectric tests that log in, open the system notices folder and drive each kind of notice
 * screen: the web page, the pictures, the audio recording and the attachment list. Each check is
 * made against what the stub server's message service holds. Tests reach a notice through two
 * helpers. open finds a row by title in the folder's adapter and starts the screen the app asks
 * for, while recording taps the recording's row and returns the intent unstarted. playing and
 * pictures then read state out of the screens, playing by reflection on the media screen's private
 * player field.
 */
package com.alritro.rmad.messages;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadService;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.message.activity.MessageDetailActivity;
import com.alritro.nest.message.activity.MessageDetailFileListActivity;
import com.alritro.nest.message.activity.MessageDetailImageActivity;
import com.alritro.nest.message.activity.MessageDetailMediaActivity;
import com.alritro.nest.message.activity.MessageListActivity;
import com.alritro.nest.message.model.MessageContentBean;
import com.alritro.nest.utils.MediaPlayerUtil;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import stubserver.MessageServices;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** A notice's content: its page, its pictures, its recording and its attachments. */
@RunWith(RobolectricTestRunner.class)
public class NoticeContentTest {

    /**
     * The stub server's message service, used to look up notices by id, send new ones and read
     * back receipts.
     */
    private MessageServices msgs;

    @Before
    public void setUp() {
        // JUnit runs this before each test, so every test works on what StubServer.reset() returns
        // and not on a service from an earlier test.
        msgs = StubServer.reset().service(MessageServices.class);
    }

    /**
     * Walks one notice of each kind through its screen, including downloading attachments and
     * handing them to a viewer.
     */
    @Test
    public void opensPagePicturesMediaAndAttachments() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The download service is built and bound by hand. The shadow application answers any
        // bindService for this same intent with the service's own binder, so the attachment
        // downloads later in the test reach this instance.
        Intent down = new Intent(app, NSMeapDownLoadService.class);
        NSMeapDownLoadService download = Robolectric.buildService(NSMeapDownLoadService.class, down).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(down,
                new ComponentName(app, NSMeapDownLoadService.class), download.onBind(down));
        MainAppActivity main = Session.login();
        ListView tab = MessagesTest.messagesTab(main);
        // Tapping the first row after the list's header views opens the system folder;
        // Session.expectNext checks that the next started intent targets MessageListActivity, and
        // Screens.start launches it.
        tab.performItemClick(null, tab.getHeaderViewsCount(), 0);
        Activity folder = Screens.start(Session.expectNext(main, MessageListActivity.class));
        ListView notices = folder.findViewById(R.id.listview_message);
        // The folder fills its list asynchronously, so the test polls until ten rows are counted
        // before it searches by title.
        assertTrue(Screens.waitFor(() -> MessagesTest.count(notices) == 10));

        Activity page = open(folder, notices, "消防演练通知", MessageDetailActivity.class);
        WebView web = page.findViewById(R.id.message_detail_webview);
        // The page screen loads the notice's msgUrl as given by the server into its WebView; the
        // shadow records the last URL loaded.
        assertEquals(msgs.notice("N108").msgUrl, Shadows.shadowOf(web).getLastLoadedUrl());

        Activity pictures = open(folder, notices, "新办公区照片", MessageDetailImageActivity.class);
        // pictures counts only the server-loaded images, so waiting for 2 means both pictures have
        // arrived and replaced their placeholders.
        assertTrue(Screens.waitFor(() -> pictures(pictures.getWindow().getDecorView()) == 2));

        String speech = msgs.notice("N110").msgUrl;
        // Registers a 65000 ms length for the recording's URL with the shadow player so that
        // preparing that data source reports this duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(speech), new ShadowMediaPlayer.MediaInfo(65000, 10));
        Activity media = open(folder, notices, "总经理新年致辞", MessageDetailMediaActivity.class);
        // The length label is derived from the registered 65000 ms: 65 s is 1 minute 5 seconds,
        // shown as "1:5" with the seconds not zero-padded.
        assertTrue(Screens.waitFor(() -> "1:5".equals(((TextView) media.findViewById(R.id.media_length)).getText().toString())));
        media.findViewById(R.id.media_play).performClick();
        // The play control is a toggle; after the click the screen's player must report that it is
        // playing.
        assertTrue(playing(media));

        // Opening the attachment list and tapping its first row starts a second detail screen
        // whose WebView loads the file's URL from the notice's files map.
        Activity files = open(folder, notices, "季度工作计划", MessageDetailFileListActivity.class);
        ((ListView) files.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        Activity file = Screens.start(Session.expectNext(files, MessageDetailActivity.class));
        WebView fileWeb = file.findViewById(R.id.message_detail_webview);
        String url = Shadows.shadowOf(fileWeb).getLastLoadedUrl();
        assertEquals(msgs.notice("N112").files.get("季度工作计划.docx"), url);
        // Hands the loaded URL to the WebView's download listener as the browser would, with a
        // generic binary MIME type and a length of 18. The app then fetches the file and starts an
        // intent.
        Shadows.shadowOf(fileWeb).getDownloadListener().onDownloadStart(url, "", "", "application/octet-stream", 18);
        Intent[] chooser = new Intent[1];
        // The download completes asynchronously, so the test polls for the next started intent;
        // the one-element array lets the lambda pass the intent out.
        assertTrue(Screens.waitFor(() -> (chooser[0] = Screens.next(file)) != null));
        // For the octet-stream type the started intent is a chooser that wraps the real
        // ACTION_VIEW intent in EXTRA_INTENT. That intent's data path is the downloaded file on
        // disk, whose UTF-8 bytes must equal the stub file's text.
        Intent view = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("季度工作计划", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()),
                StandardCharsets.UTF_8));
        // After everything opened so far, the server holds exactly one "read" receipt for user
        // U1001 on N112.
        assertEquals(Collections.singletonList("read"), msgs.receiptsOf("N112", "U1001"));

        // a PDF: without a PDF viewer on the phone the user is asked to retry; with one it opens there
        ((ListView) files.findViewById(R.id.listview)).performItemClick(null, 1, 0);
        // Row 1 is the PDF attachment. No activity registered with the shadow package manager
        // handles application/pdf yet.
        WebView noViewer = Screens.start(Session.expectNext(files, MessageDetailActivity.class))
                .findViewById(R.id.message_detail_webview);
        Shadows.shadowOf(noViewer).getDownloadListener().onDownloadStart(
                Shadows.shadowOf(noViewer).getLastLoadedUrl(), "", "", "application/pdf", 18);
        // With no viewer to resolve, the screen shows a toast asking the user to retry, matched
        // here by its exact text.
        assertTrue(Screens.waitFor(() -> "打不开请重试".equals(ShadowToast.getTextOfLatestToast())));
        // Registers an activity whose filter takes ACTION_VIEW, CATEGORY_DEFAULT and type
        // application/pdf, so that a PDF view intent now resolves.
        ComponentName reader = new ComponentName("org.example.pdfreader", "org.example.pdfreader.ViewActivity");
        IntentFilter pdfs = new IntentFilter(Intent.ACTION_VIEW);
        pdfs.addCategory(Intent.CATEGORY_DEFAULT);
        pdfs.addDataType("application/pdf");
        Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(reader);
        Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(reader, pdfs);
        ((ListView) files.findViewById(R.id.listview)).performItemClick(null, 1, 0);
        // The same row is tapped again so that a fresh detail screen repeats the download now that
        // a viewer exists.
        Activity pdf = Screens.start(Session.expectNext(files, MessageDetailActivity.class));
        WebView pdfWeb = pdf.findViewById(R.id.message_detail_webview);
        Shadows.shadowOf(pdfWeb).getDownloadListener().onDownloadStart(Shadows.shadowOf(pdfWeb).getLastLoadedUrl(),
                "", "", "application/pdf", 18);
        Intent[] opened = new Intent[1];
        assertTrue(Screens.waitFor(() -> (opened[0] = Screens.next(pdf)) != null));
        // This time the ACTION_VIEW intent is started directly rather than inside a chooser, and
        // it carries the application/pdf type.
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        assertEquals("application/pdf", opened[0].getType());
        assertEquals("%PDF-1.4 预算表", new String(Files.readAllBytes(new File(opened[0].getData().getPath()).toPath()),
                StandardCharsets.UTF_8));
    }

    /**
     * A text message with no page opens nothing. Opening a message must leave no read receipt on
     * M202.
     */
    @Test
    public void appMessagesGetNoReceiptAndTextWithoutPageStaysClosed() throws Exception {
        // Sends an app-module text message with the current time. The tab's first row then shows
        // its sender id and title joined by "|".
        msgs.send(new MessageServices.Notice("M204", "002", "com.alritro.meeting", MessageServices.MODULE_APP,
                "text", "会议纪要已归档", "无需查看", System.currentTimeMillis()));
        MainAppActivity main = Session.login();
        ListView tab = MessagesTest.messagesTab(main);
        assertEquals("com.alritro.meeting|会议纪要已归档", MessagesTest.rows(tab).get(0));
        tab.performItemClick(null, tab.getHeaderViewsCount(), 0);
        Activity folder = Screens.start(Session.expectNext(main, MessageListActivity.class));
        ListView notices = folder.findViewById(R.id.listview_message);
        // The folder opened from the tab's first row holds two rows.
        assertTrue(Screens.waitFor(() -> MessagesTest.count(notices) == 2));

        // The second row after the headers is the text message without a page. Tapping it must
        // start no activity, which is checked once the main looper is idle.
        notices.performItemClick(null, notices.getHeaderViewsCount() + 1, 0);
        Screens.idle();
        assertNull(Screens.next(folder));
        open(folder, notices, "明天上午十点项目例会", MessageDetailActivity.class);
        // Opening the message with the other title must leave the server with no receipts for
        // U1001 on M202.
        assertTrue(msgs.receiptsOf("M202", "U1001").isEmpty());
    }

    /**
     * A recording left to play past its 65 s length stops by itself, and its play toggle unchecks.
     */
    @Test
    public void recordingPlayedToItsEndShowsPlayAgain() throws Exception {
        Activity media = Screens.start(recording());
        CheckBox play = media.findViewById(R.id.media_play);
        // The play toggle stays disabled until the player has prepared, so the test waits before
        // clicking.
        assertTrue(Screens.waitFor(play::isEnabled));
        play.performClick();
        assertTrue(playing(media));
        // Advancing the main looper by 66 s runs past the 65000 ms registered in recording, so the
        // shadow player reaches the end of the media.
        ShadowLooper.idleMainLooper(66, TimeUnit.SECONDS);
        assertFalse(playing(media));
        assertFalse(play.isChecked());
    }

    /**
     * Pauses, stops and destroys the media screen while it plays and while its progress handler
     * has a message queued. None of these steps may throw.
     */
    @Test
    public void closingRecordingWhileItPlaysAndTicks() throws Exception {
        ActivityController<MessageDetailMediaActivity> media =
                Robolectric.buildActivity(MessageDetailMediaActivity.class, recording()).setup();
        CheckBox play = media.get().findViewById(R.id.media_play);
        assertTrue(Screens.waitFor(play::isEnabled));
        play.performClick();
        media.pause().stop();
        // Reflection reaches the screen's private MediaPlayerUtil and, inside it, the
        // handleProgress Handler that queues what-0 messages during playback.
        Field player = MessageDetailMediaActivity.class.getDeclaredField("mMediaPlayer");
        player.setAccessible(true);
        Field progress = MediaPlayerUtil.class.getDeclaredField("handleProgress");
        progress.setAccessible(true);
        Handler ticks = (Handler) progress.get(player.get(media.get()));
        // Polls up to 150 times with 20 ms sleeps, about 3 s, until a what-0 message is queued.
        // Sleeping rather than idling the looper leaves that message pending, so destroy happens
        // with it still in the queue.
        for (int i = 0; i < 150 && !ticks.hasMessages(0); i++) {
            Thread.sleep(20);
        }
        assertTrue(ticks.hasMessages(0));
        // Idling after destroy lets the pending message run after the screen is gone.
        media.destroy();
        Screens.idle();
    }

    /**
     * Both when it is closed right after opening and when it is closed while playing, the media
     * screen must release the Visualizer its player holds.
     */
    @Test
    public void closingRecordingReleasesItsVisualizer() throws Exception {
        Intent intent = recording();
        Field player = MessageDetailMediaActivity.class.getDeclaredField("mMediaPlayer");
        player.setAccessible(true);
        Field wave = MediaPlayerUtil.class.getDeclaredField("mVisualizer");
        wave.setAccessible(true);
        // closed once as it opened, once while it plays
        for (boolean played : new boolean[] {false, true}) {
            ActivityController<MessageDetailMediaActivity> media =
                    Robolectric.buildActivity(MessageDetailMediaActivity.class, intent).setup();
            CheckBox play = media.get().findViewById(R.id.media_play);
            assertTrue(Screens.waitFor(play::isEnabled));
            if (played) {
                play.performClick();
                assertTrue(playing(media.get()));
            }
            // The visualizer is read from the player after setup and must be enabled by then.
            Visualizer visualizer = (Visualizer) wave.get(player.get(media.get()));
            assertTrue(visualizer.getEnabled());
            media.pause().stop().destroy();
            Screens.idle();
            // Visualizer.getEnabled throws IllegalStateException once the instance has been
            // released, so the throw here shows that closing the screen released it.
            assertThrows(IllegalStateException.class, visualizer::getEnabled);
        }
    }

    /** Logs in, opens the system notices and taps the recording's notice: the media screen's intent. */
    private Intent recording() throws Exception {
        // The recording's length is registered before login because the media screen prepares its
        // player as soon as it starts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(msgs.notice("N110").msgUrl),
                new ShadowMediaPlayer.MediaInfo(65000, 10));
        MainAppActivity main = Session.login();
        ListView tab = MessagesTest.messagesTab(main);
        tab.performItemClick(null, tab.getHeaderViewsCount(), 0);
        Activity folder = Screens.start(Session.expectNext(main, MessageListActivity.class));
        ListView notices = folder.findViewById(R.id.listview_message);
        assertTrue(Screens.waitFor(() -> MessagesTest.count(notices) == 10));
        // Unlike open, this taps every row with the recording's title and only returns the
        // expected intent, so callers choose how to build the activity: Screens.start, or an
        // ActivityController for lifecycle control.
        for (int i = 0; i < notices.getAdapter().getCount(); i++) {
            Object item = notices.getAdapter().getItem(i);
            if (item instanceof MessageContentBean && "总经理新年致辞".equals(((MessageContentBean) item).getTitle())) {
                notices.performItemClick(null, i, 0);
            }
        }
        return Session.expectNext(folder, MessageDetailMediaActivity.class);
    }

    /** Whether the media screen's player plays. */
    static boolean playing(Activity media) throws Exception {
        // Looks the field up on the activity's own class, so it works only for a class declaring
        // mMediaPlayer; any other class throws NoSuchFieldException.
        Field player = media.getClass().getDeclaredField("mMediaPlayer");
        player.setAccessible(true);
        return ((MediaPlayerUtil) player.get(media)).isPlaying();
    }

    /** The pictures shown (loaded from the server, not the placeholder). */
    static int pictures(View v) {
        // Walks the view tree depth-first. A view counts as one when it is an ImageView without an
        // id whose drawable is a BitmapDrawable 32 pixels wide. Each ViewGroup adds the counts of
        // its children.
        int n = 0;
        if (v instanceof ImageView && v.getId() == View.NO_ID && ((ImageView) v).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().getWidth() == 32) {
            n++;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                n += pictures(((ViewGroup) v).getChildAt(i));
            }
        }
        return n;
    }

    /**
     * Searches the adapter rather than the visible children, so rows not laid out are found too,
     * and items that are not MessageContentBean, such as headers, are skipped. The first matching
     * title is tapped, and its screen must be the given class. If nothing matches, an
     * AssertionError naming the title is thrown.
     */
    static Activity open(Activity folder, ListView notices, String title, Class<? extends Activity> screen)
            throws Exception {
        for (int i = 0; i < notices.getAdapter().getCount(); i++) {
            Object item = notices.getAdapter().getItem(i);
            if (item instanceof MessageContentBean && title.equals(((MessageContentBean) item).getTitle())) {
                notices.performItemClick(null, i, 0);
                return Screens.start(Session.expectNext(folder, screen));
            }
        }
        throw new AssertionError("no notice " + title);
    }
}
