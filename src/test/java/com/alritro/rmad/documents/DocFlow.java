package com.alritro.rmad.documents;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadService;
import com.alritro.meap.core.net.http.bigio.upload.NSMeapUploadService;
import com.alritro.nest.document.activity.PersonalDocumentActivity;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Test helper of the document tests: the logged-in start, the document screens, their lists and dialogs. */
final class DocFlow {

    private DocFlow() {
    }

    /** The logged-in main screen; the system hands out the app's upload and download services, as the phone does. */
    static MainAppActivity login() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent up = new Intent(app, NSMeapUploadService.class);
        NSMeapUploadService upload = Robolectric.buildService(NSMeapUploadService.class, up).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(up,
                new ComponentName(app, NSMeapUploadService.class), upload.onBind(up));
        Intent down = new Intent(app, NSMeapDownLoadService.class);
        NSMeapDownLoadService download = Robolectric.buildService(NSMeapDownLoadService.class, down).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(down,
                new ComponentName(app, NSMeapDownLoadService.class), download.onBind(down));
        return Session.login();
    }

    /** Mine tab, "personal library": the personal document screen with its list loaded. */
    static PersonalDocumentActivity personal() throws Exception {
        MainAppActivity main = login();
        main.findViewById(R.id.main_mine).performClick();
        Screens.idle();
        main.findViewById(R.id.radio_button_document_personal).performClick();
        PersonalDocumentActivity p = open(main, PersonalDocumentActivity.class);
        waitShows(p, "周报.txt");
        return p;
    }

    /** The screen that the given one opens, started as the system starts it. */
    static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
        return Screens.start(Session.expectNext(from, type));
    }

    /** The root view of the fragment that the activity shows now (the last one added and not hidden). */
    static View shown(android.support.v4.app.FragmentActivity a) {
        Screens.idle();
        View root = null;
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isAdded() && !f.isHidden() && f.getView() != null) {
                root = f.getView();
            }
        }
        return root;
    }

    /** The list of the given id inside a view (a plain list, or the one inside a pull-to-refresh view). */
    static AdapterView<?> list(View root, int id) {
        View v = root.findViewById(id);
        return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (AdapterView<?>) v;
    }

    static boolean shows(Activity a, String text) {
        return Screens.describe(a).toString().contains(text);
    }

    static void waitShows(Activity a, String text) {
        if (!Screens.waitFor(() -> shows(a, text))) {
            throw new AssertionError("no \"" + text + "\" on " + Screens.describe(a) + "; toast: " + toast());
        }
    }

    /** Lets the main looper and background work run for the given time. */
    static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Screens.idle();
            Thread.sleep(20);
        }
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The list (a plain list, or the list inside a pull-to-refresh view) of the given id. */
    static AdapterView<?> list(Activity a, int id) {
        View v = a.findViewById(id);
        return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (AdapterView<?>) v;
    }

    /** The list position (header rows included) of the row that shows the text. */
    static int position(AdapterView<?> list, String text) {
        Screens.idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (has(list.getChildAt(i), text)) {
                return list.getFirstVisiblePosition() + i;
            }
        }
        throw new AssertionError("no row \"" + text + "\"");
    }

    /** The names of the documents the list holds, top to bottom. */
    static java.util.List<String> names(AdapterView<?> list) {
        Screens.idle();
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof com.alritro.nest.document.bean.FileBean) {
                out.add(((com.alritro.nest.document.bean.FileBean) item).getName());
            }
        }
        return out;
    }

    /** Taps the row that shows the text. */
    static void click(AdapterView<?> list, String text) {
        int p = position(list, text);
        View row = list.getChildAt(p - list.getFirstVisiblePosition());
        list.performItemClick(row, p, list.getItemIdAtPosition(p));
        Screens.idle();
    }

    /** Taps the text on the screen: the nearest view around it that reacts to taps. */
    static void tapText(Activity a, String text) {
        Screens.idle();
        View v = textView(a.getWindow().getDecorView(), text);
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) {
            throw new AssertionError("nothing to tap at \"" + text + "\"");
        }
        v.performClick();
        Screens.idle();
    }

    private static View textView(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = textView(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Swipes the row that shows the text to the left and taps the index-th button of its menu. */
    static void swipeMenu(AdapterView<?> list, String text, int index) {
        int p = position(list, text);
        ViewGroup row = (ViewGroup) list.getChildAt(p - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() * 0.8f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x - 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x - 200, y, 0));
        ViewGroup menu = (ViewGroup) row.getChildAt(1);
        if (menu.getVisibility() != View.VISIBLE) {
            throw new AssertionError("no menu on row \"" + text + "\"");
        }
        menu.getChildAt(index).performClick();
        Screens.idle();
    }

    /** The dialog on top. */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            throw new AssertionError("no dialog");
        }
        return d;
    }

    /** Types into the dialog's text field of the id and taps its button of the id. */
    static void typeInDialog(int field, String text, int button) {
        Dialog d = dialog();
        ((EditText) d.findViewById(field)).setText(text);
        d.findViewById(button).performClick();
        Screens.idle();
    }

    /** Taps the view of the id in the popup window on top. */
    static void clickInPopup(int id) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(id).performClick();
        Screens.idle();
    }

    /** Taps the alert's confirming button. */
    static void confirmAlert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    private static boolean has(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (has(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
