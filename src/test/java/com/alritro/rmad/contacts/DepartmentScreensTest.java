/*
 * Exercises ContactFragment and the list-based department activities it opens, against a freshly
 * reset StubServer. Because no screen hosts the fragment, contacts() adds it over the main screen.
 * Clicks on the fragment's views then launch OwnDepartmentActivity or OrganStructureActivity,
 * which Contacts.open retrieves from main. rows() and position() read the lists through their
 * adapters, building each row view directly, so the results do not depend on what is laid out on
 * screen. One test holds the server state's monitor to delay a reply, and checks that backing out
 * of a department leaves the screen usable.
 */
package com.alritro.rmad.contacts;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.nest.contacts.ContactFragment;
import com.alritro.nest.contacts.activity.OrganStructureActivity;
import com.alritro.nest.contacts.activity.OwnDepartmentActivity;
import com.alritro.nest.contacts.activity.UsualContactActivity;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The older version's contacts page and the department screens it opens (registered in
 * the manifest): starred colleagues, my department, the company's departments, and my usual contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class DepartmentScreensTest {

    @Before
    public void setUp() {
        StubServer.reset();
    }

    /** The names on the list's rows, users and departments alike. */
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // When a ListView has header views, getAdapter returns a wrapper that counts the headers
        // first, so starting at getHeaderViewsCount skips them. A null adapter yields an empty
        // list, which lets waitFor keep polling.
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            // A row may carry a user name, a department name or a nickname. Every qualifying text
            // is collected, so one row can add more than one entry.
            for (int id : new int[]{R.id.tv_user_name, R.id.tv_dept_name, R.id.contactitem_nick}) {
                TextView t = row.findViewById(id);
                // A text counts only when its parent is VISIBLE and the text is non-empty. For
                // example, a department row whose user part is GONE contributes only the
                // department name.
                if (t != null && ((android.view.View) t.getParent()).getVisibility() == android.view.View.VISIBLE
                        && t.getText().length() > 0) {
                    out.add(t.getText().toString());
                }
            }
        }
        return out;
    }

    /** The older contacts page; no screen of this version hosts it, so the test places it on the main screen. */
    private static ContactFragment contacts(MainAppActivity main) {
        ContactFragment page = new ContactFragment();
        // commitNow runs the transaction synchronously, so callers can reach page.getView() as
        // soon as this returns.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    @Test
    public void starredColleaguesMyDepartmentAndTheCompanysDepartments() throws Exception {
        MainAppActivity main = Contacts.tab();
        ContactFragment page = contacts(main);
        ListView starred = page.getView().findViewById(R.id.main_contact_tab_listview);
        assertTrue(Screens.waitFor(() -> rows(starred).contains("李四")));

        page.getView().findViewById(R.id.contact_own_department).performClick();
        // The click is on the fragment's view, but the activity is started from main, so it is
        // looked up from main.
        OwnDepartmentActivity mine = Contacts.open(main, OwnDepartmentActivity.class);
        ListView people = mine.findViewById(R.id.main_contact_tab_listview);
        assertTrue(Screens.waitFor(() -> rows(people).containsAll(Arrays.asList("张三", "李四"))));

        page.getView().findViewById(R.id.contact_organ_structure).performClick();
        OrganStructureActivity org = Contacts.open(main, OrganStructureActivity.class);
        ListView tree = org.findViewById(R.id.organ_structure_listview);
        assertTrue(Screens.waitFor(() -> rows(tree).containsAll(Arrays.asList("研发部", "市场部", "人力资源部"))));
        // position() finds the row by its Department item rather than by its text, so a person
        // with the same name would not be clicked by mistake.
        tree.performItemClick(null, position(tree, "市场部"), 0);
        // The same list switches to the department's members, and the title changes to the
        // department's name.
        assertTrue(Screens.waitFor(() -> rows(tree).equals(Arrays.asList("王五"))));
        assertEquals("市场部", titleOf(org));
    }

    @Test
    public void aLateReplyForADepartmentLeftDoesNotReplaceTheOneShown() throws Exception {
        StubServer server = StubServer.start();
        MainAppActivity main = Contacts.tab();
        contacts(main).getView().findViewById(R.id.contact_organ_structure).performClick();
        OrganStructureActivity org = Contacts.open(main, OrganStructureActivity.class);
        ListView tree = org.findViewById(R.id.organ_structure_listview);
        List<String> top = Arrays.asList("研发部", "市场部", "人力资源部");
        assertTrue(Screens.waitFor(() -> rows(tree).containsAll(top)));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        synchronized (server.state) { // the server's reply for 市场部 waits until the user has gone back
            tree.performItemClick(null, position(tree, "市场部"), 0);
            // The list empties while 市场部 is loading. Then the loading dialog is cancelled and back
            // is pressed, all before the monitor is released.
            assertTrue(Screens.waitFor(() -> rows(tree).isEmpty()));
            ShadowDialog.getLatestDialog().cancel();
            org.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        }
        // After release, the late reply for 市場部 must not stop 研发部 from showing its person and its
        // sub-department.
        tree.performItemClick(null, position(tree, "研发部"), 0);
        assertTrue(Screens.waitFor(() -> rows(tree).containsAll(Arrays.asList("张三", "测试组"))));
        org.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // This is checked without waitFor, so the top-level rows must be back as soon as onKeyDown
        // returns.
        assertTrue(rows(tree).containsAll(top));
    }

    /** A colleague in no department has no company stored at login: the company's departments open, with none to list. */
    @Test
    public void theCompanysDepartmentsOpenForAColleagueInNoDepartment() throws Exception {
        // The jobs are cleared before Contacts.tab, so the login already sees this user in no
        // department.
        StubServer.start().state.userByLogin("zhangsan").jobs.clear();
        MainAppActivity main = Contacts.tab();
        contacts(main).getView().findViewById(R.id.contact_organ_structure).performClick();
        OrganStructureActivity org = Contacts.open(main, OrganStructureActivity.class);
        ListView tree = org.findViewById(R.id.organ_structure_listview);
        // The wait ends only when the failure view is shown and no dialog remains, so a loading
        // dialog left open fails the test.
        assertTrue(Screens.waitFor(() -> org.findViewById(R.id.tv_load_failure).isShown()
                && Screens.describeDialog().isEmpty()));
        assertTrue(rows(tree).isEmpty());
    }

    /**
     * Walks getAdapter(), which includes any header views, so the index found is the list position
     * that performItemClick takes. Non-Department items are skipped.
     */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.alritro.model.Department && name.equals(((com.alritro.model.Department) item).getName())) {
                return i;
            }
        }
        // Fails with the missing department's name instead of returning an index that would click
        // the wrong row.
        throw new AssertionError("no " + name);
    }

    private static String titleOf(android.app.Activity a) {
        return ((com.alritro.nest.view.TitleView) a.findViewById(R.id.title)).getTitle();
    }

    @Test
    public void usualContactsAreMyStarredColleagues() throws Exception {
        MainAppActivity main = Contacts.tab();
        // Started directly with Screens.start, because nothing on the main tab is clicked to open
        // it.
        UsualContactActivity usual = Screens.start(new Intent(main, UsualContactActivity.class));
        ListView people = usual.findViewById(R.id.main_contact_tab_listview);
        assertTrue(Screens.waitFor(() -> rows(people).contains("李四")));
    }
}
