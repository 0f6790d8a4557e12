package com.alritro.rmad.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.share.OpenInFragment;
import com.belrazo.binder.ui.splash.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A file another app opens with this app (the intent filter of SplashActivity)
 * goes to the conversation the user picks in OpenInFragment, which opens and uploads it: at once
 * where the storage permission stands, else once the user grants it.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenInTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.reset();
    }

    /**
     * Another app opens a new file of the name with this app (the intent filter of SplashActivity); the user picks
     * the newest conversation in OpenInFragment; gives the conversation that opens.
     */
    private static Activity openIn(MainActivity main, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        Files.write(file.toPath(), name.getBytes(StandardCharsets.UTF_8));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain");
        ResolveInfo handler = main.getPackageManager().resolveActivity(view, 0);
        assertNotNull("the app offers to open the file", handler);
        assertEquals(SplashActivity.class.getName(), handler.activityInfo.name);
        view.setClassName(main, handler.activityInfo.name);
        SplashActivity splash = Screens.start(view);

        Intent pick = Screens.next(splash);
        MXStackActivity picker = Screens.start(pick);
        ListFragment chooser = (ListFragment) picker.getSupportFragmentManager().findFragmentById(android.R.id.primary);
        assertTrue(chooser instanceof OpenInFragment);
        ListView list = chooser.getListView();
        assertTrue("the conversations show", Screens.waitFor(() -> list.getCount() > list.getHeaderViewsCount()));
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(splash).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Screens.idle();
        return Screens.start(Screens.next(splash));
    }

    @Test
    public void aFileFromAnotherAppIsUploadedToThePickedConversation() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.startConversation(Session.user());
        // the first time: the user has not allowed the app to read the phone's storage yet
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity chat = openIn(main, "minutes.txt");

        // the conversation asks for the storage permission first; the user grants it
        ShadowActivity.PermissionsRequest asked = shadowOf(chat).getLastRequestedPermission();
        assertNotNull("the storage permission is asked for", asked);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        chat.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue("lisi gets the file", Screens.waitFor(() -> lisi.names(board, "", "files").contains("minutes.txt")));
    }

    /** Where the user allowed the storage before (ChatSession.signIn), the file goes up as the conversation opens. */
    @Test
    public void whereStorageWasAllowedBeforeTheFileIsUploadedAtOnce() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.startConversation(Session.user());
        openIn(main, "agenda.txt");
        assertTrue("lisi gets the file", Screens.waitFor(() -> lisi.names(board, "", "files").contains("agenda.txt")));
    }
}
