package com.alritro.rmad.contacts;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.nest.contacts.activity.HorOrganStructureActivity;
import com.alritro.nest.contacts.activity.StructureTreeActivity;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.view.gridview.StickyGridHeadersGridView;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** Test helper of the contact tests (and the pickers of others): the contacts tab and the grids and lists of its screens. */
public final class Contacts {

    private Contacts() {
    }

    /** Logs in and opens the contacts tab, with the starred colleagues loaded. */
    static MainAppActivity tab() throws Exception {
        MainAppActivity main = Session.login();
        main.findViewById(R.id.main_contact).performClick();
        Screens.idle();
        StickyGridHeadersGridView grid = main.findViewById(R.id.main_contact_tab_listview);
        assertTrue(Screens.waitFor(() -> names(grid).contains("李四")));
        return main;
    }

    /**
     * From the main screen: the contacts tab, the organisation and its tree, which syncs the directory when it first
     * opens; gives once the tree shows.
     */
    static void syncDirectory(MainAppActivity main) throws Exception {
        main.findViewById(R.id.main_contact).performClick();
        Screens.idle();
        main.findViewById(R.id.contact_organ_structure).performClick();
        Activity org = open(main, HorOrganStructureActivity.class);
        org.findViewById(R.id.title_right_menu_icon).performClick();
        ListView nodes = open(org, StructureTreeActivity.class).findViewById(R.id.structure_tree_list);
        assertTrue(Screens.waitFor(() -> nodes.getAdapter() != null && nodes.getAdapter().getCount() > 0));
    }

    /** The screen the given one opened, of the given class, started. */
    static <T extends Activity> T open(Activity from, Class<T> screen) throws Exception {
        return Screens.start(Session.expectNext(from, screen));
    }

    /** The names in a grid of colleagues. */
    public static List<String> names(ListView grid) {
        List<String> out = new ArrayList<>();
        for (View cell : cells(grid)) {
            out.add(((TextView) cell.findViewById(R.id.tv_user_name)).getText().toString());
        }
        return out;
    }

    /** The cell of the colleague in the grid. */
    public static ViewGroup cell(ListView grid, String name) {
        for (ViewGroup cell : cells(grid)) {
            if (name.equals(((TextView) cell.findViewById(R.id.tv_user_name)).getText().toString())) {
                return cell;
            }
        }
        throw new AssertionError("no " + name + " in " + names(grid));
    }

    private static List<ViewGroup> cells(ListView grid) {
        List<ViewGroup> out = new ArrayList<>();
        if (grid.getAdapter() == null) {
            return out;
        }
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            if (row instanceof ViewGroup && !(row.findViewById(R.id.tv_user_name) == null)) {
                ViewGroup line = (ViewGroup) row;
                for (int c = 0; c < line.getChildCount(); c++) {
                    ViewGroup cell = (ViewGroup) line.getChildAt(c);
                    if (cell.getVisibility() == View.VISIBLE && cell.getChildCount() > 0) {
                        out.add(cell);
                    }
                }
            }
        }
        return out;
    }

    /** The department rows below a grid, by name. */
    public static List<String> departments(StickyGridHeadersGridView grid) {
        List<String> out = new ArrayList<>();
        ViewGroup footer = (ViewGroup) grid.getFooterView();
        for (int i = 0; footer != null && i < footer.getChildCount(); i++) {
            out.add(((TextView) footer.getChildAt(i).findViewById(R.id.tv_dept_name)).getText().toString());
        }
        return out;
    }

    public static void clickDepartment(StickyGridHeadersGridView grid, String name) {
        ViewGroup footer = (ViewGroup) grid.getFooterView();
        footer.getChildAt(departments(grid).indexOf(name)).performClick();
    }

    /** The texts of the rows of a plain list. */
    static List<String> rows(ListView list, int textId) {
        List<String> out = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return out;
    }

    static Intent next(Activity from) {
        Intent[] next = new Intent[1];
        Screens.waitFor(() -> (next[0] = Screens.next(from)) != null);
        return next[0];
    }
}
