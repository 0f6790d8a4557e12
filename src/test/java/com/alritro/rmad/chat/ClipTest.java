/*
 * Robolectric tests for recording a page with voice, run against a stub server: the user signs in,
 * a peer called lisi starts a conversation with them and adds plan.png, and the viewer opens that
 * page. recordAndStop then presses record, feeds the shadow media reader a 4-second clip, presses
 * Done and opens the clip's preview screen. Each test presses one preview button, or answers the
 * microphone request, and checks what lisi sees. clips() reads the phone's record folder, so tests
 * can count the clips before and after recording.
 */
package com.alritro.rmad.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.pageview.preview.SaveClipFragment;
import com.belrazo.binder.ui.util.UIDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A page recorded with voice: the page viewer's record button counts down, records the pages and
 * the voice into a clip until Done; the clip's preview (SaveClipFragment) saves it as a file of the conversation,
 * which the other member gets.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipTest {

    /**
     * Set before every test by StubServer.reset(), and passed to ChatPeer.signIn so the peer uses
     * the same server.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.reset();
    }

    /** Records the viewer's page for a while and stops; the clip's preview screen. */
    static Activity recordAndStop(ActivityController<PagerActivity> viewer) throws Exception {
        Activity pager = viewer.get();
        pager.findViewById(R.id.page_record).performClick();
        // Advancing the main looper 2.5 s lets the count-down finish, so exactly one .mp4 should
        // exist once recording starts.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        File[] clips = clips();
        assertEquals("the count-down ends in a recording", 1, clips.length);
        // what the phone's media reader tells of the clip: 4 s of a 64 x 48 picture
        String path = clips[0].getAbsolutePath();
        // Duration and first frame are registered for the clip's own path, because the shadow
        // retriever answers only for paths it has been given.
        CommentsTest.recordingsLast("4000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addFrame(path, 0, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        // The clip runs for the same 4000 ms that the metadata reports before Done is pressed.
        ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);

        pager.findViewById(R.id.page_rec_done).performClick();
        Screens.idle();
        // Screens.next returns the next intent the pager started. Its fragment-class extra must
        // name SaveClipFragment, which shows the intent hosts the preview.
        Intent preview = Screens.next(pager);
        assertNotNull("the clip's preview opens", preview);
        assertEquals(SaveClipFragment.class.getName(), preview.getStringExtra(UIDevice.KEY_FRAGMENT_CLASS));
        return Screens.start(preview);
    }

    @Test
    public void aRecordedPageIsSavedForTheOtherMember() throws Exception {
        // Granting the microphone up front skips the permission request, which
        // theMicrophoneIsAskedForBeforeRecording covers separately.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.startConversation(Session.user());
        lisi.addImage(board, "plan.png", PagerTest.picture());

        ActivityController<PagerActivity> viewer = CommentsTest.openPage(main, board, "plan.png");
        Activity preview = recordAndStop(viewer);
        // The 4000 ms duration shows as 00:04, and the clip's size shows as 0 bytes. The full
        // screen description is the failure message.
        assertTrue(Screens.describe(preview).toString(), Screens.describe(preview).contains("00:04 | 0 bytes"));
        preview.findViewById(R.id.clip_save_button).performClick();

        // waitFor polls until the file list holds two names: plan.png and the saved clip.
        assertTrue("lisi gets the clip", Screens.waitFor(() -> lisi.names(board, "", "files").size() == 2));
        List<String> names = lisi.names(board, "", "files");
        // Index 1 is the clip, since plan.png was added first.
        assertTrue(names.toString(), names.get(1).startsWith("Clip "));
        assertTrue("a video page", lisi.pages(board).contains("70 "));
        assertTrue("the preview closes", preview.isFinishing());
        // The viewer controller is taken through pause, stop and destroy to end its lifecycle
        // after the test.
        viewer.pause().stop().destroy();
    }

    /** The clips recorded on this phone. */
    private static File[] clips() {
        // listFiles gives null when the record folder does not exist, and the empty array returned
        // instead makes clips().length 0.
        File[] files = new File(ApplicationDelegate.getInstance().getAppDataFolder(), "record")
                .listFiles((dir, name) -> name.endsWith(".mp4"));
        return files == null ? new File[0] : files;
    }

    /** Discard on the preview deletes the clip, and nothing reaches the binder. */
    @Test
    public void aDiscardedClipIsDeletedAndNotSent() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.startConversation(Session.user());
        lisi.addImage(board, "plan.png", PagerTest.picture());

        ActivityController<PagerActivity> viewer = CommentsTest.openPage(main, board, "plan.png");
        Activity preview = recordAndStop(viewer);
        // The file is captured before Discard, because a deleted clip would no longer be listed.
        File clip = clips()[0];
        preview.findViewById(R.id.clip_discard_button).performClick();
        Screens.idle();
        assertFalse("the clip is deleted", clip.exists());
        assertTrue(preview.isFinishing());
        // Only the original picture is on the server, so nothing was uploaded.
        assertEquals(Arrays.asList("plan.png"), lisi.names(board, "", "files"));
        viewer.pause().stop().destroy();
    }

    /** Without the microphone the viewer asks for it first, and records once it is given. */
    @Test
    public void theMicrophoneIsAskedForBeforeRecording() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.startConversation(Session.user());
        lisi.addImage(board, "plan.png", PagerTest.picture());

        ActivityController<PagerActivity> viewer = CommentsTest.openPage(main, board, "plan.png");
        Activity pager = viewer.get();
        // The microphone is not granted here, so pressing record should raise a permission request
        // instead of recording.
        pager.findViewById(R.id.page_record).performClick();
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        ShadowActivity.PermissionsRequest asked = shadowOf(pager).getLastRequestedPermission();
        assertNotNull("the microphone is asked for", asked);
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(asked.requestedPermissions));
        assertEquals("no recording yet", 0, clips().length);

        // The shadow grant alone does not resume recording; the test also delivers the request's
        // result to the pager with the same request code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        pager.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Idling lets the recording start after the grant, so one clip exists.
        Screens.idle();
        assertEquals("it records", 1, clips().length);
        viewer.pause().stop().destroy();
    }

    /** Share on the preview saves the clip too, then the viewer offers its page's link, which is shared. */
    @Test
    public void aSharedClipIsSavedAndItsLinkShared() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.startConversation(Session.user());
        lisi.addImage(board, "plan.png", PagerTest.picture());

        ActivityController<PagerActivity> viewer = CommentsTest.openPage(main, board, "plan.png");
        recordAndStop(viewer).findViewById(R.id.clip_share_button).performClick();
        assertTrue("lisi gets the clip", Screens.waitFor(() -> lisi.names(board, "", "files").size() == 2));
        // After the upload, the viewer shows an AlertDialog offering the clip's link or the clip
        // itself.
        assertTrue("its link or the clip itself is offered", Screens.waitFor(() ->
                org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog));
        // The dialog item is chosen by the app's Share label.
        FilesTabTest.choose(viewer.get().getString(R.string.Share));
        // A one-element array lets the polling lambda hand the found intent back to the test.
        Intent[] shared = new Intent[1];
        assertTrue("its link goes to the share chooser", Screens.waitFor(() -> {
            Intent next = Screens.next(viewer.get());
            // The chooser wraps the real share intent in EXTRA_INTENT; other intents are ignored
            // while polling.
            if (next != null && Intent.ACTION_CHOOSER.equals(next.getAction())) {
                shared[0] = next.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            return shared[0] != null;
        }));
        // The shared intent's subject names the clip, starting with "Clip ".
        assertTrue(shared[0].getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Clip "));
        viewer.pause().stop().destroy();
    }
}

