/*
 * Robolectric tests of a group's settings screen against a stub server that is reset before each
 * test. A ChatPeer creates each group, and who is admin is set by an entry in the REST gateway's
 * groupAdmins map before the test user signs in, which decides whether the settings show the admin
 * or the member controls. openSettings opens the screen from the conversation and adminSettings
 * adds the admin setup; the member grid is reached through the BeTalkUserFragment and its user
 * list. Each action is checked on the far side, through the peer's view of the board, the
 * gateway's records, ChatServer or the bulletin service. The class is configured with
 * ShadowFileImageDecoder for the cover tests.
 */
package com.alritro.rmad.chat;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.alritro.model.User;
import com.alritro.nest.contacts.activity.ContactDetailActivity;
import com.alritro.nest.contacts.activity.StructureTreeActivity;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.message.activity.ChangeGroupAdminDialogFragment;
import com.alritro.nest.message.activity.GroupAllMembersActivity;
import com.alritro.nest.message.activity.GroupBulletinDetail;
import com.alritro.nest.message.activity.SelectUserActivity;
import com.alritro.nest.message.activity.fragment.BeTalkUserFragment;
import com.alritro.nest.message.model.ChatUser;
import com.alritro.nest.message.activity.ChatDetailsActivity;
import com.alritro.nest.message.activity.ChatSettingsActivity;
import com.alritro.nest.message.im.ImUtils;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.alritro.rmad.home.PickImageTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import chatcore.ChatServer;
import chatcore.GroupRequests;
import stubserver.GroupBulletinServices;
import stubserver.RestGateway;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A group conversation's settings (ChatSettingsActivity, opened from
 * ChatDetailsActivity's settings icon once the REST gateway named the group's admin): a member
 * sees the members (BeTalkUserFragment), mutes and pins the group, and leaves it through the
 * gateway's group service; the admin (the platform user the gateway names, NSIMService.getNid())
 * renames the group, stars it, invites and removes members, publishes the bulletin, hands the
 * admin role over (ChangeGroupAdminDialogFragment) and dismisses the group.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class)
public class ChatSettingsTest {

    /**
     * Set in setUp, so each test's peers and gateway records go through the server that reset
     * returned.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.reset();
    }

    /** Opens the conversation's settings as its title bar's settings icon does. */
    static ChatSettingsActivity openSettings(ChatDetailsActivity chat) throws Exception {
        // The title bar's settings icon starts the settings screen; the intent is collected below
        // rather than by Screens.next, because other intents may come before it.
        chat.findViewById(R.id.title_right_icon_1).performClick();
        // (the conversation may have asked for a permission before: the system's request is passed over)
        Intent[] settings = new Intent[1];
        // Each poll drains every activity started so far and keeps the last ChatSettingsActivity
        // intent; other intents are dropped.
        assertTrue("the settings open", Screens.waitFor(() -> {
            for (Intent next; (next = shadowOf(chat).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && ChatSettingsActivity.class.getName().equals(next.getComponent().getClassName())) {
                    settings[0] = next;
                }
            }
            return settings[0] != null;
        }));
        // Builds the settings screen from the intent that was caught, as the system would start
        // it.
        return Screens.start(settings[0]);
    }

    @Test
    public void aMemberMutesPinsAndLeavesTheGroup() throws Exception {
        RestGateway rest = server.service(RestGateway.class);
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        // the group the user made on his other phone: in the chat he owns it
        final String board = ChatPeer.signIn(server, "zhangsan").createGroup("项目组", "lisi", "wangwu");
        // With lisi named admin by the gateway, the test user is an ordinary member and gets the
        // member controls.
        rest.groupAdmins.put(board, lisi.userId);
        MainActivity main = ChatSession.signIn();
        ChatDetailsActivity chat = ConversationTest.open(main, board);
        ChatSettingsActivity settings = openSettings(chat);
        // The member list fills asynchronously, so the test waits until lisi's name is drawn.
        assertTrue("the members show", Screens.waitFor(() -> Screens.describe(settings).contains("李四")));

        ((SwitchCompat) settings.findViewById(R.id.chat_switch_mute)).setChecked(true);
        // The mute switch acts through the chat account, so the local chat's mute flag is polled.
        assertTrue("the group is muted", Screens.waitFor(() -> ConversationTest.chatOf(board).isMute()));
        ((SwitchCompat) settings.findViewById(R.id.chat_switch_top)).setChecked(true);
        assertTrue("the group is pinned",
                Screens.waitFor(() -> ImUtils.getInstance().isSticked(ConversationTest.chatOf(board))));

        settings.findViewById(R.id.chat_settings_leave).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The gateway records each change as one string: here "leave", the board, and the id lisi
        // has for zhangsan, who owns the group in the chat.
        assertTrue("the gateway is told", Screens.waitFor(() -> rest.groupChanges.contains("leave " + board + " " + lisi.idOf("zhangsan"))));
        assertTrue("the settings close", Screens.waitFor(settings::isFinishing));
        // After the leave the board must still have an owner property, read through lisi.
        assertFalse("the group goes on with an owner", lisi.boardProperty(board, "owner").isEmpty());
    }

    /** The conversation below the admin's settings. */
    private ChatDetailsActivity chat;

    /** A group of lisi's with the test user and wangwu, the test user its admin, its settings open. */
    private ChatSettingsActivity adminSettings(ChatPeer lisi, String board) throws Exception {
        // The admin entry uses the test user's id as lisi sees it, and is put in before sign-in,
        // so the settings show the admin controls.
        server.service(RestGateway.class).groupAdmins.put(board, lisi.idOf(Session.user()));
        MainActivity main = ChatSession.signIn();
        chat = ConversationTest.open(main, board);
        ChatSettingsActivity settings = openSettings(chat);
        // Waits until the member fragment is attached and its list holds three entries, so that
        // taps by position land on drawn cells.
        assertTrue("the members show", Screens.waitFor(() -> members(settings.getSupportFragmentManager()) != null
                && members(settings.getSupportFragmentManager()).getUserList().size() == 3));
        return settings;
    }

    private static BeTalkUserFragment members(android.support.v4.app.FragmentManager fm) {
        // The settings screen holds the member fragment in fragment_holder; the all-members screen
        // uses the other overload's holder.
        return (BeTalkUserFragment) fm.findFragmentById(R.id.fragment_holder);
    }

    /** Taps the member of the unique id (or, with null, the invite cell) in the member grid. */
    private static void tap(BeTalkUserFragment members, String uniqueId) {
        GridView grid = (GridView) members.getView().findViewById(R.id.chat_member_gridview);
        for (int i = 0; i < members.getUserList().size(); i++) {
            ChatUser u = members.getUserList().get(i);
            if (uniqueId == null ? u.getType() == 6 : uniqueId.equals(u.getUniqueId())) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                Screens.idle();
                return;
            }
        }
        throw new AssertionError("not in the grid: " + uniqueId);
    }

    /**
     * Ids in list order, the invite cell's entry included.
     */
    private static java.util.List<String> uniqueIds(BeTalkUserFragment members) {
        java.util.List<String> ids = new ArrayList<>();
        for (ChatUser u : members.getUserList()) {
            ids.add(u.getUniqueId());
        }
        return ids;
    }

    /**
     * Depth-first search that returns the first EditText, here the rename dialog's input.
     */
    private static EditText editText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * ChatServer lists the user's binders as arrays with the board id at index 0 and the favourite
     * flag at index 1; a board not in that list counts as not a favourite.
     */
    private static boolean isFavorite(String userId, String board) {
        for (Object[] b : ChatServer.get().bindersOf(userId)) {
            if (b[0].equals(board)) {
                return (Boolean) b[1];
            }
        }
        return false;
    }

    @Test
    public void theAdminRenamesStarsInvitesAndRemoves() throws Exception {
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        final String board = lisi.createGroup("项目组", "zhangsan", "wangwu");
        ChatSettingsActivity settings = adminSettings(lisi, board);
        // The admin sees the owner's bottom actions and not the member's.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.chat_owner_settings_bottom).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.chat_settings_bottom).getVisibility());

        settings.findViewById(R.id.chat_group_name_item).performClick();
        Screens.idle();
        Dialog rename = ShadowDialog.getLatestDialog();
        editText(rename.getWindow().getDecorView()).setText("新项目组");
        // The rename dialog has its own positive view, clicked by id instead of by an AlertDialog
        // button.
        rename.findViewById(R.id.positive).performClick();
        // The new name must reach the server, read back through lisi.
        assertTrue("lisi sees the new name", Screens.waitFor(() -> "新项目组".equals(lisi.boardProperty(board, "name"))));

        // The test user's id as lisi knows it, the key under which ChatServer stores the
        // favourite.
        final String me = lisi.idOf(Session.user());
        View star = settings.findViewById(R.id.title_right_icon);
        // The star is shown only after the screen has loaded, so the test waits for it first.
        assertTrue("the star shows", Screens.waitFor(() -> star.getVisibility() == View.VISIBLE));
        star.performClick();
        assertTrue("the group is a favourite", Screens.waitFor(() -> isFavorite(me, board)));

        // A null id taps the invite cell, which opens the user picker.
        tap(members(settings.getSupportFragmentManager()), null);
        Intent pick = Screens.next(settings);
        assertEquals(SelectUserActivity.class.getName(), pick.getComponent().getClassName());
        User zhaoliu = new User();
        zhaoliu.setUserNID(lisi.idOf("zhaoliu"));
        ArrayList<User> picked = new ArrayList<>();
        picked.add(zhaoliu);
        // The picker's result is handed in directly: a "users" extra with one User that has only
        // its NID set.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("users", picked));
        assertTrue("zhaoliu is invited", Screens.waitFor(() -> lisi.memberIds(board).contains(lisi.idOf("zhaoliu"))));

        // the grid's three rows hold the invite cell, the admin and lisi: wangwu is under "view all"
        members(settings.getSupportFragmentManager()).getView().findViewById(R.id.chat_member_view_all).performClick();
        GroupAllMembersActivity all = Screens.start(Screens.next(settings));
        // The all-members screen keeps its member fragment in its own holder.
        BeTalkUserFragment listed = members(all.getSupportFragmentManager(), R.id.fragment_holder_all_members);
        assertTrue(Screens.waitFor(() -> uniqueIds(listed).contains(lisi.idOf("wangwu"))));
        tap(listed, lisi.idOf("wangwu"));
        // Tapping a member opens a dialog whose delete view removes that member.
        ShadowDialog.getLatestDialog().findViewById(R.id.user_delete).performClick();
        assertTrue("wangwu is removed", Screens.waitFor(() -> !lisi.memberIds(board).contains(lisi.idOf("wangwu"))));
        // The list on screen drops the member after the server does, so this is polled separately.
        assertTrue("the list drops wangwu", Screens.waitFor(() -> !uniqueIds(listed).contains(lisi.idOf("wangwu"))));
        // The conversation under the settings shows a removal notice with the group's new name.
        assertTrue("the conversation tells of the removal",
                Screens.waitFor(() -> ConversationTest.lists(chat, "Removed 王五 from 新项目组")));
    }

    /** The admin takes a photo for the group's cover; the camera and the cropper are the phone's. */
    @Test
    public void theAdminTakesANewCover() throws Exception {
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        final String board = lisi.createGroup("项目组", "zhangsan", "wangwu");
        ChatSettingsActivity settings = adminSettings(lisi, board);
        // The camera permission is granted before the tap so that the capture intent is sent
        // without a permission request.
        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        settings.findViewById(R.id.chat_group_icon).performClick();
        Screens.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.capture_image).performClick();
        Screens.idle();
        Intent camera = Screens.next(settings);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // No camera runs, so the test writes a 400 by 400 JPEG to the URI the app named as the
        // capture output.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap shot = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        try (java.io.OutputStream out = settings.getContentResolver().openOutputStream(photo)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The empty result intent works because the app reads the photo from the output URI it
        // chose.
        shadowOf(settings).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = Screens.next(settings);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The cropper's result is also empty; it is the return that lets the upload of the cover
        // go on.
        shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, new Intent());

        assertTrue("lisi sees the cover", Screens.waitFor(() -> "true".equals(lisi.boardProperty(board, "has_cover"))));
    }

    /** The admin picks a gallery photo for the cover: the cropper's square becomes the cover, the photo stays. */
    @Test
    public void theAdminPicksACoverAndTheGalleryPhotoStays() throws Exception {
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        final String board = lisi.createGroup("项目组", "zhangsan", "wangwu");
        // An 800 by 600 gallery photo on external storage; its width is checked at the end.
        File photo = new File(Environment.getExternalStorageDirectory(), "IMG_0002.jpg");
        Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        try (java.io.OutputStream out = new java.io.FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PickImageTest.MediaStoreOfThePhone.photoPath = photo.getPath();
        // Registers the media store provider under MediaStore's authority so that the picked
        // content URI resolves to the photo file.
        Robolectric.buildContentProvider(PickImageTest.MediaStoreOfThePhone.class).create(MediaStore.AUTHORITY);
        ChatSettingsActivity settings = adminSettings(lisi, board);
        // Reading the picked photo needs storage permission.
        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        settings.findViewById(R.id.chat_group_icon).performClick();
        Screens.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.pick_image).performClick();
        Screens.idle();
        // The pending intent is the gallery picker; its result names image 1 in the external media
        // store.
        shadowOf(settings).receiveResult(Screens.next(settings), Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        Intent crop = Screens.next(settings);
        // A 300 by 300 square is written to the crop's output URI as what the cropper would
        // produce.
        Bitmap square = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        try (java.io.OutputStream out = settings.getContentResolver()
                .openOutputStream((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, new Intent());

        assertTrue("lisi sees the cover", Screens.waitFor(() -> "true".equals(lisi.boardProperty(board, "has_cover"))));
        // The gallery file still decodes 800 wide, so the crop wrote to its own output and not to
        // the photo.
        assertEquals(800, BitmapFactory.decodeFile(photo.getPath()).getWidth());
    }

    @Test
    public void theAdminPublishesTheBulletin() throws Exception {
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        final String board = lisi.createGroup("项目组", "zhangsan", "wangwu");
        ChatSettingsActivity settings = adminSettings(lisi, board);

        settings.findViewById(R.id.chat_settings_bulletin).performClick();
        Intent open = Screens.next(settings);
        // The extra defaults to true, so a missing extra fails the assertion the same way a
        // read-only screen does.
        assertFalse("the admin writes", open.getBooleanExtra(GroupBulletinDetail.EXTRA_READONLY_MODE, true));
        GroupBulletinDetail detail = Screens.start(open);
        ((EditText) detail.findViewById(R.id.group_bulletin_content)).setText("周五开会");
        // The title's right text publishes the bulletin, and the detail screen finishes once the
        // server has it.
        detail.findViewById(R.id.title_right_text).performClick();
        assertTrue("the bulletin is published", Screens.waitFor(detail::isFinishing));
        // The bulletin service stores bulletins by board id.
        GroupBulletinServices.Bulletin b = server.service(GroupBulletinServices.class).bulletins.get(board);
        assertEquals("周五开会", b.content);

        // The detail screen was built separately, so its result code and intent are passed back to
        // the settings by hand, as the system would on return.
        shadowOf(settings).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue("the settings show it", Screens.waitFor(() -> Screens.describe(settings).contains("周五开会")));
    }

    /** A member sees no admin controls, reads the admin's bulletin, and a tap on a member opens the details. */
    @Test
    public void aMemberReadsTheBulletinButHasNoAdminControls() throws Exception {
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        final String board = lisi.createGroup("项目组", "zhangsan", "wangwu");
        // The bulletin is in place before sign-in, written by lisi, so the member's settings load
        // it from the start.
        server.service(GroupBulletinServices.class).bulletins.put(board,
                new GroupBulletinServices.Bulletin("请按时提交周报", System.currentTimeMillis(), lisi.userId));
        MainActivity main = ChatSession.signIn();
        ChatSettingsActivity settings = openSettings(ConversationTest.open(main, board));
        assertTrue("the bulletin shows", Screens.waitFor(() -> Screens.describe(settings).contains("请按时提交周报")));
        assertEquals(View.GONE, settings.findViewById(R.id.chat_owner_settings_bottom).getVisibility());
        // The rename arrow is hidden as well as the admin actions.
        assertEquals(View.GONE, settings.findViewById(R.id.chat_group_name_right_icon).getVisibility());

        settings.findViewById(R.id.chat_group_name_item).performClick();
        Dialog latest = ShadowDialog.getLatestDialog();
        // A member's tap on the name must not show a rename dialog; null covers the case where no
        // dialog was ever made.
        assertTrue("no rename", latest == null || !latest.isShowing());
        Screens.idle();

        settings.findViewById(R.id.chat_settings_bulletin).performClick();
        Intent open = Screens.next(settings);
        // The default here is false, so only an explicit read-only flag passes.
        assertTrue("read only", open.getBooleanExtra(GroupBulletinDetail.EXTRA_READONLY_MODE, false));

        assertTrue(Screens.waitFor(() -> Screens.describe(settings).contains("李四")));
        // A member's tap on a member opens contact details, not the delete dialog the admin gets.
        tap(members(settings.getSupportFragmentManager()), lisi.userId);
        Intent details = Screens.next(settings);
        assertEquals(ContactDetailActivity.class.getName(), details.getComponent().getClassName());
        // The details screen receives the member's id in the "nid" extra.
        assertEquals(lisi.userId, details.getStringExtra("nid"));
    }

    /** The admin hands the role to lisi; afterwards the platform refuses the old admin's dismiss. */
    @Test
    public void theAdminHandsOverTheRoleAndThenCannotDismiss() throws Exception {
        RestGateway rest = server.service(RestGateway.class);
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        final String board = lisi.createGroup("项目组", "zhangsan", "wangwu");
        ChatSettingsActivity settings = adminSettings(lisi, board);

        settings.findViewById(R.id.chat_settings_change_admin).performClick();
        Screens.idle();
        // The hand-over dialog fragment is looked up by its TAG in the settings' fragment manager.
        ChangeGroupAdminDialogFragment change = (ChangeGroupAdminDialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag(ChangeGroupAdminDialogFragment.TAG);
        // The candidates sit in the dialog's child fragment manager; the wait below expects two
        // entries.
        BeTalkUserFragment candidates = members(change.getChildFragmentManager());
        assertTrue(Screens.waitFor(() -> candidates.getUserList().size() == 2));
        tap(candidates, lisi.userId);
        change.getView().findViewById(R.id.change_confirm).performClick();
        // The hand-over is done when the gateway names lisi admin of the board.
        assertTrue("lisi is the admin", Screens.waitFor(() -> lisi.userId.equals(rest.groupAdmins.get(board))));

        settings.findViewById(R.id.chat_settings_dismiss).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The gateway now refuses the old admin, and the screen shows the dismiss_group_failed
        // text as a toast.
        assertTrue("the refusal shows", Screens.waitFor(() -> settings.getString(R.string.dismiss_group_failed)
                .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        // A refused dismiss keeps the settings open and the group's three members.
        assertFalse(settings.isFinishing());
        assertEquals(3, lisi.memberIds(board).size());
    }

    @Test
    public void theAdminDismissesTheGroup() throws Exception {
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        final String board = lisi.createGroup("项目组", "zhangsan", "wangwu");
        ChatSettingsActivity settings = adminSettings(lisi, board);

        settings.findViewById(R.id.chat_settings_dismiss).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The settings close only after the dismiss has gone through.
        assertTrue("the settings close", Screens.waitFor(settings::isFinishing));
        // lisi sees no members left in the board.
        assertTrue("the group is gone", lisi.memberIds(board).isEmpty());
        assertTrue("and gone from the message list", Screens.waitFor(() -> ConversationTest.chatOf(board) == null));
        // The gateway's admin entry for the board is removed along with the group.
        assertNull(server.service(RestGateway.class).groupAdmins.get(board));
    }

    /**
     * A group with more members than the settings' grid holds: "view all" opens GroupAllMembersActivity with every
     * member; its search finds a member by name (or shows that none matches), and the admin removes the found member.
     */
    @Test
    public void theAdminSearchesAllMembersAndRemovesOne() throws Exception {
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        // Four members besides the test user make the grid overflow, so "view all" is shown.
        final String board = lisi.createGroup("项目组", "zhangsan", "wangwu", "zhaoliu");
        ChatSettingsActivity settings = adminSettings(lisi, board);
        // the user has opened the company's directory once, which brings the colleagues to the phone
        android.widget.ListView nodes = Screens.<StructureTreeActivity>start(new Intent(settings, StructureTreeActivity.class))
                .findViewById(R.id.structure_tree_list);
        // Waits until the directory tree has loaded at least one node, so the colleagues' names
        // are on the phone for the member search.
        assertTrue(Screens.waitFor(() -> nodes.getAdapter() != null && nodes.getAdapter().getCount() > 0));
        View viewAll = members(settings.getSupportFragmentManager()).getView().findViewById(R.id.chat_member_view_all);
        assertEquals(View.VISIBLE, viewAll.getVisibility());
        viewAll.performClick();
        Intent open = Screens.next(settings);
        assertEquals(GroupAllMembersActivity.class.getName(), open.getComponent().getClassName());
        GroupAllMembersActivity all = Screens.start(open);
        BeTalkUserFragment listed = members(all.getSupportFragmentManager(), R.id.fragment_holder_all_members);
        // The full list must hold five entries, among them every member id lisi sees.
        assertTrue("every member", Screens.waitFor(() -> listed.getUserList().size() == 5
                && uniqueIds(listed).containsAll(lisi.memberIds(board))));

        // The title icon opens the member search box.
        all.findViewById(R.id.title_right_icon).performClick();
        EditText search = (EditText) all.findViewById(R.id.group_all_members_search);
        RecyclerView found = (RecyclerView) all.findViewById(R.id.listview_search_result);
        type(search, "王");
        // No waitFor is needed because type has already run the filter's delay; exactly one row
        // and no "no result" view.
        assertTrue("wangwu is found", found.getVisibility() == View.VISIBLE && found.getChildCount() == 1
                && all.findViewById(R.id.search_no_result).getVisibility() == View.GONE);
        type(search, "没有这个人");
        // A name no member has hides the results and shows the "no result" view.
        assertTrue("nobody else", found.getVisibility() == View.GONE
                && all.findViewById(R.id.search_no_result).getVisibility() == View.VISIBLE);
        // Searches again so the single hit can be tapped.
        type(search, "王");
        assertEquals(1, found.getChildCount());
        // The tapped result opens the same delete dialog as the grid does.
        found.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.user_delete).performClick();
        assertTrue("wangwu is removed", Screens.waitFor(() -> !lisi.memberIds(board).contains(lisi.idOf("wangwu"))));
        // The full list, open behind the search, must drop the member too.
        assertTrue("and no longer listed", Screens.waitFor(() -> !uniqueIds(listed).contains(lisi.idOf("wangwu"))));
    }

    /** A member's "view all": the invite cell invites the picked colleague; when the admin dismisses the group, it closes. */
    @Test
    public void aMemberInvitesFromAllMembersWhichCloseWhenTheGroupIsDismissed() throws Exception {
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        final String board = lisi.createGroup("项目组", "zhangsan", "wangwu");
        // lisi is admin, so the test user is a member who can still invite from "view all".
        server.service(RestGateway.class).groupAdmins.put(board, lisi.userId);
        MainActivity main = ChatSession.signIn();
        ChatSettingsActivity settings = openSettings(ConversationTest.open(main, board));
        assertTrue(Screens.waitFor(() -> members(settings.getSupportFragmentManager()) != null && members(settings
                .getSupportFragmentManager()).getView().findViewById(R.id.chat_member_view_all).getVisibility() == View.VISIBLE));
        members(settings.getSupportFragmentManager()).getView().findViewById(R.id.chat_member_view_all).performClick();
        GroupAllMembersActivity all = Screens.start(Screens.next(settings));
        BeTalkUserFragment listed = members(all.getSupportFragmentManager(), R.id.fragment_holder_all_members);
        // Four entries for this group.
        assertTrue(Screens.waitFor(() -> listed.getUserList().size() == 4));

        // A null id taps the invite cell.
        tap(listed, null);
        Intent pick = Screens.next(all);
        assertEquals(SelectUserActivity.class.getName(), pick.getComponent().getClassName());
        User zhaoliu = new User();
        zhaoliu.setUserNID(lisi.idOf("zhaoliu"));
        ArrayList<User> picked = new ArrayList<>();
        picked.add(zhaoliu);
        // The picked users go back to the all-members screen, which started the picker.
        shadowOf(all).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("users", picked));
        assertTrue("zhaoliu is invited", Screens.waitFor(() -> lisi.memberIds(board).contains(lisi.idOf("zhaoliu"))));

        // The dismiss is done through GroupRequests and not through the test user's screen, and
        // the open all-members screen must still close.
        GroupRequests.dismiss(board);
        assertTrue("the screen closes", Screens.waitFor(all::isFinishing));
    }

    /** Types the text into the search box and waits as long as the screen waits before it filters. */
    private static void type(EditText search, String text) {
        search.setText(text);
        // Moves the main looper 300 ms ahead, as long as the screen waits before it filters, so
        // the filter runs; Screens.idle then lets the result show.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        Screens.idle();
    }

    /**
     * Finds the member fragment in a given holder, for screens that do not use fragment_holder.
     */
    private static BeTalkUserFragment members(android.support.v4.app.FragmentManager fm, int holder) {
        return (BeTalkUserFragment) fm.findFragmentById(holder);
    }
}
