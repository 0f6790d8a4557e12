/*
 * Robolectric tests that drive the storage and backup screens against a stub server and check both
 * what the screens show and what the server ends up holding. Each test gets a fresh server and
 * bindable upload and download services in setUp. The helpers then walk from the mine tab through
 * settings to the storage screen or the backup list. Background work is awaited with
 * Screens.waitFor, and new screens are taken from the intent the last click started. Backup
 * archives live in server.files under tokens that a record's fileInfo JSON names, and zip and
 * entries build and read those archives.
 */
package com.alritro.rmad.mine;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.UcManager;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadService;
import com.alritro.meap.core.net.http.bigio.upload.NSMeapUploadService;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.mine.MineFragment;
import com.alritro.nest.setting.activity.BackupActivity;
import com.alritro.nest.setting.activity.BackupRecoverActivity;
import com.alritro.nest.setting.activity.NewBackupActivity;
import com.alritro.nest.setting.activity.RecoverActivity;
import com.alritro.nest.setting.activity.SettingsActivity;
import com.alritro.nest.setting.activity.StoreManageActivity;
import com.alritro.nest.setting.bean.Backup;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import stubserver.MineServices;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Storage and backup: clear the caches, back up to the server, list, restore and delete the server's backups. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /**
     * Taken fresh in every test; its files map holds the uploaded archives under the tokens that
     * backup records point to.
     */
    private StubServer server;
    private MineServices mine;

    @Before
    public void setUp() {
        server = StubServer.reset();
        // The backup-record side of the same server, used both to seed records before a screen
        // opens and to check what the app stored or deleted.
        mine = server.service(MineServices.class);
        // Registered before any screen opens, so a bind made during backup or restore reaches a
        // created service instance.
        bindable(NSMeapUploadService.class);
        bindable(NSMeapDownLoadService.class);
    }

    /** Makes the system hand out the running service to whoever binds it, as the phone does. */
    static void bindable(Class<? extends android.app.Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, type);
        // The service is built and created once here, and the binder its onBind returns is what
        // every later bind of this intent receives.
        android.app.Service service = Robolectric.buildService(type, intent).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, type), service.onBind(intent));
    }

    /** Mine tab, its settings icon, then the storage row. */
    static StoreManageActivity storeManage() throws Exception {
        MainAppActivity main = MineTest.mineTab();
        // The settings icon sits in the mine fragment's title bar, so it is clicked on each
        // MineFragment the main screen holds.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                f.getView().findViewById(R.id.title_left_layout).performClick();
            }
        }
        // The click only records a start intent; expectNext takes it from main, and Screens.start
        // brings up the screen it names.
        SettingsActivity settings = Screens.start(Session.expectNext(main, SettingsActivity.class));
        settings.findViewById(R.id.settings_storage_manage).performClick();
        return Screens.start(Session.expectNext(settings, StoreManageActivity.class));
    }

    /** The backup list, opened from the storage screen; its controller lets the test bring it back to the front. */
    static ActivityController<BackupRecoverActivity> backupList() throws Exception {
        StoreManageActivity store = storeManage();
        store.findViewById(R.id.store_manage_backup_recover).performClick();
        Intent intent = Session.expectNext(store, BackupRecoverActivity.class);
        // Built through a controller instead of Screens.start so that tests can pause and resume
        // it, which is how they simulate leaving the list and coming back to it.
        ActivityController<BackupRecoverActivity> c = Robolectric.buildActivity(BackupRecoverActivity.class, intent)
                .setup();
        Screens.idle();
        return c;
    }

    static ListView list(BackupRecoverActivity a) {
        return (ListView) a.findViewById(R.id.backup_recover_listview);
    }

    @Test
    public void clearsCaches() throws Exception {
        StoreManageActivity store = storeManage();
        // A file in the target file path stands for a document opened earlier, which clearing the
        // cache must delete.
        File opened = new File(UcManager.getInstance(store).getTargetFilePath(), "周报.docx");
        Files.write(opened.toPath(), "opened before".getBytes(StandardCharsets.UTF_8));
        File organization = new File(UcManager.getInstance(store).getOrganizationFilePath());
        // The organization folder already exists by the time the storage screen is up; the test
        // relies on that to see clearing remove it.
        assertTrue(organization.exists());

        store.findViewById(R.id.store_manage_clean_cache).performClick();
        // Clearing asks for confirmation first, so nothing is deleted until the positive button is
        // pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertFalse(opened.exists());
        assertFalse(organization.exists());
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backsUpMessagesAndLightAppsAndListsTheBackup() throws Exception {
        ActivityController<BackupRecoverActivity> list = backupList();
        BackupRecoverActivity br = list.get();
        // The list starts empty, so the empty-state view must become visible once the first load
        // has answered.
        assertTrue(Screens.waitFor(() -> br.findViewById(R.id.backup_recover_no_backup).getVisibility() == View.VISIBLE));
        // Written after the list is open but before the backup starts, so the application archive
        // must pick it up as light/demo/index.html.
        File app = new File(AppBeanOperate.getLightAppPath(br), "demo/index.html");
        app.getParentFile().mkdirs();
        Files.write(app.toPath(), "<html>demo</html>".getBytes(StandardCharsets.UTF_8));

        br.findViewById(R.id.backup_recover_new).performClick();
        // Paused because the backup screen covers the list; the later resume is what makes the
        // list reload and show the new record.
        list.pause();
        BackupActivity backup = Screens.start(Session.expectNext(br, BackupActivity.class));
        ((CheckBox) backup.findViewById(R.id.backup_document_checkbox)).setChecked(true);
        ((CheckBox) backup.findViewById(R.id.backup_application_checkbox)).setChecked(true);
        // The start button on the backup screen has the same id as the list's new-backup button.
        backup.findViewById(R.id.backup_recover_new).performClick();
        NewBackupActivity running = Screens.start(Session.expectNext(backup, NewBackupActivity.class));
        // The running screen finishes itself once the upload is done, and waitFor polls until
        // then.
        assertTrue(Screens.waitFor(running::isFinishing));
        assertEquals("备份成功", ShadowToast.getTextOfLatestToast());
        assertTrue(backup.isFinishing());

        List<MineServices.BackupRecord> kept = mine.backupsOf("U1001");
        assertEquals(1, kept.size());
        // fileInfo is JSON whose messageToken and applicationToken name the two uploaded archives
        // in server.files.
        org.json.JSONObject info = new org.json.JSONObject(kept.get(0).fileInfo);
        assertTrue(entries(server.files.get(info.getString("messageToken")).data).get(0).startsWith("message/"));
        assertTrue(entries(server.files.get(info.getString("applicationToken")).data).contains("light/demo/index.html"));

        list.resume();
        assertTrue(Screens.waitFor(() -> list(br).getCount() == 1));
        assertEquals(View.GONE, br.findViewById(R.id.backup_recover_no_backup).getVisibility());
        assertTrue(Screens.describe(br).contains("文档、应用"));
    }

    @Test
    public void restoresAServerBackupThenDeletesIt() throws Exception {
        // The record's fileInfo names the stored zip's token, and its size is the archive's byte
        // length.
        byte[] zip = zip("message/restored.txt", "from the backup");
        String token = server.files.put("message.zip", zip);
        mine.addBackup("U1001", "{\"messageToken\":\"" + token + "\"}", zip.length, System.currentTimeMillis());
        ActivityController<BackupRecoverActivity> list = backupList();
        BackupRecoverActivity br = list.get();
        assertTrue(Screens.waitFor(() -> list(br).getCount() == 1));

        // Tapping a row asks for confirmation; the positive button starts the restore screen for
        // that row.
        list(br).performItemClick(list(br).getChildAt(0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecoverActivity recover = Screens.start(Session.expectNext(br, RecoverActivity.class));
        TextView state = (TextView) recover.findViewById(R.id.recover_state);
        assertTrue(Screens.waitFor(() -> "恢复成功".equals(state.getText().toString())));
        File restored = new File(UcManager.getInstance(br).getMessageDatabasePath(), "restored.txt");
        // The entry message/restored.txt is unpacked without its message/ folder into the message
        // database path, so it appears there as restored.txt.
        assertEquals("from the backup", new String(Files.readAllBytes(restored.toPath()), StandardCharsets.UTF_8));

        swipeLeft(list(br), 0);
        ViewGroup row = (ViewGroup) list(br).getChildAt(0);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        assertTrue(Screens.waitFor(() -> list(br).getCount() == 0));
        assertTrue(mine.backupsOf("U1001").isEmpty());
    }

    @Test
    public void aBackupDeletedElsewhereLeavesTheListWhenItReloads() throws Exception {
        // Token t1 has no stored file, which does not matter here because the test only lists and
        // reloads.
        MineServices.BackupRecord gone = mine.addBackup("U1001", "{\"messageToken\":\"t1\"}", 10, System.currentTimeMillis());
        ActivityController<BackupRecoverActivity> list = backupList();
        BackupRecoverActivity br = list.get();
        assertTrue(Screens.waitFor(() -> list(br).getCount() == 1));

        mine.removeBackup("U1001", gone.id);
        // The record is removed on the server while the list is shown; pausing and resuming makes
        // the list reload and drop that row.
        list.pause().resume();
        assertTrue(Screens.waitFor(() -> br.findViewById(R.id.backup_recover_no_backup).getVisibility() == View.VISIBLE));
        assertEquals(0, list(br).getCount());
    }

    @Test
    public void backupNeedsAChoiceAndARestoreWithoutItsFileFails() throws Exception {
        String token = server.files.put("message.zip", zip("message/x.txt", "x"));
        // The token with -gone appended names no stored file, so the restore cannot fetch its
        // archive and must end in the failure state.
        mine.addBackup("U1001", "{\"messageToken\":\"" + token + "-gone\"}", 10, System.currentTimeMillis());
        ActivityController<BackupRecoverActivity> list = backupList();
        BackupRecoverActivity br = list.get();
        assertTrue(Screens.waitFor(() -> list(br).getCount() == 1));

        br.findViewById(R.id.backup_recover_new).performClick();
        BackupActivity backup = Screens.start(Session.expectNext(br, BackupActivity.class));
        // With neither checkbox checked, the start button only shows a toast, and no screen is
        // started.
        backup.findViewById(R.id.backup_recover_new).performClick();
        assertEquals("请选择需要备份的内容", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.next(backup));

        list(br).performItemClick(list(br).getChildAt(0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecoverActivity recover = Screens.start(Session.expectNext(br, RecoverActivity.class));
        TextView state = (TextView) recover.findViewById(R.id.recover_state);
        assertTrue(Screens.waitFor(() -> "恢复失败".equals(state.getText().toString())));
    }

    @Test
    public void aDeleteAndARestoreWhileTheListReloadsActOnTheRowsTouched() throws Exception {
        // The record named below is the one at row 1 when it is tapped; the restore must still use
        // it after the delete removes row 0 and the list shrinks before the dialog is confirmed.
        MineServices.BackupRecord below = mine.addBackup("U1001", "{\"messageToken\":\"t1\"}", 10, System.currentTimeMillis());
        mine.addBackup("U1001", "{\"messageToken\":\"t2\"}", 20, System.currentTimeMillis());
        ActivityController<BackupRecoverActivity> list = backupList();
        BackupRecoverActivity br = list.get();
        assertTrue(Screens.waitFor(() -> list(br).getCount() == 2));

        swipeLeft(list(br), 0);
        list.pause().resume(); // back to the list, which reloads; its reply comes before the user acts
        // Real time is given for the reload's reply to arrive before the taps.
        Thread.sleep(300);
        // The dialog on top is cancelled so that the taps that follow reach the list rows.
        ShadowDialog.getLatestDialog().cancel();
        ((ViewGroup) ((ViewGroup) list(br).getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
        list(br).performItemClick(list(br).getChildAt(1), 1, 0);
        assertTrue(Screens.waitFor(() -> list(br).getCount() == 1));
        // Only the row that was swiped is deleted; the server keeps the other record.
        assertEquals(1, mine.backupsOf("U1001").size());

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The restore screen receives the chosen record as a serialized Backup extra under the key
        // Backup.
        Backup chosen = (Backup) Session.expectNext(br, RecoverActivity.class).getSerializableExtra("Backup");
        assertEquals(below.id, chosen.getId());
    }

    /** A finger swipes the list row from right to left, which opens its menu. */
    static void swipeLeft(ListView list, int position) {
        View row = list.getChildAt(position);
        // Vertical centre of the row. The finger goes down 10 px inside the right edge and moves
        // left to x = 10 in two steps over 150 ms; with a width of 480 that is 470, then 235, then
        // 10.
        float y = row.getTop() + row.getHeight() / 2f;
        float right = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, right / 2, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, y, 0));
        // Work posted by the touch handling is run here, so the menu is open when the caller looks
        // for its buttons.
        Screens.idle();
    }

    /**
     * Builds a one-entry archive in memory. toByteArray runs only after try-with-resources has
     * closed the stream, because closing is what writes the archive's central directory; bytes
     * taken before that would not form a complete zip.
     */
    static byte[] zip(String entry, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return bytes.toByteArray();
    }

    /**
     * Lists the archive's entry names in their stored order; the assertions use both the first
     * name and membership.
     */
    static List<String> entries(byte[] zip) throws Exception {
        List<String> names = new java.util.ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new java.io.ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                names.add(e.getName());
            }
        }
        return names;
    }
}
