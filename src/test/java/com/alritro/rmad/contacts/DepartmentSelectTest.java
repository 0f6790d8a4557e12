/*
 * Checks the my-departments list and the department screen it opens. Each test logs in, syncs the
 * directory, and starts DepartmentSelectActivity with the signed-in user's id from NSIMService,
 * then gets it with Contacts.open. texts() reads rows off the list and grid adapters. The second
 * test clears the user's jobs on the server before login, and expects the list to load empty with
 * no dialog left waiting.
 */
package com.alritro.rmad.contacts;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.nest.contacts.activity.DepartmentActivity;
import com.alritro.nest.contacts.activity.DepartmentSelectActivity;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.view.gridview.StickyGridHeadersGridView;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.nest.NSIMService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * My departments (DepartmentSelectActivity, registered in the manifest; nothing in this
 * version opens it) and the department it opens (DepartmentActivity with HorOwnDepartmentFragment): its people, the
 * department's leader first under the managers' header.
 */
@RunWith(RobolectricTestRunner.class)
public class DepartmentSelectTest {

    @Before
    public void setUp() {
        StubServer.reset();
    }

    /**
     * Builds each position's view directly from the adapter and keeps only views containing the
     * id, so rows without that text, such as headers, are skipped. A null adapter gives an empty
     * list.
     */
    private static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            TextView t = a.getView(i, null, list).findViewById(id);
            if (t != null) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    @Test
    public void myDepartmentsOpenTheDepartmentsPeopleLeaderFirst() throws Exception {
        MainAppActivity main = Contacts.tab();
        Contacts.syncDirectory(main);
        String me = NSIMService.getInstance(main).getNid();
        DepartmentSelectActivity.startActivity(main, me, "");
        DepartmentSelectActivity mine = Contacts.open(main, DepartmentSelectActivity.class);
        ListView list = mine.findViewById(R.id.to_own_department_listview);
        assertTrue(Screens.waitFor(() -> texts(list, R.id.item_own_department_name).size() == 1));
        // startsWith, not equals: the row's text may carry more after the department name.
        assertTrue(texts(list, R.id.item_own_department_name).get(0).startsWith("研发部"));

        list.performItemClick(null, 0, 0);
        // The department activity is started from the select screen, so it is looked up from mine.
        DepartmentActivity dept = Contacts.open(mine, DepartmentActivity.class);
        StickyGridHeadersGridView grid = dept.findViewById(R.id.own_department_gridview);
        assertTrue(Screens.waitFor(() -> texts(grid, R.id.tv_user_name).containsAll(Arrays.asList("张三", "李四"))));
        // Index 0 is the first cell holding a user name, so this checks that the leader comes
        // before the other people.
        assertEquals("李四", texts(grid, R.id.tv_user_name).get(0));
        assertEquals("研发部", ((TextView) dept.findViewById(R.id.text_center_title)).getText().toString());
    }

    @Test
    public void aColleagueInNoDepartmentGetsAnEmptyListAndTheWaitEnds() throws Exception {
        // Done before Contacts.tab, so login already sees a user with no department.
        StubServer.start().state.userByLogin("zhangsan").jobs.clear();
        MainAppActivity main = Contacts.tab();
        Contacts.syncDirectory(main);
        DepartmentSelectActivity.startActivity(main, NSIMService.getInstance(main).getNid(), "");
        DepartmentSelectActivity mine = Contacts.open(main, DepartmentSelectActivity.class);
        ListView list = mine.findViewById(R.id.to_own_department_listview);
        assertTrue(Screens.waitFor(() -> list.getAdapter() != null));
        // A non-null adapter with zero rows tells an empty result apart from a list that never
        // loaded.
        assertEquals(0, list.getAdapter().getCount());
        // No dialog may remain, so a progress dialog still waiting would fail this.
        assertTrue(Screens.describeDialog().isEmpty());
    }
}
