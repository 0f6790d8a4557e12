/*
 * Opens the company screen directly by intent after the directory sync and checks its drill-down.
 * The top level lists departments. Clicking 研发部 sets the title to it, leaves only 测试组 and shows
 * the close view. The members' title then shows the department's people, and back returns to the
 * top level with the close view gone. rows and title read the screen's state after each step, and
 * rows forces a layout first so the list's children exist.
 */
package com.alritro.rmad.contacts;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.nest.contacts.activity.ContactCompanyActivity;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;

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
 * The company screen (ContactCompanyActivity with ContactCompanyFragment; in the
 * manifest, nothing in this version opens it): the company's departments, one opened with its path and, under the
 * members' title, its people; the title's back goes up again.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyScreenTest {

    @Before
    public void setUp() {
        // Only a reset is needed; this test uses no peer, so the returned server is not kept.
        StubServer.reset();
    }

    private static List<String> rows(ContactCompanyActivity company) {
        RecyclerView list = company.findViewById(R.id.organ_structure_listview);
        // An exact 480 by 800 measure and layout bind the visible rows. Only attached children are
        // read, so rows past that height are not listed.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_department_name)).getText().toString());
        }
        return out;
    }

    private static String title(ContactCompanyActivity company) {
        return ((TextView) company.findViewById(R.id.text_center_title)).getText().toString();
    }

    @Test
    public void browsesTheCompanysDepartmentsAndTheirPeople() throws Exception {
        MainAppActivity main = Contacts.tab();
        // Opening the structure tree syncs the directory, so the departments exist before the
        // company screen starts.
        Contacts.syncDirectory(main);
        ContactCompanyActivity company = Screens.start(new Intent(main, ContactCompanyActivity.class));
        assertTrue("the departments show", Screens.waitFor(() ->
                rows(company).containsAll(Arrays.asList("研发部", "市场部", "人力资源部"))));

        RecyclerView list = company.findViewById(R.id.organ_structure_listview);
        // The index from rows is also the child index, since both come from the same laid-out
        // children.
        list.getChildAt(rows(company).indexOf("研发部")).performClick();
        assertTrue("研发部 opens", Screens.waitFor(() -> "研发部".equals(title(company))
                && rows(company).equals(Arrays.asList("测试组"))));
        assertEquals(View.VISIBLE, company.findViewById(R.id.close_view).getVisibility());

        // The members' title shows the contact_list with the department's people.
        company.findViewById(R.id.contact_list_title).performClick();
        ListView people = company.findViewById(R.id.contact_list);
        assertTrue("its people show", Screens.waitFor(() ->
                Contacts.names(people).containsAll(Arrays.asList("张三", "李四"))));

        company.findViewById(R.id.back_view).performClick();
        // 市场部 is only at the top level, so seeing it means back went up a level.
        assertTrue("back in the company", Screens.waitFor(() -> rows(company).contains("市场部")));
        assertEquals(View.GONE, company.findViewById(R.id.close_view).getVisibility());
    }
}
