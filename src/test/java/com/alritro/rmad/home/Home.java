package com.alritro.rmad.home;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.service.NSMeapDownLoadService;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.dalbezo.cj.view.adapter.RecyclerListAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** Test helper of the home tests: the phone's binding of the market's download service, Wi-Fi, the home grid's cells. */
final class Home {

    private Home() {
    }

    /** The system hands out the running market download service to whoever binds it, as the phone does; on Wi-Fi. */
    static void downloadServiceOnWifi() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, NSMeapDownLoadService.class);
        NSMeapDownLoadService service = Robolectric.buildService(NSMeapDownLoadService.class, intent).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, NSMeapDownLoadService.class), service.onBind(intent));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The main screen (opened on its message tab) turned to its home tab. */
    static void homeTab(android.app.Activity main) {
        ((android.widget.RadioButton) main.findViewById(R.id.main_application)).setChecked(true);
        Screens.idle();
    }

    /** The names of the grid's apps in order ("+" for the trailing store entry). */
    static List<String> names(RecyclerView grid) {
        List<String> out = new ArrayList<>();
        for (com.dalbezo.cj.view.model.ItemBean b : ((RecyclerListAdapter) grid.getAdapter()).mItems) {
            out.add(b.getObject() == null ? "+" : ((AppBean) b.getObject()).getAppName());
        }
        return out;
    }

    /** The grid cell at the position, laid out. */
    static View cell(RecyclerView grid, int position) {
        grid.scrollToPosition(position);
        Screens.idle();
        RecyclerView.ViewHolder h = grid.findViewHolderForAdapterPosition(position);
        return h == null ? null : h.itemView;
    }

    /** The grid cell that shows the app's name. */
    static View cell(RecyclerView grid, String appName) {
        int position = names(grid).indexOf(appName);
        return position < 0 ? null : cell(grid, position);
    }

    /**
     * Taps the grid's cell (again, while a reload of the grid ignores taps) until a screen opens; gives its intent.
     */
    static Intent tap(android.app.Activity from, RecyclerView grid, int position) {
        for (int i = 0; i < 5; i++) {
            cell(grid, position).performClick();
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) {
                Screens.idle();
                Intent next = Screens.next(from);
                if (next != null) {
                    return next;
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new AssertionError("tapping cell " + position + " opened nothing: " + Screens.describe(from));
    }

    static String text(View cell, int id) {
        if (cell == null) {
            return null;
        }
        TextView t = (TextView) cell.findViewById(id);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
    }
}
