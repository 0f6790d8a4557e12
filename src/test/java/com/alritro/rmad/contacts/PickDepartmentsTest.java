/*
 * Uses SelectDepartmentActivity the way a caller would. open() logs in, syncs the directory, and
 * starts the picker for a result with the limit under ARG_MAX_SELECT_NUM and request code 7. It
 * then builds the activity from the intent main sent. The tree is a RecyclerView, whose children
 * exist only after layout, so tree() measures and lays it out at 480x800 before every read. rows()
 * and row() walk those laid-out children. check() taps a row's box with a touch down and up, then
 * idles, and every pick in both tests goes through it.
 */
package com.alritro.rmad.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alritro.model.Department;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.message.activity.BaseSelectContactActivity;
import com.alritro.nest.message.activity.SelectDepartmentActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking departments for a caller (SelectDepartmentActivity on BaseSelectContactActivity, with the
 * department tree ContactCompanyDepartmentFragment; in the manifest, nothing in this version opens it): the picked
 * departments go back to the caller under EXTRA_DEPARTMENTS with RESULT_OK, newest first; cancel gives
 * RESULT_CANCELED; the limit the caller sets holds.
 */
@RunWith(RobolectricTestRunner.class)
public class PickDepartmentsTest {

    @Before
    public void setUp() {
        StubServer.reset();
    }

    private static SelectDepartmentActivity open(int max) throws Exception {
        MainAppActivity main = Contacts.tab();
        Contacts.syncDirectory(main);
        // A limit of 0 is used in the test that makes three picks, so 0 does not cap picks at
        // zero.
        main.startActivityForResult(new Intent(main, SelectDepartmentActivity.class)
                .putExtra(BaseSelectContactActivity.ARG_MAX_SELECT_NUM, max), 7);
        // Screens.next takes the intent main just sent, and Screens.start creates the picker from
        // it.
        return Screens.start(Screens.next(main));
    }

    private static RecyclerView tree(Activity pick) {
        RecyclerView list = pick.findViewById(R.id.organ_structure_listview);
        // Measure and layout are forced on every call so the RecyclerView binds child views for
        // its current data. Without them, getChildCount can be zero or reflect the previous level.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** The departments listed, "name" or "name ✓" when checked. */
    private static List<String> rows(Activity pick) {
        RecyclerView list = tree(pick);
        List<String> out = new ArrayList<>();
        // Only attached children are read, so a department that falls below the 800-pixel area
        // would be missing from the result.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.tv_department_name)).getText().toString();
            out.add(((CheckBox) row.findViewById(R.id.cb_department)).isChecked() ? name + " ✓" : name);
        }
        return out;
    }

    private static View row(Activity pick, String name) {
        RecyclerView list = tree(pick);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_department_name)).getText().toString())) {
                return row;
            }
        }
        // The failure message lists the rows that were found, to show what the screen held.
        throw new AssertionError(name + " not in " + rows(pick));
    }

    /** Touches the row's check mark, as a finger does. */
    private static void check(Activity pick, String name) {
        View box = row(pick, name).findViewById(R.id.cb_department);
        long t = SystemClock.uptimeMillis();
        // A down and an up at (1,1) with the same time go through the box's own touch handling, as
        // a tap does. Screens.idle then runs posted work so the toast, checks and title state are
        // current for the caller.
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        Screens.idle();
    }

    private static TextView confirm(Activity pick) {
        return pick.findViewById(R.id.title_right_text);
    }

    @Test
    public void picksDepartmentsAcrossTheTreeForTheCaller() throws Exception {
        SelectDepartmentActivity pick = open(0);
        assertTrue("the company's departments show", Screens.waitFor(() ->
                rows(pick).equals(Arrays.asList("研发部", "市场部", "人力资源部"))));
        // The title's right text is the confirm control; it stays disabled while nothing is
        // picked.
        assertFalse("nothing picked, nothing to confirm", confirm(pick).isEnabled());

        check(pick, "研发部");
        check(pick, "市场部");
        assertTrue(confirm(pick).isEnabled());
        // The bar of picked entries shows once anything is picked. The second test sees it GONE
        // again after the last pick is undone.
        assertEquals(View.VISIBLE, pick.findViewById(R.id.select_contact_layout).getVisibility());

        // Clicking the row, not its box, opens the department's sub-departments in the same list.
        row(pick, "研发部").performClick();
        assertTrue("研发部 opens", Screens.waitFor(() -> rows(pick).equals(Arrays.asList("测试组"))));
        check(pick, "测试组");
        assertEquals(Arrays.asList("测试组 ✓"), rows(pick));

        // Back goes up one level and keeps the picker open.
        pick.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue("back in the company, the picks still checked", Screens.waitFor(() ->
                rows(pick).equals(Arrays.asList("研发部 ✓", "市场部 ✓", "人力资源部"))));

        confirm(pick).performClick();
        Screens.idle();
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        @SuppressWarnings("unchecked")
        List<Department> picked = (List<Department>) shadowOf(pick).getResultIntent()
                .getSerializableExtra(SelectDepartmentActivity.EXTRA_DEPARTMENTS);
        List<String> names = new ArrayList<>();
        for (Department d : picked) {
            names.add(d.getName());
        }
        // The picks were made in the order 研发部, 市场部, 测试组, and the result lists the newest first,
        // so the order is reversed.
        assertEquals(Arrays.asList("测试组", "市场部", "研发部"), names);
    }

    @Test
    public void theCallersLimitHoldsAPickIsUndoneAndCancelReturnsNothing() throws Exception {
        // With a limit of 1, the second check is refused with a toast and its box stays unchecked.
        SelectDepartmentActivity pick = open(1);
        assertTrue(Screens.waitFor(() -> rows(pick).size() == 3));
        check(pick, "研发部");
        check(pick, "市场部");
        assertEquals("已达到可选的最大数目", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("研发部 ✓", "市场部", "人力资源部"), rows(pick));

        // Touching the checked box again unchecks it. The count drops to zero, which disables
        // confirm and hides the picked bar.
        check(pick, "研发部");
        assertEquals(Arrays.asList("研发部", "市场部", "人力资源部"), rows(pick));
        assertFalse(confirm(pick).isEnabled());
        assertEquals(View.GONE, pick.findViewById(R.id.select_contact_layout).getVisibility());

        // Something is picked before cancelling, so cancel returns no data even with a pick made.
        check(pick, "市场部");
        pick.findViewById(R.id.title_se_right_text).performClick();
        Screens.idle();
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pick).getResultCode());
        assertNull(shadowOf(pick).getResultIntent());
    }
}
