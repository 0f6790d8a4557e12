/*
 * Robolectric tests that drive the platform's update manager, usage-statistics core, server
 * fail-over list, encrypted store and dynamic permission manager against the stub server. Each
 * test begins with StubServer.reset(), seeds it through the MeapServices service where it needs a
 * release or a grant, then calls the platform class and checks dialogs, recorded server requests,
 * files or return values. Work that finishes on other threads is polled with Screens.waitFor
 * rather than assumed done. The tests share no fields; what links the steps inside a test is the
 * stub server's state, the handler's message list and the singletons the platform keeps.
 */
package com.alritro.rmad.meap;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.dynamic.permissions.NSMeapDynamicPermissionManager;
import com.alritro.meap.core.exception.NSMeapInvialdPasswordException;
import com.alritro.meap.core.iplist.IPListBusiness;
import com.alritro.meap.core.sas.core.NSMeapSASCore;
import com.alritro.meap.core.security.NSMeapEncryptDataStorage;
import com.alritro.meap.core.security.NSMeapEncryptDataStorageFactory;
import com.alritro.meap.core.update.NSMeapUpdateManager;
import com.alritro.nest.login.activity.LoginActivity;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.MeapServices;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Update, usage statistics, the fail-over list, the encrypted store, permissions. */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {

    @Test
    public void offersTheNewerAppAsForcedUpdateAndDownloadsIt() throws Exception {
        StubServer server = StubServer.reset();
        LoginActivity login = Session.toLogin();
        // These bytes are published as the release package and compared byte for byte with the
        // downloaded file at the end, so any change in transfer or storage fails the test.
        byte[] apk = "new app package".getBytes("UTF-8");
        // Publishes release 9.9.9 with the boolean flag set to true and the title "Version 9.9.9";
        // the dialog's title and its non-cancelable state are checked against this below.
        server.service(MeapServices.class).release("1", "9.9.9", true, "Version 9.9.9", "Fixes", "rmad.apk", apk);
        List<Message> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) copies the message because the looper recycles the original
                // once handleMessage returns, so keeping msg itself would leave stale or reused
                // fields in the list.
                messages.add(Message.obtain(msg));
            }
        };
        // checkUpdate returns before the work is done; its progress reaches the test both as an
        // AlertDialog and as messages to the handler.
        new NSMeapUpdateManager(login).checkUpdate(handler, true, "android");

        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Version 9.9.9", shadowOf(dialog).getTitle().toString());
        // A forced update must not be dismissable with Back, so the dialog has to be
        // non-cancelable.
        assertFalse(shadowOf(dialog).isCancelable());
        // The positive button starts the download whose finish is awaited next.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(Screens.waitFor(() -> messages.stream().anyMatch(m -> m.what == 202)));
        // Only the first message with what 202 is read; its data bundle carries the path of the
        // downloaded file under "path".
        String path = messages.stream().filter(m -> m.what == 202).findFirst().get().getData().getString("path");
        assertArrayEquals(apk, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void recordsLaunchAndOnlineTimeAndSendsThem() throws Exception {
        StubServer server = StubServer.reset();
        LoginActivity login = Session.toLogin();
        MeapServices meap = server.service(MeapServices.class);
        NSMeapSASCore.init(login);
        // init sends the launch record on its own thread, so the test waits until the stub server
        // has recorded a request with method collectLaunch.
        assertTrue(Screens.waitFor(() -> meap.statistics.stream().anyMatch(r -> "collectLaunch".equals(r.get("method")))));
        // Index 0 is the first recorded statistics request, which this test takes to be the launch
        // record awaited above.
        Map<String, String> launch = meap.statistics.get(0);
        assertEquals(AppUtil.getDeviceId(login), launch.get("deviceId"));
        assertTrue(launch.get("records").contains(AppUtil.getAppKey(login)));
        // A resume followed by a pause records one stretch of online time; the second init then
        // sends it, making a second statistics request.
        NSMeapSASCore.onResume(login);
        NSMeapSASCore.onPause(login);
        NSMeapSASCore.init(login);
        assertTrue(Screens.waitFor(() -> meap.statistics.size() >= 2));
    }

    @Test
    public void findsTheFirstServerThatAnswersAndRemembersIt() {
        StubServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        IPListBusiness business = new IPListBusiness(app);
        // The stub configuration lists two servers, and the list must contain both.
        assertEquals(2, business.getIPList().size());
        // The first server in sequence that answers is returned, here the local stub on port
        // 18080.
        assertEquals("http://127.0.0.1:18080/common", business.getAvailableIPBySequence());
        // the answer is remembered: the next call gives it at once
        assertEquals("http://127.0.0.1:18080/common", new IPListBusiness(app).getAvailableIPBySequence());
    }

    @Test
    public void encryptsUnderPasswordAndRefusesWhenItExpires() throws Exception {
        StubServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        NSMeapEncryptDataStorage store = NSMeapEncryptDataStorageFactory.getInstance().getEncrytDataInstance(app);
        // Setting the password on a store that has none for "mail" succeeds and returns true; the
        // second argument is the password's lifetime.
        assertTrue(store.updateEncryptPassword("s3cret", 60, "mail"));
        String id = store.encryptString("the plain text", "mail");
        // A round trip through the id that encryptString returned must give back the original
        // text.
        assertEquals("the plain text", store.decryptString(id, "mail"));
        try {
            store.updateEncryptPassword("wrong", 60, "mail");
            fail("a wrong password replaced the key");
        } catch (NSMeapInvialdPasswordException expected) {
            // the key stays
        }
        // Re-setting with the right password and a lifetime of 0 makes the key expire at once; the
        // 5 ms sleep moves the clock past that moment before decrypting.
        store.updateEncryptPassword("s3cret", 0, "mail");
        Thread.sleep(5);
        try {
            store.decryptString(id, "mail");
            fail("decrypted after the password expired");
        } catch (Exception expected) {
            // The catch takes any Exception, so the type is checked by name prefix: only an
            // invalid-password exception counts as the expected refusal.
            assertTrue(expected.getClass().getSimpleName().startsWith("NSMeapInvialdPassword"));
        }
    }

    @Test
    public void aWrongPasswordLeavesTheStoredTextReadable() throws Exception {
        StubServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        NSMeapEncryptDataStorage store = NSMeapEncryptDataStorageFactory.getInstance().getEncrytDataInstance(app);
        // Same setup as the test above, but here only the refused replacement matters.
        store.updateEncryptPassword("s3cret", 60, "mail");
        String id = store.encryptString("the plain text", "mail");
        try {
            store.updateEncryptPassword("wrong", 60, "mail");
            fail("a wrong password replaced the key");
        } catch (NSMeapInvialdPasswordException expected) {
            // refused
        }
        // The refused password change must leave the existing key in place, so text stored under
        // it still decrypts.
        assertEquals("the plain text", store.decryptString(id, "mail"));
    }

    @Test
    public void permissionsComeFromTheServerForTheSignedInUser() throws Exception {
        StubServer server = StubServer.reset();
        // The stub server grants user zhangsan the role editor on documents with the operations
        // edit and share; delete is left out on purpose.
        server.service(MeapServices.class).grant("zhangsan", "editor", "documents", "edit", "share");
        Session.login();
        // the login screen has told the manager who signed in
        NSMeapDynamicPermissionManager manager = NSMeapDynamicPermissionManager.getIntance(RuntimeEnvironment.getApplication());
        // requestSyncDPermission fetches the permissions for the signed-in user and returns true
        // when the sync succeeded.
        assertTrue(manager.requestSyncDPermission());
        assertTrue(manager.containsKey("role", "editor"));
        assertFalse(manager.isOpForbidden("oper", "share"));
        // An operation the server never granted counts as forbidden.
        assertTrue(manager.isOpForbidden("oper", "delete"));
    }

    @Test
    public void aRevokedOperationIsForbiddenAfterTheNextRefresh() throws Exception {
        StubServer server = StubServer.reset();
        MeapServices meap = server.service(MeapServices.class);
        meap.grant("zhangsan", "editor", "documents", "edit", "share");
        Session.login();
        NSMeapDynamicPermissionManager manager = NSMeapDynamicPermissionManager.getIntance(RuntimeEnvironment.getApplication());
        assertTrue(manager.requestSyncDPermission());
        assertFalse(manager.isOpForbidden("oper", "share"));
        // the server takes the share back
        meap.grant("zhangsan", "editor", "documents", "edit");
        assertTrue(manager.requestSyncDPermission());
        assertFalse(manager.isOpForbidden("oper", "edit"));
        // After the refresh, edit stays allowed while share, now absent from the grant, is
        // forbidden.
        assertTrue(manager.isOpForbidden("oper", "share"));
    }
}
