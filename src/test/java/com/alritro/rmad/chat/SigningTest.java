/*
 * Robolectric tests run the signing flow from start to end against a stub server, with a second
 * signed-in peer (ChatPeer) as the other member of the conversation. The peer creates the
 * conversation, adds the file and either sends it for signing itself or leaves that to the app's
 * user. Each app screen is opened from the intent that the previous screen fired, through
 * Screens.next and then Screens.start. Activity results are handed back by hand through
 * Robolectric shadows. Outcomes are read back through the peer: the document's "status" property,
 * its signees and the board's elements. Static helpers build test files, draw strokes, find views,
 * and tap fields at mapped coordinates; the later tests chain openPage, signSheet, pickSigner,
 * placeSignatureField and confirm in that order.
 */
package com.alritro.rmad.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.graphics.RectF;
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
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.pageview.AnnotationView;
import com.belrazo.binder.ui.annotation.pageview.layer.DrawerLayer;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.files.FilesFragment;
import com.belrazo.binder.ui.files.sign.DeclineSignReasonFragment;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureFragment;
import com.belrazo.binder.ui.files.sign.SignDocListFragment;
import com.belrazo.binder.ui.files.sign.SignStatusFragment;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.pageview.PagerFragmentImpl;
import com.belrazo.binder.ui.pageview.sign.ChooseSignerListFragment;
import com.belrazo.binder.ui.util.UIDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Signing a document. A member sends a file of the conversation out for signing; the signer sees it
 * in the conversation ("documents need your signature"), opens the list of documents to sign and signs or declines
 * there; the sender sees the document's state.
 */
@RunWith(RobolectricTestRunner.class)
public class SigningTest {

    /**
     * Replaced in setUp before each test; every ChatPeer.signIn in a test is given this same
     * instance.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.reset();
        // a fresh app: no signature picture kept from an earlier test's user
        AnnotationDataMgr.getInstance().setMySignaturePath(null);
    }

    /** A white picture (PNG) of the peer's phone, as a page of a document. */
    static String aPicture(int w, int h) throws Exception {
        // Prefix "sign" plus the suffix gives a new unique path on each call, so two pictures made
        // in one test never overwrite each other.
        File f = File.createTempFile("sign", ".png");
        // An ARGB_8888 bitmap starts fully transparent; the next line fills it opaque white, where
        // 0xFFFFFFFF is alpha, red, green and blue all at 255.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFFFFF);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so Android ignores the quality argument of 100 here.
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The absolute path is what ChatPeer.addImage is given as the page's source.
        return f.getAbsolutePath();
    }

    /** A small file of the peer's phone. */
    static String aFile(String name) throws Exception {
        // The name becomes the file's suffix only, so aFile(".pdf") ends in ".pdf"; the name shown
        // in the conversation is passed separately to addFile.
        File f = File.createTempFile("sign", name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Only a PDF header line and a word are written; the decline test lists and declines
            // the file but never renders it.
            out.write("%PDF-1.4 contract".getBytes("UTF-8"));
        }
        return f.getAbsolutePath();
    }

    /** The chat user id of the conversation's other member. */
    static String otherMember(ChatPeer peer, String board) {
        // The peer's own id is removed from the member list, and the first remaining id is
        // returned. In a two-member conversation that is the app's user. In a larger group it is
        // whichever other member the list has first, and an empty remainder makes get(0) throw.
        List<String> ids = peer.memberUserIds(board);
        ids.remove(peer.userId);
        return ids.get(0);
    }

    @Test
    public void theSignerSeesTheDocumentAndDeclinesIt() throws Exception {
        // The app's user signs in before the peer, so Session.user() below names the app side as
        // the one the peer starts the conversation with.
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.startConversation(Session.user());
        String file = lisi.addFile(board, "contract.pdf", aFile(".pdf"));
        // The app's user is the only signee, so the app must show the document as waiting for its
        // signature.
        String doc = lisi.sendForSigning(board, file, otherMember(lisi, board));
        // The tests treat "20" as out for signing, "40" as declined and "30" as signed by all, as
        // their assertion messages say.
        assertEquals("out for signing", "20", lisi.itemProperty(board, doc, "status"));

        ChatDetailsActivity chat = ConversationTest.open(main, board);
        final View pending = chat.findViewById(R.id.pending_documents_holder);
        // The notice appears only after the app hears of the pending document, so its visibility
        // is polled rather than read once.
        assertTrue("the conversation tells of the document", Screens.waitFor(() -> pending.getVisibility() == View.VISIBLE));
        // The count leads the notice's text, so a prefix check is enough; one document was sent,
        // hence "1 document".
        assertTrue(((TextView) chat.findViewById(R.id.tv_pending_documents)).getText().toString().startsWith("1 document"));

        // Under Robolectric the click only records the intent it starts; Screens.next takes that
        // intent, and its fragment-class extra tells which screen would open.
        pending.performClick();
        Screens.idle();
        Intent listIntent = Screens.next(chat);
        assertEquals(SignDocListFragment.class.getName(), listIntent.getStringExtra(UIDevice.KEY_FRAGMENT_CLASS));
        Activity list = Screens.start(listIntent);
        final ListView rows = (ListView) list.findViewById(android.R.id.list);
        // The rows are filled after the list loads, so the count is polled until it reaches the
        // one document.
        assertTrue("the document is listed", Screens.waitFor(() -> rows.getChildCount() == 1));
        assertEquals("contract.pdf", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_file_name)).getText().toString());

        // The decline button belongs to the row, so it is found inside row 0 rather than on the
        // whole screen.
        rows.getChildAt(0).findViewById(R.id.btn_decline).performClick();
        Screens.idle();
        Intent reasonIntent = Screens.next(list);
        assertEquals(DeclineSignReasonFragment.class.getName(), reasonIntent.getStringExtra(UIDevice.KEY_FRAGMENT_CLASS));
        Activity reason = Screens.start(reasonIntent);
        ((EditText) reason.findViewById(R.id.et_reason)).setText("wrong amount");
        // btn_right_text is the title bar's confirm action; the same id is the Done button on the
        // signature editor below.
        reason.findViewById(R.id.btn_right_text).performClick();
        Screens.idle();
        // Submitting the reason closes the screen with a result intent instead of calling the
        // server from there.
        assertTrue(reason.isFinishing());
        Intent result = Shadows.shadowOf(reason).getResultIntent();
        assertNotNull(result);
        // Robolectric does not deliver results between activities, so the reason screen's result
        // is given to the list screen by hand; only after this does the server report the document
        // as declined.
        Shadows.shadowOf(list).receiveResult(reasonIntent, Activity.RESULT_OK, result);

        // The peer polls the document's status until it changes from "20" to "40".
        assertTrue("the sender sees it declined", Screens.waitFor(() -> "40".equals(lisi.itemProperty(board, doc, "status"))));
        // The reason is kept as "msg" on the first signee, who is the app's user, the document's
        // only signee.
        assertEquals("wrong amount", lisi.itemProperty(board, lisi.signees(board, doc).get(0), "msg"));
        // With nothing left to sign, the conversation's notice is hidden again.
        assertTrue("the notice goes", Screens.waitFor(() -> pending.getVisibility() == View.GONE));
    }

    /** A stroke drawn with the finger on the view, from (x0, y0) to (x1, y1). */
    static void stroke(View view, float x0, float y0, float x1, float y1) {
        // All three events share downTime t and their event times rise by 10 ms, so the view reads
        // them as one gesture.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // The move at the midpoint gives the pad a path with a point between the down and up
        // points, so the stroke is more than a dot.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** The signature editor, as the signing screen opens it when a field needs the user's signature. */
    static Activity openEditor(Activity from) throws Exception {
        // With KEY_IS_INITIAL_EDIT false the editor is opened to pick or draw a signature, as the
        // signing screen opens it for a field.
        Bundle args = new Bundle();
        args.putBoolean("KEY_IS_INITIAL_EDIT", false);
        // The intent hosts SignatureFragment in the activity that Navigator returns and is started
        // at once, with no request code, so results are read from the shadow afterwards.
        return Screens.start(UIDevice.makeAdaptiveIntent(from, Navigator.getActivity(8),
                SignatureFragment.class.getName(), args, null));
    }

    @Test
    public void aDrawnSignatureIsKeptForTheNextTime() throws Exception {
        MainActivity main = ChatSession.signIn();
        // setUp cleared the stored signature path, so this first editor starts on an empty pad.
        Activity editor = openEditor(main);
        View pad = editor.findViewById(R.id.mxv_draw);
        assertEquals("a blank pad", View.VISIBLE, editor.findViewById(R.id.tv_sign_here).getVisibility());
        stroke(pad, 10, 40, 120, 60);
        editor.findViewById(R.id.btn_right_text).performClick();
        // Done with a stroke on the pad saves the drawing and finishes the editor at once, with no
        // wait.
        assertTrue("saved and closed", editor.isFinishing());
        // The result carries the path of the saved drawing under KEY_SIGN_FILE_PATH.
        String drawn = Shadows.shadowOf(editor).getResultIntent().getStringExtra("KEY_SIGN_FILE_PATH");
        assertTrue(new File(drawn).isFile());
        // The profile learns of the new signature asynchronously, so hasSignature is polled.
        assertTrue("the user has a signature now",
                Screens.waitFor(() -> MyProfileInteractorImpl.getInstance().hasSignature()));

        // next time the stored picture shows, and Done without drawing keeps it
        AnnotationDataMgr.getInstance().setMySignaturePath(MyProfileInteractorImpl.getInstance().getSignature());
        // This second editor reads the path set just above, not the drawing's file, so what it
        // shows is the profile's signature.
        Activity again = openEditor(main);
        android.widget.ViewFlipper flipper = (android.widget.ViewFlipper) again.findViewById(R.id.signature_flipper);
        // Child 0 of the flipper is the panel that shows a stored picture; the pad is another
        // child.
        assertEquals("the stored signature", 0, flipper.getDisplayedChild());
        again.findViewById(R.id.btn_right_text).performClick();
        // Done with no new stroke returns the profile's signature path unchanged.
        assertEquals(MyProfileInteractorImpl.getInstance().getSignature(),
                Shadows.shadowOf(again).getResultIntent().getStringExtra("KEY_SIGN_FILE_PATH"));

        // Clear, then Done with nothing drawn, deletes it
        Activity third = openEditor(main);
        // Clear removes the stored picture from the editor; Done on the empty editor then deletes
        // the profile's signature.
        third.findViewById(R.id.btn_clear).performClick();
        third.findViewById(R.id.btn_right_text).performClick();
        assertTrue("deleted", Screens.waitFor(() -> !MyProfileInteractorImpl.getInstance().hasSignature()));
        // The result still carries the path extra, as an empty string.
        assertEquals("", Shadows.shadowOf(third).getResultIntent().getStringExtra("KEY_SIGN_FILE_PATH"));
    }

    @Test
    public void theSignerSignsEachFieldAndSubmits() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.startConversation(Session.user());
        // A real 600×800 picture is used instead of aFile so that the page renders and its
        // signature fields have bounds to tap.
        String file = lisi.addImage(board, "contract.png", aPicture(600, 800));
        String me = otherMember(lisi, board);
        // The app's user is passed twice, and the test later expects two elements on the board,
        // both for the app's user to sign.
        String doc = lisi.sendForSigning(board, file, me, me);

        ChatDetailsActivity chat = ConversationTest.open(main, board);
        final View pending = chat.findViewById(R.id.pending_documents_holder);
        assertTrue(Screens.waitFor(() -> pending.getVisibility() == View.VISIBLE));
        pending.performClick();
        Screens.idle();
        Activity list = Screens.start(Screens.next(chat));
        final ListView rows = (ListView) list.findViewById(android.R.id.list);
        assertTrue(Screens.waitFor(() -> rows.getChildCount() == 1));
        // Sign opens the signing screen for this row's document, where decline opened the reason
        // screen.
        rows.getChildAt(0).findViewById(R.id.btn_sign).performClick();
        Screens.idle();
        Intent sign = Screens.next(list);
        // The signing screen is checked by component class, since it is PagerActivity itself, not
        // a fragment host.
        assertEquals(PagerActivity.class.getName(), sign.getComponent().getClassName());
        // Built through a controller instead of Screens.start, so that the test can pause, stop
        // and destroy it at the end.
        ActivityController<PagerActivity> viewer = Robolectric.buildActivity(PagerActivity.class, sign).setup();
        Activity pager = viewer.get();
        // Stage 2 is the stage the signing screen enters for a signer.
        assertTrue("signing", Screens.waitFor(() -> AnnotationDataMgr.getInstance().getSignStage() == 2));

        // the first field is selected; there is no signature yet, so the editor opens to draw one
        AnnotationView page = annotationView(pager.getWindow().getDecorView());
        // Each poll advances the main looper's clock by 100 ms, so a selection posted with a delay
        // runs and the first field gets selected.
        assertTrue("the first field is selected", Screens.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return page.getCurrentElementId() != null;
        }));
        // Tapping the selected field with no stored signature yet fires the editor's intent
        // instead of signing.
        tapSelectedField(page);
        Intent draw = Screens.next(pager);
        assertEquals(SignatureFragment.class.getName(), draw.getStringExtra(UIDevice.KEY_FRAGMENT_CLASS));
        Activity editor = Screens.start(draw);
        stroke(editor.findViewById(R.id.mxv_draw), 10, 40, 120, 60);
        editor.findViewById(R.id.btn_right_text).performClick();
        // The editor's result is handed back to the pager by hand; the pager then puts the drawn
        // picture into the field.
        Shadows.shadowOf(pager).receiveResult(draw, Activity.RESULT_OK, Shadows.shadowOf(editor).getResultIntent());
        Screens.idle();
        // A field signed on the server holds an "<image" element in its content; element 0 is the
        // first field.
        assertTrue("the first field holds the signature",
                Screens.waitFor(() -> lisi.elements(board).get(0).contains("<image")));

        // Next selects the other field, which is signed with the kept signature
        pager.findViewById(R.id.btn_next_sign).performClick();
        Screens.idle();
        // The signature drawn above is now stored, so this tap signs the field directly and no
        // editor intent is taken.
        tapSelectedField(page);
        assertTrue("both fields signed", Screens.waitFor(() -> lisi.elements(board).get(1).contains("<image")));
        // Signing every field is not submitting: the status stays "20" until Submit.
        assertEquals("not yet submitted", "20", lisi.itemProperty(board, doc, "status"));

        // Finish, then Submit: the document is signed by all, which the sender sees
        assertEquals("Finish", ((TextView) pager.findViewById(R.id.btn_next_sign)).getText().toString());
        pager.findViewById(R.id.btn_next_sign).performClick();
        Screens.idle();
        // Finish asks for confirmation in a framework AlertDialog; its positive button submits.
        assertTrue(Screens.describeDialog().toString().contains("Do you want to save and submit?"));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Submitting the only signee's fields moves the status to "30".
        assertTrue("signed by all", Screens.waitFor(() -> "30".equals(lisi.itemProperty(board, doc, "status"))));
        // Tearing the viewer down stops it from running into the next test.
        viewer.pause().stop().destroy();
    }

    /**
     * Searches depth-first, in child order, for the first AnnotationView that isShown. An
     * AnnotationView that is hidden itself, or lies under a hidden or detached ancestor, is
     * skipped. Among several page views only a displayed one is returned; null when none matches.
     */
    static AnnotationView annotationView(View root) {
        if (root instanceof AnnotationView && root.isShown()) {
            return (AnnotationView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                AnnotationView found = annotationView(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger's tap on the field that the page has selected. */
    static void tapSelectedField(AnnotationView page) {
        // The field's bounds come from its svg tag in page space, found through the id of the
        // field the page has selected.
        RectF r = DrawerLayer.bounds(page.getDrawerLayer().getSvgTag(page.getCurrentElementId()));
        // The centre is used so that the tap lands inside the field whatever its size.
        float[] c = {r.centerX(), r.centerY()};
        // c is passed to page.mapPoint, and its two entries are then used as the tap point on the
        // view.
        page.mapPoint(c, true);
        tapAt(page, c[0], c[1]);
    }

    /** A finger's tap on the page at the point of the view (its container hands the touches to it). */
    static void tapAt(AnnotationView page, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Touches go to the page's parent, which hands them to the page as it would a real
        // finger's.
        View container = (View) page.getParent();
        container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 50 ms apart at the same point, with no move, make a tap and not a drag.
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The main looper's clock is advanced by 500 ms, so any callback that the tap posts with a
        // delay runs before the test goes on.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Screens.idle();
    }

    /** The view showing exactly the text, under root; null when none. */
    static TextView withText(View root, String text) {
        // The whole text must match, line breaks included, as in the "李四\nTo sign now" check
        // below; a prefix is not enough.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        // The loop condition checks for a ViewGroup on each pass, so a leaf view that does not
        // match just returns null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the picture's page from the conversation's Files tab; the viewer (destroyed at the test's end). */
    static ActivityController<PagerActivity> openPage(MainActivity main, String board, String name) throws Exception {
        ChatDetailsActivity chat = ConversationTest.open(main, board);
        FilesFragment files = FilesTabTest.filesTab(chat);
        // row returns a negative number until the file is listed in the Files tab.
        assertTrue(Screens.waitFor(() -> FilesTabTest.row(files, name) >= 0));
        // The last argument is false; the tap should open the file in the viewer.
        FilesTabTest.tap(files, name, false);
        return PagerTest.open(chat);
    }

    /** In the signer picker that the screen opened, picks the member of that name. */
    static void pickSigner(Activity from, String name) throws Exception {
        Intent choose = Screens.next(from);
        assertEquals(ChooseSignerListFragment.class.getName(), choose.getStringExtra(UIDevice.KEY_FRAGMENT_CLASS));
        Activity signers = Screens.start(choose);
        TextView row = withText(signers.getWindow().getDecorView(), name);
        // The found text view is taken to be a direct child of the list, so its parent is the
        // ListView.
        ListView people = (ListView) row.getParent();
        // indexOfChild gives the row's index among the visible children, used here as the item
        // position; the id passed is 0.
        people.performItemClick(row, people.indexOfChild(row), 0);
        Screens.idle();
        // Picking a member closes the picker; the chosen signer goes back to the opening screen.
        assertTrue("the picker closes", signers.isFinishing());
    }

    /** A tap on the page outside the fields offers the kinds of field: a signature field is placed. */
    static void placeSignatureField(PagerFragmentImpl pager) {
        AnnotationView page = annotationView(pager.getView());
        // The page has no size until layout, and a tap before that would miss.
        assertTrue(Screens.waitFor(() -> page.getWidth() > 0));
        // (10, 10), near the top-left corner, lies outside any field, so the tap offers the field
        // kinds instead of selecting a field.
        tapAt(page, 10, 10);
        // The field picker belongs to the pager's child fragment manager; signSheet finds the sign
        // sheet in the activity's manager instead.
        DialogFragment kinds = (DialogFragment) pager.getChildFragmentManager().findFragmentByTag("choose_field_dialog");
        assertNotNull("the field picker", kinds);
        ListView kindList = ((android.support.v7.app.AlertDialog) kinds.getDialog()).getListView();
        // Entry 0 of the kinds list is taken to be the signature field, as this helper's comment
        // says.
        kindList.performItemClick(kindList.getChildAt(0), 0, 0);
        Screens.idle();
    }

    /** Taps the page's sign button, then the entry of the sheet that it offers. */
    private static void signSheet(PagerFragmentImpl pager, String entry) {
        pager.getView().findViewById(R.id.page_sign).performClick();
        Screens.idle();
        // The sheet is found by its tag "action_sheet", and the entry within it by its exact text.
        DialogFragment sheet = (DialogFragment) pager.getFragmentManager().findFragmentByTag("action_sheet");
        withText(sheet.getDialog().findViewById(android.R.id.content), entry).performClick();
        Screens.idle();
    }

    /** Presses the positive button of the dialog that shows the message. */
    static void confirm(String message) {
        // The dialog's description must contain the message, which also serves as the assertion's
        // failure text.
        assertTrue(message, Screens.describeDialog().toString().contains(message));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theSenderAssignsAFieldToASignerWhoThenHasItToSign() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.startConversation(Session.user());
        lisi.addImage(board, "lease.png", aPicture(600, 800));
        ActivityController<PagerActivity> viewer = openPage(main, board, "lease.png");
        PagerFragmentImpl pager = PagerTest.viewerOf(viewer);

        // the page's sign button offers to choose a signer
        signSheet(pager, "Select signer");
        // Choosing a signer puts the page into stage 1, where fields are placed for that signer.
        pickSigner(pager.getActivity(), "李四");
        assertTrue("fields are placed", Screens.waitFor(() -> AnnotationDataMgr.getInstance().getSignStage() == 1));

        placeSignatureField(pager);
        // The field must both appear on the board and have a signee, which shows it was assigned
        // to the chosen signer.
        assertTrue("the field is lisi's", Screens.waitFor(() -> lisi.elements(board).size() == 1
                && !lisi.signees(board, lisi.signatures(board).get(0)).isEmpty()));

        // Finish, and confirm: the document goes out; lisi is the one to sign it now
        withText(pager.getView(), "Finish").performClick();
        Screens.idle();
        // Confirming after Finish sends the document out, moving it to status "20".
        confirm("Do you want to confirm?");
        String doc = lisi.signatures(board).get(0);
        assertTrue("out for signing", Screens.waitFor(() -> "20".equals(lisi.itemProperty(board, doc, "status"))));
        // my_signee as seen by the peer equals the document's first signee, so the peer is the one
        // to sign now.
        assertEquals("lisi signs first", lisi.signees(board, doc).get(0), lisi.itemProperty(board, doc, "my_signee"));
        // elements_count tells how many fields that signee has; one field was placed.
        assertEquals("with the field", "1", lisi.itemProperty(board, lisi.signees(board, doc).get(0), "elements_count"));

        // the document opens to view; its sign activities show lisi to sign now
        ActivityController<PagerActivity> view = PagerTest.open(pager.getActivity());
        PagerFragmentImpl viewed = PagerTest.viewerOf(view);
        assertTrue(Screens.waitFor(() -> AnnotationDataMgr.getInstance().getSignStage() == 3));
        viewed.getView().findViewById(R.id.page_more).performClick();
        android.widget.PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        android.view.MenuItem entry = menu.getMenu().getItem(0);
        assertEquals("Sign activities", entry.getTitle().toString());
        // The shadow's listener is called directly with item 0 because the popup is never clicked
        // on screen.
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(entry);
        Intent activities = Screens.next(viewed.getActivity());
        assertEquals(SignStatusFragment.class.getName(), activities.getStringExtra(UIDevice.KEY_FRAGMENT_CLASS));
        Activity status = Screens.start(activities);
        // The status row puts the signer's name and state on two lines of one text view.
        assertTrue(Screens.waitFor(() -> withText(status.getWindow().getDecorView(), "李四\nTo sign now") != null));
        // The newer viewer is torn down first, then the one it was opened from.
        view.pause().stop().destroy();
        viewer.pause().stop().destroy();
    }

    @Test
    public void twoSignersSignInTheOrderSet() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        ChatPeer wangwu = ChatPeer.signIn(server, "wangwu");
        // A group of three: the app's user, the peer and wangwu, so two signers can be chosen.
        String board = lisi.createGroup("租约", Session.user(), "wangwu");
        lisi.addImage(board, "lease.png", aPicture(600, 800));
        ActivityController<PagerActivity> viewer = openPage(main, board, "lease.png");
        PagerFragmentImpl pager = PagerTest.viewerOf(viewer);
        signSheet(pager, "Select signer");
        pickSigner(pager.getActivity(), "李四");
        assertTrue(Screens.waitFor(() -> AnnotationDataMgr.getInstance().getSignStage() == 1));
        placeSignatureField(pager);

        // the signer's name in the panel picks the next signer, who gets the next field
        withText(pager.getView(), "李四").performClick();
        Screens.idle();
        pickSigner(pager.getActivity(), "王五");
        // The panel shows the new name once the picker returns it; the next field placed goes to
        // that signer.
        assertTrue(Screens.waitFor(() -> withText(pager.getView(), "王五") != null));
        placeSignatureField(pager);
        assertTrue(Screens.waitFor(() -> lisi.elements(board).size() == 2));

        // Finish: the signing order; 王五 moved up signs first
        withText(pager.getView(), "Finish").performClick();
        Screens.idle();
        // With two signers, Finish first shows a dialog for the signing order before anything is
        // sent.
        DialogFragment order = (DialogFragment) pager.getChildFragmentManager().findFragmentByTag("signee_reorder_dialog");
        assertNotNull("the signing order", order);
        ListView rows = (ListView) withText(order.getDialog().getWindow().getDecorView(), "王五").getParent();
        // The row at position 1, the second signer, is clicked; this moves that signer up to sign
        // first.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        ((android.support.v7.app.AlertDialog) order.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        String doc = lisi.signatures(board).get(0);
        assertTrue("out for signing", Screens.waitFor(() -> "20".equals(lisi.itemProperty(board, doc, "status"))));
        // Each peer's my_signee is its own signee in the document, so this compares signee 0 with
        // wangwu's.
        assertEquals("王五 first", lisi.signees(board, doc).get(0), wangwu.itemProperty(board, doc, "my_signee"));
        assertEquals("李四 next", lisi.signees(board, doc).get(1), lisi.itemProperty(board, doc, "my_signee"));
        viewer.pause().stop().destroy();
    }

    @Test
    public void signedAtOnceByTheSender() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.startConversation(Session.user());
        lisi.addImage(board, "receipt.png", aPicture(600, 800));
        ActivityController<PagerActivity> viewer = openPage(main, board, "receipt.png");
        PagerFragmentImpl pager = PagerTest.viewerOf(viewer);
        signSheet(pager, "Sign now");
        // "Sign now" puts the page in stage 4, where the sender signs the fields itself.
        assertTrue(Screens.waitFor(() -> AnnotationDataMgr.getInstance().getSignStage() == 4));

        // the field placed is the sender's own; a tap signs it (the editor first: no signature yet)
        placeSignatureField(pager);
        AnnotationView page = annotationView(pager.getView());
        // The tap must wait until the server knows the placed field by its svg_tag; an empty
        // property means it is not there yet.
        assertTrue("the field has its id in the engine", Screens.waitFor(() -> page.getCurrentElementId() != null
                && !lisi.itemProperty(board, page.getCurrentElementId(), "svg_tag").isEmpty()));
        tapSelectedField(page);
        // No signature is stored yet, so the tap fires the editor's intent, as in the signer's
        // test.
        Intent draw = Screens.next(pager.getActivity());
        Activity editor = Screens.start(draw);
        stroke(editor.findViewById(R.id.mxv_draw), 10, 40, 120, 60);
        editor.findViewById(R.id.btn_right_text).performClick();
        Shadows.shadowOf(pager.getActivity()).receiveResult(draw, Activity.RESULT_OK, Shadows.shadowOf(editor).getResultIntent());
        Screens.idle();
        assertTrue("signed", Screens.waitFor(() -> lisi.elements(board).get(0).contains("<image")));

        // Finish is looked up again on each poll, since it must both exist and be on screen before
        // it is clicked.
        assertTrue(Screens.waitFor(() -> withText(pager.getView(), "Finish") != null && withText(pager.getView(), "Finish").isShown()));
        withText(pager.getView(), "Finish").performClick();
        Screens.idle();
        confirm("Do you want to save and submit?");
        String doc = lisi.signatures(board).get(0);
        // With the sender as the only signer, submitting brings the status straight to "30".
        assertTrue("signed by all", Screens.waitFor(() -> "30".equals(lisi.itemProperty(board, doc, "status"))));
        viewer.pause().stop().destroy();
    }
}
