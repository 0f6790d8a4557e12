/*
 * Runs a signed-in user against a stub server and a second signed-in member, opens conversations
 * the same way the message centre does, and checks each sent, edited, recalled or photo message on
 * the other member's side of the server. The static helpers (open, shows, lists, messageMenu,
 * takePhoto) are also used by the other chat tests. Sending and loading are asynchronous, so
 * checks poll with Screens.waitFor and sometimes advance the main looper inside the poll so that
 * delayed UI work runs.
 */
package com.alritro.rmad.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alritro.nest.bind.net.TenantSP;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.message.activity.ChatDetailsActivity;
import com.alritro.nest.message.im.ImUtils;
import com.alritro.nest.message.model.MessageItem;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.belrazo.binder.R;
import com.obvivex.betalksdk.chat.model.Chat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.FilterServices;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A conversation, opened from the message centre's list as MessageFragment opens
 * it (ChatDetailsActivity hosting the engine's BinderFragment with its ChatFragment), shows the
 * history, and what is typed and sent reaches the other side; sensitive words are masked; one's own
 * message is edited and recalled from its menu; a photo from the add panel's camera is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.reset();
    }

    /** The conversation with the given binder in the list the message centre shows. */
    static Chat chatOf(String boardId) {
        // Scans the session list the message centre shows; each row's tag holds its Chat, and rows
        // whose tag is null are skipped.
        for (MessageItem item : ImUtils.getInstance().getSessionList()) {
            Chat chat = (Chat) item.getTag();
            if (chat != null && boardId.equals(chat.getId())) {
                return chat;
            }
        }
        // Null until the conversation has reached the list.
        return null;
    }

    /** Opens the conversation the way the message centre does, on its list row's chat. */
    static ChatDetailsActivity open(MainActivity main, final String boardId) throws Exception {
        // Waits first, since the session list fills asynchronously after sign-in and launch needs
        // the chat object.
        assertTrue("the conversation reaches the message list",
                Screens.waitFor(() -> chatOf(boardId) != null));
        ChatDetailsActivity.launch(main, chatOf(boardId));
        // launch only records the start; next takes the recorded start and start builds the
        // activity.
        return Screens.start(Screens.next(main));
    }

    /**
     * A substring match on any line of the screen's description, so longer text that contains the
     * string also counts.
     */
    static boolean shows(ChatDetailsActivity chat, String text) {
        for (String line : Screens.describe(chat)) {
            if (line.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theHistoryShowsAndATypedMessageIsSent() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        final String board = lisi.startConversation(Session.user());
        lisi.sendText(board, "hello from lisi");

        final ChatDetailsActivity chat = open(main, board);
        ListView list = (ListView) chat.findViewById(R.id.lv_chat_content_list);
        assertNotNull(list);
        assertTrue("the history shows lisi's message", Screens.waitFor(() -> shows(chat, "hello from lisi")));

        EditText input = (EditText) chat.findViewById(R.id.et_input);
        input.setText("hi lisi");
        View send = chat.findViewById(R.id.btn_send);
        send.performClick();

        // The other member's side of the server proves delivery; whether the screen shows the
        // message is checked separately.
        assertTrue("lisi gets the message", Screens.waitFor(() -> lisi.texts(board).contains("hi lisi")));
        // ChatFragment scrolls to the newest row 50 ms after sending: let the clock run meanwhile.
        assertTrue("it shows in the conversation", Screens.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return shows(chat, "hi lisi");
        }));
    }

    /** The tenant's sensitive words are masked in what is sent from the conversation. */
    @Test
    public void sensitiveWordsAreMaskedInSentMessages() throws Exception {
        // Set before sign-in, where the app fetches the filter; the words are given as one
        // comma-separated string.
        server.service(FilterServices.class).scope = 1;
        server.service(FilterServices.class).words = "badword,secret";
        MainActivity main = ChatSession.signIn();
        assertTrue("the filter is fetched at sign-in",
                Screens.waitFor(() -> TenantSP.getInstance(main).shouldFilterMessage()));
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        final String board = lisi.startConversation(Session.user());

        ChatDetailsActivity chat = open(main, board);
        ((EditText) chat.findViewById(R.id.et_input)).setText("the secret is here");
        chat.findViewById(R.id.btn_send).performClick();

        // The other member must receive the masked text and not the original.
        assertTrue("lisi gets it masked", Screens.waitFor(() -> lisi.texts(board).contains("the **** is here")));
        assertFalse(lisi.texts(board).contains("the secret is here"));
    }

    /** Whether a row of the conversation's list, shown or further down, holds the text. */
    static boolean lists(android.app.Activity chat, String text) {
        // Unlike shows, this asks the adapter for a fresh view of every position, so rows out of
        // sight are checked too.
        ListView list = (ListView) chat.findViewById(R.id.lv_chat_content_list);
        for (int i = 0; i < list.getCount(); i++) {
            // A null convertView makes the adapter build a new row each time, so no view is
            // reused.
            if (holdsText(list.getAdapter().getView(i, null, list), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first over a view tree; true on the first TextView whose text contains the string.
     */
    private static boolean holdsText(View v, String text) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (holdsText(((android.view.ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Long-presses the row of the message with the text and picks the menu entry, as the user does. */
    static void messageMenu(ChatDetailsActivity chat, String text, String entry) {
        ListView list = (ListView) chat.findViewById(R.id.lv_chat_content_list);
        View row = null;
        // Only laid-out children are searched, so the message must be on screen; the first
        // matching row wins.
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            if (holdsText(list.getChildAt(i), text)) {
                row = list.getChildAt(i);
            }
        }
        assertNotNull("the message shows: " + text, row);
        // The long press opens the message's menu, which is the latest dialog once the queued work
        // has run.
        row.performLongClick();
        Screens.idle();
        // The menu here is the platform AlertDialog, unlike the comment menu in CommentsTest,
        // which is the support one.
        android.app.AlertDialog menu = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Entries are matched by their exact text, and the first equal entry is clicked.
            if (entry.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(items.getChildAt(i), i, items.getAdapter().getItemId(i));
                Screens.idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }

    /** The writer edits a sent message and deletes another; the other member sees both. */
    @Test
    public void ownMessagesAreEditedAndDeleted() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        final String board = lisi.startConversation(Session.user());
        final ChatDetailsActivity chat = open(main, board);
        EditText input = (EditText) chat.findViewById(R.id.et_input);
        // Sent one at a time, each waited for, so they arrive in a fixed order.
        for (String text : new String[]{"meet at 9", "wrong chat"}) {
            input.setText(text);
            chat.findViewById(R.id.btn_send).performClick();
            assertTrue(Screens.waitFor(() -> lisi.texts(board).contains(text)));
        }
        // Advancing the clock inside the poll lets the delayed scroll run, so both messages are
        // laid out for messageMenu.
        assertTrue(Screens.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return shows(chat, "wrong chat");
        }));

        // The Edit and Recall labels come from the app's resources, so they match the menu in the
        // current locale.
        messageMenu(chat, "meet at 9", chat.getString(R.string.Edit));
        // Edit puts the message's text into the input, and the save button sends the change.
        assertTrue("the text is in the input", "meet at 9".equals(input.getText().toString()));
        input.setText("meet at 10");
        chat.findViewById(R.id.tv_save).performClick();
        // Passes only once the new text has arrived and the old one is gone.
        assertTrue("lisi sees the edit", Screens.waitFor(() -> lisi.texts(board).contains("meet at 10")
                && !lisi.texts(board).contains("meet at 9")));

        messageMenu(chat, "wrong chat", chat.getString(R.string.Recall));
        assertTrue("lisi no longer has it", Screens.waitFor(() -> !lisi.texts(board).contains("wrong chat")));
        // The recalled message must leave the local screen as well.
        assertTrue("nor does the conversation", Screens.waitFor(() -> !shows(chat, "wrong chat")));
    }

    /** Edit on one's own message leaves what the user copied on the clipboard. */
    @Test
    public void editingAMessageKeepsTheClipboard() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.startConversation(Session.user());
        ChatDetailsActivity chat = open(main, board);
        EditText input = (EditText) chat.findViewById(R.id.et_input);
        input.setText("meet at 9");
        chat.findViewById(R.id.btn_send).performClick();
        assertTrue(Screens.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return shows(chat, "meet at 9");
        }));
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        // A distinct text is put on the clipboard before Edit, so an overwrite by Edit would show
        // up below.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "room 5"));

        messageMenu(chat, "meet at 9", chat.getString(R.string.Edit));
        assertEquals("meet at 9", input.getText().toString());
        assertEquals("room 5", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Takes a photo from the input's add panel (the camera is the phone's), which the conversation sends. */
    static void takePhoto(ChatDetailsActivity chat) throws Exception {
        // Camera and storage permissions are granted first, so the camera entry goes straight to
        // the capture.
        org.robolectric.Shadows.shadowOf(chat.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);

        chat.findViewById(R.id.iv_addbutton).performClick();
        Screens.idle();
        View camera = null;
        // Searches the whole window's touchable views for the Camera label from the app's
        // resources; if several match, the last one is kept.
        for (View v : chat.getWindow().getDecorView().getTouchables()) {
            if (v instanceof android.widget.TextView && chat.getString(R.string.Camera)
                    .equals(((android.widget.TextView) v).getText().toString())) {
                camera = v;
            }
        }
        assertNotNull("the add panel offers the camera", camera);
        camera.performClick();
        Screens.idle();
        // Robolectric records the capture intent without running it, so the test acts as the
        // camera.
        Intent capture = org.robolectric.Shadows.shadowOf(chat).getNextStartedActivity();
        assertNotNull(capture);
        assertTrue(String.valueOf(capture), android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction()));
        // The app supplies the output URI, and a 200×120 green JPEG is written there as the photo.
        android.net.Uri out = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(200, 120, android.graphics.Bitmap.Config.ARGB_8888);
        shot.eraseColor(android.graphics.Color.GREEN);
        try (java.io.OutputStream f = chat.getContentResolver().openOutputStream(out)) {
            shot.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, f);
        }
        // Hands RESULT_OK back to the chat as the camera would, after which the conversation sends
        // the file at that URI.
        org.robolectric.Shadows.shadowOf(chat).receiveResult(capture, android.app.Activity.RESULT_OK, new Intent());
    }

    /** A photo taken from the input's add panel (the camera is the phone's) reaches the other member. */
    @Test
    public void aPhotoTakenInTheConversationReachesTheOtherMember() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        final String board = lisi.startConversation(Session.user());
        final ChatDetailsActivity chat = open(main, board);
        takePhoto(chat);

        // The other member's file list for the conversation holds exactly one entry once the photo
        // has arrived.
        assertTrue("lisi gets the photo", Screens.waitFor(() -> lisi.names(board, "", "files").size() == 1));
    }
}
