package com.alritro.rmad.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.message.activity.ChatDetailsActivity;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.pageview.comment.CommentsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 15 job 3, comments on a page: a tap on a file's message in the conversation opens its page in the page
 * viewer, whose comments button shows the page's comments (CommentsFragment); a typed comment and a voice comment
 * (the voice button held while speaking) reach the other member.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.reset();
    }

    /** A small picture of the peer's phone. */
    static String aPicture() throws Exception {
        File f = File.createTempFile("page", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    private static TextView textView(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = textView(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The page viewer of the file's message in the conversation, opened by a tap on the message as the user does. */
    static Activity openPage(MainActivity main, String board, String name) throws Exception {
        ChatDetailsActivity chat = ConversationTest.open(main, board);
        ListView list = (ListView) chat.findViewById(R.id.lv_chat_content_list);
        TextView[] message = new TextView[1];
        assertTrue("the file's message shows", Screens.waitFor(() -> (message[0] = textView(list, name)) != null));
        message[0].performClick();
        Screens.idle();
        Intent pager = Screens.next(chat);
        assertNotNull("the page viewer opens", pager);
        return Screens.start(pager);
    }

    static <T extends Fragment> T find(FragmentManager fm, Class<T> c) {
        for (Fragment f : fm.getFragments()) {
            if (c.isInstance(f)) {
                return c.cast(f);
            }
            if (f != null && f.isAdded()) {
                T inner = find(f.getChildFragmentManager(), c);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** The comments of the viewer's page, opened by its comments button. */
    static CommentsFragment comments(Activity pager) {
        pager.findViewById(R.id.page_comments).performClick();
        Screens.idle();
        CommentsFragment comments = find(((FragmentActivity) pager).getSupportFragmentManager(), CommentsFragment.class);
        assertNotNull(comments);
        return comments;
    }

    /** Each recording the app reads back lasts this long (ms), as the phone's media reader tells it. */
    static void recordingsLast(String millis) {
        DataSource.setFileDescriptorTransform((fd, offset) -> "recording");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("recording"),
                MediaMetadataRetriever.METADATA_KEY_DURATION, millis);
    }

    /** Holds the voice button for the given time (ms) and lets it go, as the user records a voice comment. */
    static void holdToRecord(CommentsFragment comments, long millis) {
        View voice = comments.getView().findViewById(R.id.iv_voice);
        long down = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        voice.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void aTextAndAVoiceCommentReachTheOtherMember() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.startConversation(Session.user());
        lisi.addImage(board, "plan.png", aPicture());

        CommentsFragment comments = comments(openPage(main, board, "plan.png"));
        ((EditText) comments.getView().findViewById(R.id.et_input)).setText("the door is too narrow");
        comments.getView().findViewById(R.id.btn_send).performClick();
        assertTrue("lisi gets the comment", Screens.waitFor(() -> lisi.pageComments(board).contains("the door is too narrow")));

        recordingsLast("3200");
        holdToRecord(comments, 3500);
        assertTrue("lisi gets the voice comment", Screens.waitFor(() ->
                lisi.pageComments(board).equals(Arrays.asList("the door is too narrow", "voice 3200"))));
        assertTrue("both are listed", Screens.waitFor(() -> comments.getListView().getCount() == 2));
    }
}
