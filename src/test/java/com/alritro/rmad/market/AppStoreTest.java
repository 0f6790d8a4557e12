/*
 * Exercises AppStoreActivity opened on the 办公 category: its category tabs, its app list,
 * installing from a row, and the app detail screen with its download button, comments and preview
 * images. The store helper logs in, starts the download service and fakes a connected Wi-Fi
 * network before launching the store, so each test begins from the same screen. Rows are found by
 * the text of their name view. Assertions check both the local AppBeanDao records and what the
 * stub MarketServices received.
 */
package com.alritro.rmad.market;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.market.activity.AppDetailActivity;
import com.alritro.nest.market.activity.AppStoreActivity;
import com.alritro.nest.market.activity.NewCommentActivity;
import com.alritro.nest.market.dao.AppBeanDao;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.MarketServices;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The newer app store (AppStoreActivity): categories, apps, install; the app's detail, its install and comments. */
@RunWith(RobolectricTestRunner.class)
public class AppStoreTest {

    /**
     * Rebuilt from a reset server before each test, and the app and comment data asserted below
     * are read from it.
     */
    private MarketServices market;

    @Before
    public void setUp() {
        market = StubServer.reset().service(MarketServices.class);
    }

    /** The store's row that shows the app's name, or null. */
    private static View row(RecyclerView list, String appName) {
        // Pending UI work is settled first so the children reflect the latest data. Only views
        // currently attached to the RecyclerView are searched, so an app whose row is not attached
        // gives null.
        Screens.idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children with no R.id.name view are skipped by the null check.
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.name);
            if (name != null && appName.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The store of the category 办公 as the home tab's store entry opens it, with the download service, on Wi-Fi. */
    private static AppStoreActivity store() throws Exception {
        MainAppActivity main = Session.login();
        Market.downloadService();
        // On Wi-Fi, so the store downloads without asking about mobile data.
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are detailed state, network type, subtype, availability and state. Both
        // states CONNECTED make the Wi-Fi network count as up.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Intent open = new Intent(main, AppStoreActivity.class);
        // This extra picks the tab the store selects on opening, which the first test checks.
        open.putExtra("CATEGORY_NAME", "办公");
        return Screens.start(open);
    }

    @Test
    public void listsTheCategoriesAndTheirAppsAndInstallsOne() throws Exception {
        AppStoreActivity store = store();
        TabLayout tabs = (TabLayout) store.findViewById(R.id.tab_layout);
        RecyclerView list = (RecyclerView) store.findViewById(R.id.recycler_view);
        // The tab count follows the server's category list, so the test waits until every category
        // has a tab.
        assertTrue(Screens.waitFor(() -> tabs.getTabCount() == market.categories.size()));
        assertTrue(Screens.waitFor(() -> row(list, "会议室预订") != null));
        // The selected tab's label shows that the CATEGORY_NAME extra was applied.
        assertEquals("办公", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());

        // Installing straight from the row, without opening the detail.
        row(list, "会议室预订").findViewById(R.id.app_download_button).performClick();
        assertTrue(Screens.waitFor(() -> AppBeanDao.isExists(store, "com.alritro.meeting")));
        // Installing from the list also subscribes this device on the server.
        assertTrue(Screens.waitFor(() -> market.subscribed(
                com.alritro.meap.core.common.utils.AppUtil.getDeviceId(store), "com.alritro.meeting")));
    }

    @Test
    public void opensAnAppsDetailInstallsItThereAndTakesACommentOnlyWithAScore() throws Exception {
        AppStoreActivity store = store();
        RecyclerView list = (RecyclerView) store.findViewById(R.id.recycler_view);
        assertTrue(Screens.waitFor(() -> row(list, "会议室预订") != null));
        row(list, "会议室预订").performClick();
        // expectNext yields the Intent the store started (it is also passed to buildActivity
        // below), and that Intent is then launched as the detail screen.
        AppDetailActivity detail = Screens.start(Session.expectNext(store, AppDetailActivity.class));

        // the detail tab: the app's preview image and its version
        TextView version = (TextView) detail.findViewById(R.id.detail_app_version);
        // The version text appears only after the detail data loads, so the test waits for it.
        assertTrue(Screens.waitFor(() -> "1.0".equals(version.getText().toString())));
        ViewGroup previews = (ViewGroup) detail.findViewById(R.id.detail_preview_view);
        // Exactly one preview child is expected, an ImageView, for the app's single preview image.
        assertTrue(previews.getChildCount() == 1 && previews.getChildAt(0) instanceof ImageView);
        View button = detail.findViewById(R.id.detail_app_download_button);
        // The button's label is read by reflection from its field mText.
        assertEquals(detail.getString(R.string.button_download), ReflectionHelpers.getField(button, "mText"));
        button.performClick();
        // After the install the same button's label switches to the open-app string.
        assertTrue(Screens.waitFor(() -> AppBeanDao.isExists(detail, "com.alritro.meeting")
                && detail.getString(R.string.button_openapp).equals(ReflectionHelpers.getField(button, "mText"))));

        // the comment tab: a comment without a score is refused, with one it is sent
        View write = detail.findViewById(R.id.btn_write_comment);
        // The write button is waited on until it is enabled before it is clicked.
        assertTrue(Screens.waitFor(write::isEnabled));
        write.performClick();
        NewCommentActivity comment = Screens.start(Session.expectNext(detail, NewCommentActivity.class));
        ((EditText) comment.findViewById(R.id.new_comment_content)).setText("预订很方便");
        // title_right_text sends the comment. Without a score it shows the reminder toast and the
        // screen stays open.
        comment.findViewById(R.id.title_right_text).performClick();
        assertEquals(comment.getString(R.string.select_score_reminder_text), ShadowToast.getTextOfLatestToast());
        assertFalse(comment.isFinishing());
        ((RatingBar) comment.findViewById(R.id.new_comment_rating)).setProgress(4);
        comment.findViewById(R.id.title_right_text).performClick();
        assertTrue(Screens.waitFor(comment::isFinishing));
        // The newest comment is the last entry in the stub's list.
        MarketServices.Comment sent = market.comments.get(market.comments.size() - 1);
        assertEquals("com.alritro.meeting", sent.appKey);
        assertEquals("预订很方便", sent.content);
        assertEquals(4, sent.level);

        // an app published without preview images: its detail shows the empty preview, the app's fields once
        market.apps.get("com.alritro.notice").previewToken = null;
        row(list, "公告").performClick();
        AppDetailActivity bare = Screens.start(Session.expectNext(store, AppDetailActivity.class));
        // findViewById may return null until the detail view exists, hence the null check inside
        // the wait.
        assertTrue(Screens.waitFor(() -> bare.findViewById(R.id.detail_app_version) != null
                && "1.0".equals(((TextView) bare.findViewById(R.id.detail_app_version)).getText().toString())));
        ViewGroup none = (ViewGroup) bare.findViewById(R.id.detail_preview_view);
        // Even without previews, the preview area holds one ImageView as its empty placeholder.
        assertTrue(none.getChildCount() == 1 && none.getChildAt(0) instanceof ImageView);
    }

    /** A light app installed from its detail is still offered as Open when the user comes back to the detail. */
    @Test
    public void anInstalledLightAppsDetailStillOffersOpenWhenTheUserComesBack() throws Exception {
        AppStoreActivity store = store();
        RecyclerView list = (RecyclerView) store.findViewById(R.id.recycler_view);
        assertTrue(Screens.waitFor(() -> row(list, "会议室预订") != null));
        row(list, "会议室预订").performClick();
        // Built through a controller rather than Screens.start so the lifecycle can be driven
        // below.
        ActivityController<AppDetailActivity> controller = Robolectric.buildActivity(AppDetailActivity.class,
                Session.expectNext(store, AppDetailActivity.class)).setup();
        AppDetailActivity detail = controller.get();
        TextView version = (TextView) detail.findViewById(R.id.detail_app_version);
        assertTrue(Screens.waitFor(() -> "1.0".equals(version.getText().toString())));
        View button = detail.findViewById(R.id.detail_app_download_button);
        button.performClick();
        assertTrue(Screens.waitFor(() -> AppBeanDao.isExists(detail, "com.alritro.meeting")
                && detail.getString(R.string.button_openapp).equals(ReflectionHelpers.getField(button, "mText"))));

        // Simulates leaving the screen and coming back, running pause, stop, restart, start and
        // resume in the framework's order.
        controller.pause().stop().restart().start().resume();
        Screens.idle();
        // Checked once the resume has settled: the label must still read open, not download.
        assertEquals(detail.getString(R.string.button_openapp), ReflectionHelpers.getField(button, "mText"));
    }
}
