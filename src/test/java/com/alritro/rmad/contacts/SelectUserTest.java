/*
 * Drives the share flow under Robolectric from login to the server's records. The test syncs the
 * directory, opens the personal library and swipes a document row to reveal its menu, then chooses
 * sharing with a contact. In the picker it takes one colleague from the starred list and another
 * found through the organisation screen's department grid. It then expects one share per picked
 * user, all pointing at the same document.
 */
package com.alritro.rmad.contacts;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.nest.contacts.activity.HorOrganStructureActivity;
import com.alritro.nest.document.activity.PersonalDocumentActivity;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.message.activity.SelectUserActivity;
import com.alritro.nest.view.gridview.StickyGridHeadersGridView;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.DocumentServices;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Picking colleagues: the picker that a document's share opens hands the chosen ones back to it. */
@RunWith(RobolectricTestRunner.class)
public class SelectUserTest {

    /**
     * Server document state, taken fresh in setUp; shares() reads the share records it collected.
     */
    private DocumentServices docs;

    @Before
    public void setUp() {
        // Resetting before each test and keeping its DocumentServices lets the end of the test
        // inspect what the app sent.
        docs = StubServer.reset().service(DocumentServices.class);
    }

    @Test
    public void picksColleaguesForTheScreenThatAsked() throws Exception {
        MainAppActivity main = Session.login();
        // The organisation screen's search later waits for U1003 to appear in the local user
        // database, which this sync fills.
        Contacts.syncDirectory(main);
        main.findViewById(R.id.main_mine).performClick();
        Screens.idle();
        main.findViewById(R.id.radio_button_document_personal).performClick();
        PersonalDocumentActivity personal = Contacts.open(main, PersonalDocumentActivity.class);
        AdapterView<?> list = personal.findViewById(R.id.list_document_personal);
        // row() scans only laid-out children, so this polls until the document's row is on screen.
        assertTrue(Screens.waitFor(() -> row(list, "周报.txt") != null));
        ViewGroup row = (ViewGroup) row(list, "周报.txt");
        // The gesture presses at the row's vertical centre, 80% across the list; e.g. a 480-pixel
        // list presses at x=384 and drags to 284, then 184: a left swipe that opens the row's
        // menu.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() * 0.8f;
        long t = SystemClock.uptimeMillis();
        // All three events carry the same down time t, so the list takes them as one gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x - 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x - 200, y, 0));
        ((ViewGroup) row.getChildAt(1)).getChildAt(1).performClick();
        // Lets the dialog opened by the menu's second button (child 1 of the row's child 1) appear
        // before it is read.
        Screens.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_document_share_contact).performClick();
        // The picker is built from the intent the personal screen issued, keeping the controller
        // so the picker can be paused below.
        ActivityController<SelectUserActivity> pickerScreen = Robolectric.buildActivity(SelectUserActivity.class,
                Session.expectNext(personal, SelectUserActivity.class)).setup();
        SelectUserActivity picker = pickerScreen.get();
        ListView starred = picker.findViewById(R.id.main_contact_tab_listview);
        assertTrue(Screens.waitFor(() -> Contacts.names(starred).contains("李四")));
        // Tapping child 0 of the cell picks the starred colleague, expected later as U1002.
        Contacts.cell(starred, "李四").getChildAt(0).performClick();

        picker.findViewById(R.id.contact_organ_structure).performClick();
        // Pausing the picker puts it in the background, as the system does before the organisation
        // screen comes up.
        pickerScreen.pause();
        HorOrganStructureActivity org = Contacts.open(picker, HorOrganStructureActivity.class);
        StickyGridHeadersGridView grid = org.findViewById(R.id.organ_structure_listview);
        assertTrue(Screens.waitFor(() -> Contacts.departments(grid).contains("市场部")));
        // the search finds colleagues of other departments, whom the sync brought into the directory
        assertTrue(Screens.waitFor(() -> UcLibrayDBUtils.getInstance(org).getUser("U1003") != null));
        ((EditText) org.findViewById(R.id.search)).setText("王");
        GridView found = org.findViewById(R.id.search_result);
        // Exactly one result cell is required, and its name view must show the matched colleague.
        assertTrue(Screens.waitFor(() -> found.getAdapter().getCount() == 1
                && "王五".equals(((TextView) found.getAdapter().getView(0, null, found).findViewById(R.id.tv_name))
                .getText().toString())));
        // Opening the department replaces the grid's content with its members; exactly one is
        // expected.
        Contacts.clickDepartment(grid, "市场部");
        assertTrue(Screens.waitFor(() -> Contacts.names(grid).equals(Arrays.asList("王五"))));
        Contacts.cell(grid, "王五").getChildAt(0).performClick();
        // Confirming here hands the department pick, together with the starred pick, back to the
        // share request.
        org.findViewById(R.id.title_right_layout).performClick();

        // Shares arrive from background work, so the test polls until both exist before comparing.
        assertTrue(Screens.waitFor(() -> shares().size() == 2));
        String doc = docs.docOf("U1001", "周报.txt").id;
        // shares() sorts its strings, so the comparison does not depend on the order in which the
        // app sent the shares.
        assertEquals(Arrays.asList("U1002:" + doc, "U1003:" + doc), shares());
        assertTrue(picker.isFinishing() && org.isFinishing());
    }

    /**
     * Builds "toUser:itemId" for every share from U1001 and sorts them; e.g. shares of item D to
     * U1003 then U1002 give [U1002:D, U1003:D].
     */
    private List<String> shares() {
        List<String> out = new ArrayList<>();
        for (DocumentServices.Share s : docs.shares) {
            if (s.fromUser.equals("U1001")) {
                out.add(s.toUser + ":" + s.itemId);
            }
        }
        Collections.sort(out);
        return out;
    }

    /** The row of the list that shows the text. */
    static View row(AdapterView<?> list, String text) {
        // Idling first lets pending layout run, so the children match the adapter; a row scrolled
        // off screen gives null.
        Screens.idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (has(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given text; a partial match
     * does not count.
     */
    private static boolean has(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        // The instanceof test in the loop condition ends the loop at once for a plain View.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (has(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
