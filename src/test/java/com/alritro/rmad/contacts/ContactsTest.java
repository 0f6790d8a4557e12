/*
 * Drives the contacts tab under Robolectric against StubServer, reset before each test so that
 * each test starts from the state reset leaves. Each test starts at the main screen from
 * Contacts.tab, clicks an entry, and uses Contacts.open to get the activity that click launched.
 * It then polls that activity's list or grid with Screens.waitFor, because the data arrives
 * asynchronously. The Contacts helpers read names, departments and rows off the adapters. Where
 * the tests compare those with equals, the order the server sends is checked too.
 */
package com.alritro.rmad.contacts;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.dao.DepartmentDBUtils;
import com.alritro.model.Department;
import com.alritro.nest.contacts.activity.DepartmentPropertyActivity;
import com.alritro.nest.contacts.activity.HorOrganStructureActivity;
import com.alritro.nest.contacts.activity.HorOwnDepartmentActivity;
import com.alritro.nest.contacts.activity.StructureTreeActivity;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.view.gridview.StickyGridHeadersGridView;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.messages.MessagesTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The contacts tab: starred colleagues, my department, the organisation and its tree. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Before
    public void setUp() {
        // Runs before every test. Two of these tests change server state during the test (an added
        // agency, expired tickets), and they depend on each test beginning from what reset
        // restores.
        StubServer.reset();
    }

    @Test
    public void browsesStarredMyDepartmentAndTheOrganisation() throws Exception {
        MainAppActivity main = Contacts.tab();
        // The list must hold exactly this one name, so any extra starred colleague fails the test
        // here.
        assertEquals(Arrays.asList("李四"), Contacts.names(main.findViewById(R.id.main_contact_tab_listview)));

        main.findViewById(R.id.contact_own_department).performClick();
        Activity mine = Contacts.open(main, HorOwnDepartmentActivity.class);
        // containsAll, not equals: both names must be present in any order, and other people in
        // the department are allowed.
        assertTrue(Screens.waitFor(() -> Contacts.names(mine.findViewById(R.id.own_department_gridview))
                .containsAll(Arrays.asList("张三", "李四"))));

        main.findViewById(R.id.contact_organ_structure).performClick();
        Activity org = Contacts.open(main, HorOrganStructureActivity.class);
        StickyGridHeadersGridView grid = org.findViewById(R.id.organ_structure_listview);
        // equals checks both which top-level departments appear and their order.
        assertTrue(Screens.waitFor(() -> Contacts.departments(grid).equals(Arrays.asList("研发部", "市场部", "人力资源部"))));
        // Clicking a department makes the same grid show that department's people, so the grid is
        // polled again for its single member.
        Contacts.clickDepartment(grid, "市场部");
        assertTrue(Screens.waitFor(() -> Contacts.names(grid).equals(Arrays.asList("王五"))));

        // The title bar's right side opens the property page for the department now shown. That is
        // why the page reads 市场部, with a count matching the one member seen above.
        org.findViewById(R.id.title_right_layout).performClick();
        Activity property = Contacts.open(org, DepartmentPropertyActivity.class);
        assertTrue(Screens.waitFor(() -> "市场部".equals(text(property, R.id.department_property_name))));
        // The count is asserted right after the name appears, without polling, so it must be
        // filled no later than the name.
        assertEquals("1人", text(property, R.id.department_property_count));

        org.findViewById(R.id.title_right_menu_icon).performClick();
        // The tree opens from the organisation screen through the menu icon, not from the property
        // page.
        Activity tree = Contacts.open(org, StructureTreeActivity.class);
        ListView nodes = tree.findViewById(R.id.structure_tree_list);
        assertTrue(Screens.waitFor(() -> nodes.getAdapter() != null
                && Contacts.rows(nodes, R.id.item_structure_tree_name).contains("人力资源部")));
        // Pulling the list down starts a refresh. A dialog must be showing at once and must close
        // when the reload ends.
        MessagesTest.pull(nodes);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        // After the refresh, the root row comes first, followed by the three departments in the
        // same order as the grid.
        assertEquals(Arrays.asList("阿尔特罗科技有限公司", "研发部", "市场部", "人力资源部"),
                Contacts.rows(nodes, R.id.item_structure_tree_name));
        // The refresh must not have failed; this is the toast the third test expects when the
        // server refuses.
        assertNotEquals("获取部门列表失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myDepartmentShowsItsSubDepartmentsFromTheSyncedDirectoryAndTheServer() throws Exception {
        // start returns the server, so this test can change its state partway through.
        StubServer server = StubServer.start();
        MainAppActivity main = Contacts.tab();
        Contacts.syncDirectory(main);
        // Waiting until A111 is stored locally ensures the sync has finished before A112 is added
        // on the server, so the local copy lacks A112.
        assertTrue(Screens.waitFor(() -> DepartmentDBUtils.getInstance(main).getDbUtils()
                .findById(Department.class, "A111") != null));
        // a sub-department that the server has and the synced directory has not
        server.state.agencies.put("A112", new State.Agency("A112", "ALT-RD-UI", "设计组", "A110", "", 2, "002"));
        main.findViewById(R.id.contact_own_department).performClick();
        StickyGridHeadersGridView grid = Contacts.open(main, HorOwnDepartmentActivity.class)
                .findViewById(R.id.own_department_gridview);
        // Exact equality shows the screen lists the synced 测试组 together with 设计组, which exists
        // only on the server.
        assertTrue(Screens.waitFor(() -> Contacts.departments(grid).equals(Arrays.asList("测试组", "设计组"))));

        // the server out of reach: the synced directory's sub-departments show
        server.state.expireTickets("U1001");
        main.findViewById(R.id.contact_own_department).performClick();
        StickyGridHeadersGridView offline = Contacts.open(main, HorOwnDepartmentActivity.class)
                .findViewById(R.id.own_department_gridview);
        assertTrue(Screens.waitFor(() -> Contacts.departments(offline).equals(Arrays.asList("测试组"))));
    }

    @Test
    public void treeRefreshTheServerRefusesSaysSoAndKeepsTheTree() throws Exception {
        MainAppActivity main = Contacts.tab();
        main.findViewById(R.id.contact_organ_structure).performClick();
        Activity org = Contacts.open(main, HorOrganStructureActivity.class);
        org.findViewById(R.id.title_right_menu_icon).performClick();
        Activity tree = Contacts.open(org, StructureTreeActivity.class);
        ListView nodes = tree.findViewById(R.id.structure_tree_list);
        // Four rows are the root plus three departments. The refresh starts only once all four are
        // present, so the count afterwards can be compared.
        assertTrue(Screens.waitFor(() -> nodes.getAdapter() != null && Contacts.rows(nodes, R.id.item_structure_tree_name).size() == 4));
        // Expiring the tickets after the tree has loaded makes only the pull's request fail.
        StubServer.start().state.expireTickets("U1001");
        MessagesTest.pull(nodes);
        // String.valueOf turns the toast's CharSequence into a String, because String.equals is
        // false for any other CharSequence type even with the same text.
        assertTrue(Screens.waitFor(() -> "获取部门列表失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // The failed refresh leaves the four rows in place.
        assertEquals(4, Contacts.rows(nodes, R.id.item_structure_tree_name).size());
    }

    /**
     * Casts the found view to TextView, so an id naming a different view type throws
     * ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
