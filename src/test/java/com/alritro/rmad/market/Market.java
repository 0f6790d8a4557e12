package com.alritro.rmad.market;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.nest.home.activity.HomeScrollFragment;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.login.model.MenuItem;
import com.alritro.nest.market.MarketFragment;
import com.alritro.nest.market.activity.MarketAppDetailActivity;
import com.alritro.nest.market.adapter.RecycleAppAdapterState;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.dao.AppBeanDao;
import com.alritro.nest.market.dao.SingleDB;
import com.alritro.nest.market.service.NSMeapDownLoadService;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.market.utils.FastClick;
import com.alritro.nest.market.view.RoundProgressBar;
import com.alritro.nest.mine.MineFragment;
import com.alritro.nest.setting.activity.SettingsActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.dalbezo.cj.view.adapter.RecyclerListAdapter;
import com.dalbezo.cj.view.model.ItemBean;
import com.lidroid.xutils.db.sqlite.Selector;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.MarketServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Test helper of the market tests: the system's binding of the market's download service, the logged-in start and the market's screens, lists and buttons. */
final class Market {

    private Market() {
    }

    /** A new process has no recent click: FastClick's static time (a primitive the test application keeps) is cleared. */
    static void freshClickGuard() throws ReflectiveOperationException {
        Field last = FastClick.class.getDeclaredField("lastClick");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    /** Makes the system hand out the running market download service to whoever binds it, as the phone does. */
    static NSMeapDownLoadService downloadService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, NSMeapDownLoadService.class);
        NSMeapDownLoadService service = Robolectric.buildService(NSMeapDownLoadService.class, intent).create().get();
        IBinder binder = service.onBind(intent);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, NSMeapDownLoadService.class), binder);
        return service;
    }

    /** The app grid of the home tab (the first tab of the main screen). */
    static RecyclerView homeGrid(MainAppActivity main) {
        Fragment home = main.getSupportFragmentManager().findFragmentByTag(HomeScrollFragment.class.getName());
        return (RecyclerView) home.getView().findViewById(android.R.id.list);
    }

    /** The grid cell (or list row) that shows the app's name, scrolled into view; null when the list lacks it. */
    static View cell(RecyclerView list, String appName) {
        Screens.idle();
        int position = position(list, appName);
        if (position < 0) {
            return null;
        }
        list.scrollToPosition(position);
        Screens.idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.item_app_name);
            if (name != null && name.getVisibility() == View.VISIBLE && appName.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the app's cell (again, while a refresh of the grid swallows the tap) until a screen opens. */
    static Intent tapForIntent(Activity from, RecyclerView list, String appName) {
        Intent[] next = new Intent[1];
        for (int i = 0; i < 5 && next[0] == null; i++) {
            cell(list, appName).performClick();
            long end = System.currentTimeMillis() + 3000;
            while (next[0] == null && System.currentTimeMillis() < end) {
                Screens.idle();
                next[0] = Screens.next(from);
                sleep(20);
            }
        }
        if (next[0] == null) {
            throw new AssertionError("tapping " + appName + " opened nothing: " + Screens.describe(from));
        }
        return next[0];
    }

    /** The next screen the activity starts (waiting for it). */
    static Intent nextIntent(Activity from) {
        Intent[] next = new Intent[1];
        Screens.waitFor(() -> (next[0] = Screens.next(from)) != null);
        if (next[0] == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " opened nothing: " + Screens.describe(from));
        }
        return next[0];
    }

    /** As {@link #tapForIntent}, and the screen must be the given one. */
    static Intent tap(Activity from, RecyclerView list, String appName, Class<? extends Activity> expected) {
        Intent next = tapForIntent(from, list, appName);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The market tab, opened from the main screen's tab bar. */
    static MarketFragment marketTab(MainAppActivity main) {
        main.findViewById(R.id.main_market).performClick();
        Screens.idle();
        return (MarketFragment) main.getSupportFragmentManager().findFragmentByTag(MarketFragment.class.getName());
    }

    /** The app list of the market tab's current category page, once it is shown. */
    static RecyclerView categoryList(MarketFragment tab) {
        Screens.waitFor(() -> tab.mCurrentFragment != null && tab.mCurrentFragment.getView() != null);
        return (RecyclerView) tab.mCurrentFragment.getView().findViewById(R.id.listview_category);
    }

    /** The download button of the app's row in a market list. */
    static RoundProgressBar button(RecyclerView list, String appName) {
        View row = cell(list, appName);
        return row == null ? null : (RoundProgressBar) row.findViewById(R.id.round_progress_bar);
    }

    static boolean status(RecyclerView list, String appName, RoundProgressBar.ProgressStatus status) {
        RoundProgressBar b = button(list, appName);
        return b != null && b.getStatus() == status;
    }

    /**
     * Waits until the home grid has the server's list with the app at that version and has rebuilt itself from it
     * (the rebuild is an AsyncTask: a task queued after it on the same serial executor ends after it).
     */
    static void awaitHomeRefresh(MainAppActivity main, String appKey, String version) throws Exception {
        Selector menu = Selector.from(MenuItem.class).where("belong", "=", "main").and("key", "=", appKey);
        if (!Screens.waitFor(() -> {
            MenuItem item = SingleDB.getInstance(main).findFirst(menu);
            return item != null && version.equals(item.getAppVersion());
        })) {
            throw new AssertionError("the home grid did not get version " + version + " of " + appKey);
        }
        CountDownLatch after = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(after::countDown);
        assertTrue(after.await(30, TimeUnit.SECONDS));
        Screens.idle();
    }

    /**
     * Drags the list down from its top and lets go, as a person pulls to refresh; the end of the spinner's animation
     * (which calls the refresh listener, and which no drawing runs here) is handed to the layout.
     */
    static void pull(RecyclerView list) throws ReflectiveOperationException {
        list.scrollToPosition(0);
        Screens.idle();
        View parent = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 900, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 900, 0));
        assertTrue(((SwipeRefreshLayout) parent).isRefreshing());
        Field end = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        end.setAccessible(true);
        ((Animation.AnimationListener) end.get(parent)).onAnimationEnd(null);
        Screens.idle();
    }

    private static int position(RecyclerView list, String appName) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        if (adapter instanceof RecycleAppAdapterState) {
            List<AppBean> data = ((RecycleAppAdapterState) adapter).getData();
            for (int i = 0; data != null && i < data.size(); i++) {
                if (appName.equals(data.get(i).getAppName())) {
                    return i;
                }
            }
        } else if (adapter instanceof RecyclerListAdapter) {
            List<ItemBean> items = ((RecyclerListAdapter) adapter).mItems;
            for (int i = 0; i < items.size(); i++) {
                Object o = items.get(i).getObject();
                if (o instanceof AppBean && appName.equals(((AppBean) o).getAppName())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Opens the app's detail screen by tapping its row in the market tab's current category page. */
    static MarketAppDetailActivity detailFromMarket(MainAppActivity main, String appName) throws Exception {
        RecyclerView list = categoryList(marketTab(main));
        Screens.waitFor(() -> cell(list, appName) != null);
        return Screens.start(tap(main, list, appName, MarketAppDetailActivity.class));
    }

    /** The detail screen's install/open button once it shows the given state. */
    static RoundProgressBar detailButton(MarketAppDetailActivity detail, RoundProgressBar.ProgressStatus status) {
        RoundProgressBar b = (RoundProgressBar) detail.findViewById(R.id.round_progress_bar);
        if (!Screens.waitFor(() -> b.getStatus() == status)) {
            throw new AssertionError("detail button is " + b.getStatus() + ", not " + status);
        }
        return b;
    }

    /** The settings screen, opened from the "Mine" tab's title bar. */
    static SettingsActivity settings(MainAppActivity main) throws Exception {
        main.findViewById(R.id.main_mine).performClick();
        Screens.idle();
        Fragment mine = main.getSupportFragmentManager().findFragmentByTag(MineFragment.class.getName());
        mine.getView().findViewById(R.id.title_left_layout).performClick();
        return Screens.start(Session.expectNext(main, SettingsActivity.class));
    }

    /** Waits until the home screen has installed and registered the mandatory light app 公告. */
    static void awaitNoticeInstalled(MainAppActivity main, MarketServices market) {
        String device = AppUtil.getDeviceId(main);
        if (!Screens.waitFor(() -> market.subscribed(device, "com.alritro.notice")
                && AppBeanOperate.checkInstalled(main, AppBeanDao.getAppBean(main, "com.alritro.notice")))) {
            throw new AssertionError("the home screen did not install 公告: subscribed "
                    + market.subscribed(device, "com.alritro.notice") + ", record "
                    + AppBeanDao.getAppBean(main, "com.alritro.notice") + ", files "
                    + Arrays.toString(new File(AppBeanOperate.getLightAppPath(main)).list()));
        }
    }

    /** The logged-in main screen, with the download service bound. */
    static MainAppActivity login() throws Exception {
        freshClickGuard();
        downloadService();
        return Session.login();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
