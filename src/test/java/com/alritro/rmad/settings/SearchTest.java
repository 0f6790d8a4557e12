/*
 * Tests unified search, from the Mine tab's search icon through the result tabs to the stored
 * search history, against a stub server reset before each test. fromMine opens the search screen,
 * and submit types a keyword and builds the result screen through a Robolectric controller.
 * fragment finds a tab's fragment, and results and visible read a fragment's result list as text.
 * The static helpers are also used by ScanTest and SettingsTest. History is checked in
 * SPSearchUtil's stored string, where words are kept newest first, each followed by "®".
 */
package com.alritro.rmad.settings;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.alritro.nest.contacts.activity.IMUserInfoActivity;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.market.activity.MarketAppDetailActivity;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.message.activity.MessageDetailActivity;
import com.alritro.nest.message.model.MessageContentBean;
import com.alritro.nest.mine.MineFragment;
import com.alritro.nest.search.activity.SearchActivity;
import com.alritro.nest.search.activity.SearchTabActivity;
import com.alritro.nest.search.activity.fragment.SearchAppFragment;
import com.alritro.nest.search.activity.fragment.SearchContactFragment;
import com.alritro.nest.search.activity.fragment.SearchNoticeFragment;
import com.alritro.nest.search.utils.SPSearchUtil;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Unified search: from the main screen's search icon to colleagues, notices and store apps, with the history. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        StubServer.reset();
    }

    @Test
    public void keywordFindsColleagueAndOpensProfile() throws Exception {
        SearchActivity search = fromMine(Session.login());
        SearchTabActivity tab = submit(search, "李");
        SearchContactFragment contacts = fragment(tab, SearchContactFragment.class);
        // The colleague tab's server results appear only after this button is tapped.
        contacts.getView().findViewById(R.id.button_search_from_server).performClick();
        // visible stays empty while the result list is hidden, so this waits for the data and for
        // the list to show.
        assertTrue(Screens.waitFor(() -> visible(contacts).contains("李四")));

        // Position 1 with no row view is what the test taps for the found colleague; the profile
        // intent must carry that user's nid.
        results(contacts).performItemClick(null, 1, 0);
        Intent profile = Screens.next(tab);
        assertEquals(IMUserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("U1002", profile.getStringExtra("nid"));
        Activity shown = Screens.start(profile);
        assertTrue(Screens.waitFor(() -> Screens.describe(shown).toString().contains("13800000002")));
        // A single search stores the word followed by the "®" separator.
        assertEquals("李®", SPSearchUtil.getInstance(tab).getSearchWords());
    }

    @Test
    public void searchMoreAsksTheServerForNoticesAndApps() throws Exception {
        SearchTabActivity tab = submit(fromMine(Session.login()), "体检");
        ViewPager pager = (ViewPager) tab.findViewById(R.id.viewpager);

        // The pager is moved to the notice tab first, so its fragment is the one searched and
        // read.
        pager.setCurrentItem(1);
        SearchNoticeFragment notices = fragment(tab, SearchNoticeFragment.class);
        notices.getView().findViewById(R.id.button_search_from_server).performClick();
        assertTrue(Screens.waitFor(() -> visible(notices).contains("年度体检安排")));
        results(notices).performItemClick(null, 1, 0);
        Intent detail = Screens.next(tab);
        assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("年度体检安排", ((MessageContentBean) detail.getSerializableExtra("message")).getTitle());

        EditText field = (EditText) tab.findViewById(R.id.edittext_search);
        field.setText("报销");
        // The keyword is changed and resubmitted from the apps tab, and the apps tab then asks the
        // server; the history ends with the newer word first.
        pager.setCurrentItem(2);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchAppFragment apps = fragment(tab, SearchAppFragment.class);
        apps.getView().findViewById(R.id.button_search_from_server).performClick();
        assertTrue(Screens.waitFor(() -> visible(apps).contains("报销")));
        results(apps).performItemClick(null, 1, 0);
        Intent app = Screens.next(tab);
        assertEquals(MarketAppDetailActivity.class.getName(), app.getComponent().getClassName());
        assertEquals("com.alritro.expense", ((AppBean) app.getSerializableExtra("AppInfo")).getAppKey());
        assertEquals("报销®体检®", SPSearchUtil.getInstance(tab).getSearchWords());
    }

    @Test
    public void emptyKeywordIsNotSearched() throws Exception {
        SearchActivity search = fromMine(Session.login());
        EditText field = (EditText) search.findViewById(R.id.edittext_search);
        field.setText("   ");
        // A keyword of only spaces starts no screen, shows the toast and stores no history, so
        // blank input is rejected before searching.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.idle();
        assertNull(Screens.next(search));
        assertEquals(search.getString(R.string.toast_search_all_contact), ShadowToast.getTextOfLatestToast());
        assertEquals("", SPSearchUtil.getInstance(search).getSearchWords());
    }

    @Test
    public void historyKeepsTheNewestFirstAndClears() throws Exception {
        SearchTabActivity tab = submit(fromMine(Session.login()), "报销");
        EditText field = (EditText) tab.findViewById(R.id.edittext_search);
        for (String keyword : new String[]{"体检", "李"}) {
            field.setText(keyword);
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            Screens.idle();
        }
        // Tapping the field shows the history list that rows reads.
        field.performClick();
        ListView history = (ListView) tab.findViewById(R.id.search_history);
        assertEquals("[李, 体检, 报销]", rows(history).toString());

        // Position 2 is the oldest word; choosing it searches again and moves the word to the
        // front instead of adding a duplicate, as the next check shows.
        history.performItemClick(null, 2, 0);
        Screens.idle();
        field.performClick();
        assertEquals("[报销, 李, 体检]", rows(history).toString());

        // Clearing empties both the shown list and the stored string.
        tab.findViewById(R.id.button_clear_search_history).performClick();
        assertEquals("[]", rows(history).toString());
        assertEquals("", SPSearchUtil.getInstance(tab).getSearchWords());
    }

    // ---------------- helpers ----------------

    static java.util.List<String> rows(ListView list) {
        java.util.List<String> out = new java.util.ArrayList<>();
        // Footer rows are subtracted from the count, so a footer view is not read as a word; each
        // row is read through the item's String.valueOf.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            out.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return out;
    }

    /** The Mine tab's search icon opens the search screen. */
    static SearchActivity fromMine(MainAppActivity main) throws Exception {
        // The Mine tab must be shown first so that MineFragment exists for the lookup below.
        main.findViewById(R.id.main_mine).performClick();
        Screens.idle();
        fragment(main, MineFragment.class).getView().findViewById(R.id.title_right_layout).performClick();
        return Screens.start(Session.expectNext(main, SearchActivity.class));
    }

    /** Types the keyword, taps the keyboard's search key and gives the result screen once its first tab searched. */
    static SearchTabActivity submit(SearchActivity search, String keyword) {
        EditText field = (EditText) search.findViewById(R.id.edittext_search);
        // The field gets focus through the shadow before the search key is sent, as it would have
        // during typing.
        Shadows.shadowOf(search).setCurrentFocus(field);
        field.setText(keyword);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent next = Session.expectNext(search, SearchTabActivity.class);
        // The result screen is built by hand instead of being started in one go, so that focus can
        // be set on its field between postCreate and resume.
        ActivityController<SearchTabActivity> c = Robolectric.buildActivity(SearchTabActivity.class, next);
        c.create().start().postCreate(null);
        Shadows.shadowOf(c.get()).setCurrentFocus(c.get().findViewById(R.id.edittext_search));
        c.resume().visible();
        // Runs main-looper work due within one second, so the first tab's search has run before
        // the screen is returned.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return c.get();
    }

    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        // Returns the first fragment of the type among those the support manager holds, which may
        // belong to any tab.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // The message lists the fragments that are present, so a missing tab is easy to see.
        throw new AssertionError("no " + type.getSimpleName() + " in " + a.getSupportFragmentManager().getFragments());
    }

    static ListView results(Fragment f) {
        // getRefreshableView gives the inner ListView, which holds the adapter and receives item
        // clicks.
        return ((PullToRefreshListView) f.getView().findViewById(R.id.listview_search_result)).getRefreshableView();
    }

    static String visible(Fragment f) {
        ListView list = results(f);
        StringBuilder sb = new StringBuilder();
        // A null adapter yields no rows; each row is built fresh with no view to reuse, so the
        // text reflects the current data.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            sb.append(describe(row)).append('\n');
        }
        // Returns empty while the list's container is not visible, even if rows exist.
        return ((View) list.getParent()).getVisibility() == View.VISIBLE ? sb.toString() : "";
    }

    /**
     * Walks the view tree depth first and appends the text of every TextView, which includes
     * buttons and edit fields, each followed by a space.
     */
    private static String describe(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.widget.TextView) {
            sb.append(((android.widget.TextView) v).getText()).append(' ');
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                sb.append(describe(g.getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
