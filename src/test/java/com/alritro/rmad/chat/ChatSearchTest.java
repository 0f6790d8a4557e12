/*
 * Robolectric tests that drive the chat search against a stub server that is reset before each
 * test. In each test a peer signed in through that server creates groups, messages, to-dos, files
 * or favourites, and the test user signs in through ChatSession. Each test waits until the
 * conversation reaches the local chat list before it opens the search, either from the main screen
 * through ChatSearchActivity.launch or from a conversation's search button. A keyword is submitted
 * as the keyboard's search action, which runs the search asynchronously. The helpers walk the view
 * tree to find the list whose adapter items carry the expected text and tap it there, and the test
 * checks or starts the intent that the tap produced.
 */
package com.alritro.rmad.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.ViewSwitcher;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.message.activity.ChatDetailsActivity;
import com.alritro.nest.message.activity.ChatSearchActivity;
import com.alritro.nest.message.activity.TodoActivity;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.chat.ChatPopupMenu;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.SearchTag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat search (the SDK's GlobalSearchController, created at the IM sign-in, hosted by the app's
 * ChatSearchActivity): a keyword finds the conversation, which opens in the conversation screen; my to-dos, a
 * shortcut of the search, open a to-do of another conversation in the to-do screen. A conversation's
 * own search.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSearchTest {

    /**
     * The server every test's peers sign in to; setUp assigns it, so it always holds the instance
     * returned for the current test.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // Runs before each test, so the ChatPeer.signIn calls in every test use the server that
        // reset returned for that test.
        server = StubServer.reset();
    }

    /** The search screen, started as its launch method starts it, with the keyword handed in. */
    private static ChatSearchActivity openSearch(MainActivity main, String keyword) throws Exception {
        // launch only asks for the activity; Screens.next takes the intent that main started and
        // Screens.start builds the screen from it, so the keyword arrives only through that
        // intent's extras.
        ChatSearchActivity.launch(main, keyword);
        return Screens.start(Screens.next(main));
    }

    private static void submit(ChatSearchActivity search) {
        ((EditText) search.findViewById(R.id.msb_keyword)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search runs off the editor action, so idling lets the posted work start before the
        // caller polls for results.
        Screens.idle();
    }

    /** The list (android's list id) in the view tree that shows an item with the text, or null. */
    private static ListView listShowing(View root, String text) {
        // Only lists with android's list id are checked, and each item is compared through
        // String.valueOf, so a match depends on the item's toString; a list with no adapter is
        // skipped.
        if (root instanceof ListView && root.getId() == android.R.id.list) {
            ListAdapter a = ((ListView) root).getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                if (String.valueOf(a.getItem(i)).contains(text)) {
                    return (ListView) root;
                }
            }
        }
        // A ListView is itself a ViewGroup, so a non-matching list's children are searched too;
        // the first match in depth-first order wins.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView found = listShowing(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search for a TextView (a CheckBox counts) whose whole text equals the given
     * text, unlike listShowing, which only needs the text to be contained in an item.
     */
    private static View withText(View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks the first item whose text contains the given text. The row view is taken by child
     * index, which equals the adapter position while the list shows from its first item. With no
     * match it returns without clicking, so the caller's next check of the started intent is what
     * fails.
     */
    private static void tap(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).contains(text)) {
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                Screens.idle();
                return;
            }
        }
    }

    @Test
    public void aKeywordFindsTheConversationWhichOpens() throws Exception {
        // The sign-in runs the IM login to its end, so the search sees the chat account from the
        // start.
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.createGroup("Quarterly Budget", Session.user());
        // A second group without the keyword, so the count check below shows that matching filters
        // by topic.
        lisi.createGroup("Holiday plans", Session.user());
        // Groups made by the peer reach the user's chat list asynchronously; searching earlier
        // could miss the hit.
        assertTrue(Screens.waitFor(() -> ConversationTest.chatOf(board) != null));

        ChatSearchActivity search = openSearch(main, "budget");
        // The launch intent fills the box, but nothing is searched until submit.
        assertEquals("budget", ((EditText) search.findViewById(R.id.msb_keyword)).getText().toString());
        submit(search);

        // Results arrive asynchronously after submit, so the test polls for them instead of
        // reading the list once.
        assertTrue("the hit is listed", Screens.waitFor(() -> listShowing(search.getWindow().getDecorView(), "Quarterly Budget") != null));
        ListView results = listShowing(search.getWindow().getDecorView(), "Quarterly Budget");
        // The lower-case keyword "budget" matches "Quarterly Budget" and not "Holiday plans", so
        // the count is 1.
        assertEquals("only the conversation whose topic holds the keyword", 1, results.getAdapter().getCount());

        tap(results, "Quarterly Budget");
        // Screens.next returns the intent the search screen started on the tap; null means the tap
        // started nothing.
        Intent open = Screens.next(search);
        assertNotNull("a tap opens the conversation", open);
        assertEquals(ChatDetailsActivity.class.getName(), open.getComponent().getClassName());
        ChatDetailsActivity chat = Screens.start(open);
        assertTrue("the conversation screen shows it", Screens.waitFor(() -> ConversationTest.shows(chat, "Quarterly Budget")));
    }

    @Test
    public void myToDosListAToDoOfAnotherConversationWhichOpens() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.createGroup("Launch", Session.user());
        lisi.createTodo(board, "print the flyers");
        assertTrue(Screens.waitFor(() -> ConversationTest.chatOf(board) != null));

        // An empty keyword leaves the shortcut tags in the list, and "My To-Do" is one of them.
        ChatSearchActivity search = openSearch(main, "");
        ListView tags = (ListView) search.findViewById(R.id.main_search_result_listview);
        // Stays -1 when no tag has that title, which the assertion below reports; with duplicates
        // the last one is kept.
        int myTodos = -1;
        for (int i = 0; i < tags.getAdapter().getCount(); i++) {
            if ("My To-Do".equals(((SearchTag) tags.getAdapter().getItem(i)).getTitle())) {
                myTodos = i;
            }
        }
        assertTrue("the shortcut shows", myTodos >= 0);
        tags.performItemClick(tags.getChildAt(myTodos), myTodos, tags.getAdapter().getItemId(myTodos));
        Screens.idle();

        // Tapping the shortcut loads the to-dos into a list found by its item text, which can only
        // be looked up once loading has finished.
        assertTrue("my to-dos list it", Screens.waitFor(() -> listShowing(search.getWindow().getDecorView(), "print the flyers") != null));
        tap(listShowing(search.getWindow().getDecorView(), "print the flyers"), "print the flyers");
        Intent open = Screens.next(search);
        assertNotNull("a tap opens the to-do", open);
        assertEquals(TodoActivity.class.getName(), open.getComponent().getClassName());
        TodoActivity todo = Screens.start(open);
        assertTrue("the to-do screen shows it", Screens.waitFor(() -> Screens.describe(todo).toString().contains("print the flyers")));

        // The to-do screen's completion control is found by its label; CheckBox is a TextView, so
        // withText can return it.
        CheckBox done = (CheckBox) withText(todo.getWindow().getDecorView(), "Completed");
        done.setChecked(true);
        // The completion reaches lisi through the server, so lisi's own view of the to-do is
        // polled.
        assertTrue("marked done there, done for lisi", Screens.waitFor(() -> lisi.todoDone(board, "print the flyers")));
    }

    /** An empty keyword leaves the shortcuts; a keyword in no conversation's topic lists none (any case matches). */
    @Test
    public void anEmptyKeywordDoesNotSearchAndOnlyMatchingTopicsAreListed() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.createGroup("Design Review", Session.user());
        assertTrue(Screens.waitFor(() -> ConversationTest.chatOf(board) != null));

        ChatSearchActivity search = openSearch(main, "");
        // The switcher's child 0 holds the shortcuts and child 1 the results, as the assertions
        // below rely on.
        ViewSwitcher panels = (ViewSwitcher) search.findViewById(R.id.search_result_container);
        // Submitting an empty keyword must not flip the switcher to the results.
        submit(search);
        assertEquals("still the shortcuts", 0, panels.getDisplayedChild());

        EditText box = (EditText) search.findViewById(R.id.msb_keyword);
        box.setText("nothing like it");
        submit(search);
        assertEquals("the results", 1, panels.getDisplayedChild());
        View loading = search.findViewById(R.id.pb_loading);
        // Waiting for the progress bar to be hidden makes sure the search has finished, otherwise
        // the absence check below could pass before any result arrived.
        assertTrue(Screens.waitFor(() -> loading.getVisibility() == View.GONE));
        assertFalse(Screens.describe(search).toString().contains("Design Review"));

        // The mixed-case keyword must still match "Design Review".
        box.setText("dESIGN");
        submit(search);
        assertTrue("matched whatever the case", Screens.waitFor(() -> listShowing(search.getWindow().getDecorView(), "Design Review") != null));

        box.setText("");
        // Checked with no submit and no idle: clearing the text switches back at once.
        assertEquals("emptying the box goes back to the shortcuts", 0, panels.getDisplayedChild());
    }

    /** A favourite message, found through the search's favourites, opens in its conversation at that message. */
    @Test
    public void aFavouriteMessageOpensInItsConversation() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.startConversation(Session.user());
        lisi.sendText(board, "the budget is approved");
        assertTrue(Screens.waitFor(() -> ConversationTest.chatOf(board) != null));
        String feedId = lisi.feedWithText(board, "the budget is approved");

        // The user stars the message (as the message's menu does, through the feeds interactor).
        BinderFeed feed = new BinderFeed();
        // Only the board id and the feed id are set; the interactor is given nothing else about
        // the message.
        feed.setObjectId(board);
        feed.setId(feedId);
        BinderFeedsInteractorImpl feeds = new BinderFeedsInteractorImpl();
        // init binds the interactor to the board before setFavorite is called; the second argument
        // is passed as null.
        feeds.init(new BinderObject(board), null);
        // A one-element array is used because the anonymous callback can only capture effectively
        // final locals, but it still has to set the flag.
        final boolean[] starred = {false};
        feeds.setFavorite(feed, true, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                starred[0] = true;
            }

            // Errors are ignored, so a failed star leaves the flag false and the wait below runs
            // out and fails.
            @Override
            public void onError(int errorCode, String message) {
            }
        });
        assertTrue(Screens.waitFor(() -> starred[0]));

        ChatSearchActivity search = openSearch(main, "");
        ListView tags = (ListView) search.findViewById(R.id.main_search_result_listview);
        // The loop clicks every tag whose title equals the Favorited_Items string, since it has no
        // break.
        for (int i = 0; i < tags.getAdapter().getCount(); i++) {
            if (search.getString(R.string.Favorited_Items).equals(((SearchTag) tags.getAdapter().getItem(i)).getTitle())) {
                tags.performItemClick(tags.getChildAt(i), i, tags.getAdapter().getItemId(i));
            }
        }
        Screens.idle();
        // The favourites list is found by the type of its first item, and the descriptive text
        // must also hold the author line the list shows under each message.
        assertTrue("the favourites list it (who wrote it, where)", Screens.waitFor(() -> favourites(search.getWindow().getDecorView()) != null
                && Screens.describe(search).toString().contains("李四  •  李四")));
        ListView list = favourites(search.getWindow().getDecorView());
        // The one favourite is at position 0; the click passes 0 as its id.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Screens.idle();
        Intent open = Screens.next(search);
        assertNotNull("a tap opens the conversation", open);
        assertEquals(ChatDetailsActivity.class.getName(), open.getComponent().getClassName());
        // The message id is looked up in the extras' string form, which shows that the
        // conversation is asked to open at that message without depending on the extra's key.
        assertTrue("at that message", open.getExtras().toString().contains(feedId));
    }

    /**
     * A conversation's search button searches that conversation: its mentions and favourites, and its messages and
     * files that hold the keyword; a hit closes the search and shows it in the conversation's chat. Its Mentions lists
     * this conversation's mentions only.
     */
    @Test
    public void aConversationsSearchListsItsMessagesAndFilesAndAHitShowsIt() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.createGroup("Plans", Session.user());
        lisi.sendText(board, "the Budget is approved");
        lisi.sendText(board, "lunch at noon");
        // A real temporary file is needed because addFile uploads from a path.
        java.io.File file = java.io.File.createTempFile("budget", ".txt");
        lisi.addFile(board, "budget 2027.txt", file.getAbsolutePath());
        // A mention of the test user in this conversation, matched against the Mentions list at
        // the end.
        lisi.sendText(board, "@张三 see the plan");
        // A second group with the same keyword and another mention, so that both lists can be
        // shown to stay within the first conversation.
        String other = lisi.createGroup("Other", Session.user());
        lisi.sendText(other, "a budget elsewhere");
        lisi.sendText(other, "@张三 see elsewhere");
        BinderActivity chat = RenameTest.openByLink(main, board);
        assertTrue(Screens.waitFor(() -> Screens.describe(chat).toString().contains("Plans")));
        RadioGroup tabs = (RadioGroup) chat.findViewById(R.id.radio_group);
        // The Files tab is selected first so that the switch back to the chat tab after a hit can
        // be seen.
        chat.findViewById(R.id.btn_files).performClick();
        Screens.idle();
        assertEquals("on its Files tab", R.id.btn_files, tabs.getCheckedRadioButtonId());

        chat.findViewById(R.id.btn_search).performClick();
        Intent open = Screens.next(chat);
        // The button's intent must resolve through the package manager; Screens.start alone would
        // not check the manifest.
        assertNotNull("the search is in the manifest", chat.getPackageManager().resolveActivity(open, 0));
        Activity search = Screens.start(open);
        ListView tags = (ListView) search.findViewById(R.id.main_search_result_listview);
        // Compares the first two tags' titles in order, Mentions then Favorites; positions 0 and 1
        // are used again later on.
        assertEquals("its mentions and favourites", search.getString(R.string.Mentions) + "," + search.getString(R.string.Favorited_Items),
                ((SearchTag) tags.getAdapter().getItem(0)).getTitle() + "," + ((SearchTag) tags.getAdapter().getItem(1)).getTitle());
        ((EditText) search.findViewById(R.id.msb_keyword)).setText("budget");
        ((EditText) search.findViewById(R.id.msb_keyword)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.idle();

        View root = search.getWindow().getDecorView();
        assertTrue("its message and its file are listed", Screens.waitFor(() -> listShowing(root, "the Budget is approved") != null
                && listShowing(root, "budget 2027.txt") != null));
        // "a budget elsewhere" is in the other group, so the messages list holds just one row.
        assertEquals("only its own message", 1, listShowing(root, "the Budget is approved").getAdapter().getCount());
        ListView files = listShowing(root, "budget 2027.txt");
        assertEquals(1, files.getAdapter().getCount());

        tap(files, "budget 2027.txt");
        // tap idles the looper, so the search screen must already be finishing when it returns.
        assertTrue("the search closes", search.isFinishing());
        // The conversation switches tabs asynchronously after the search closes, so the checked
        // tab is polled.
        assertTrue("the conversation shows its chat", Screens.waitFor(() -> tabs.getCheckedRadioButtonId() == R.id.btn_chat));

        chat.findViewById(R.id.btn_search).performClick();
        Activity again = Screens.start(Screens.next(chat));
        ListView shortcuts = (ListView) again.findViewById(R.id.main_search_result_listview);
        // Position 0 is the Mentions tag, as the order checked above shows.
        shortcuts.performItemClick(shortcuts.getChildAt(0), 0, shortcuts.getAdapter().getItemId(0));
        Screens.idle();
        assertTrue("its mentions", Screens.waitFor(() -> Screens.describe(again).toString().contains("@张三 see the plan")));
        // Checked right after the wait succeeds, once the list is filled; the other group's
        // mention must not be in it.
        assertFalse("only its own", Screens.describe(again).toString().contains("@张三 see elsewhere"));
    }

    /** A conversation search's favourites show, under who and when, the message: its text, its file. */
    @Test
    public void aConversationsFavouritesShowTheirMessages() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.startConversation(Session.user());
        lisi.sendText(board, "the Budget is approved");
        lisi.addFile(board, "seating-plan.txt", java.io.File.createTempFile("plan", ".txt").getAbsolutePath());
        ChatDetailsActivity chat = ConversationTest.open(main, board);
        // Waits for the message row before its menu is used.
        ChatRowsTest.row(chat, "the Budget is approved");
        // The text message is starred through its own message menu.
        ConversationTest.messageMenu(chat, "the Budget is approved", chat.getString(R.string.Favorite));
        ChatRowsTest.tap(chat, "seating-plan.txt", chat.getString(R.string.More));
        PopupMenu more = ShadowPopupMenu.getLatestPopupMenu();
        // The file row's More popup is not clicked through the UI: its click listener is called
        // directly with the favourite item.
        shadowOf(more).getOnMenuItemClickListener().onMenuItemClick(more.getMenu().findItem(ChatPopupMenu.BTN_FAVORITE));

        BinderActivity binder = RenameTest.openByLink(main, board);
        binder.findViewById(R.id.btn_search).performClick();
        Activity search = Screens.start(Screens.next(binder));
        ListView tags = (ListView) search.findViewById(R.id.main_search_result_listview);
        // Position 1 is the Favorites tag in a conversation's search.
        tags.performItemClick(tags.getChildAt(1), 1, tags.getAdapter().getItemId(1));
        Screens.idle();
        assertTrue("under who and when, each its message", Screens.waitFor(() -> Screens.describe(search).toString().contains("the Budget is approved")
                && Screens.describe(search).toString().contains("seating-plan.txt")));
    }

    /** The list of DecoratedFeed rows (the favourites) in the view tree. */
    private static ListView favourites(View root) {
        // Only a list whose adapter holds at least one item, with a DecoratedFeed first, is taken,
        // so an empty favourites list gives null and waitFor keeps polling.
        if (root instanceof ListView && ((ListView) root).getAdapter() != null && ((ListView) root).getAdapter().getCount() > 0
                && ((ListView) root).getAdapter().getItem(0) instanceof DecoratedFeed) {
            return (ListView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView found = favourites(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
