package com.alritro.rmad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Test helper: starts screens the way the program does and tells what a person sees on them. */
public final class Screens {

    private Screens() {
    }

    /** Runs the main looper and any tasks posted to it until nothing is left. */
    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper, letting background work (network, files) go on, until the condition holds or 30 s pass. */
    public static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return true;
                }
                Thread.sleep(20);
            }
            idle();
            return Boolean.TRUE.equals(condition.call());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity that the given intent names, the way the system would, and brings it to the front. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
        idle();
        return controller.get();
    }

    /** The next activity that the given one started, or null. */
    public static Intent next(Activity from) {
        return Shadows.shadowOf(from).getNextStartedActivity();
    }

    /** The visible texts and controls of the activity's window, one line each. */
    public static List<String> describe(Activity activity) {
        List<String> out = new ArrayList<>();
        walk(activity.getWindow().getDecorView(), out);
        return out;
    }

    /** The texts of the latest dialog, if one is showing. */
    public static List<String> describeDialog() {
        List<String> out = new ArrayList<>();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            return out;
        }
        if (d.getWindow() != null) {
            walk(d.getWindow().getDecorView(), out);
        }
        return out;
    }

    /**
     * The page that a web screen would load from the URL, as text: only from this machine (the stand-in server);
     * an address elsewhere gives null and is not called.
     */
    public static String page(String url) throws java.io.IOException {
        if (url == null || !url.startsWith("http://127.0.0.1:")) {
            return null;
        }
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").hasNext() ? in.next() : "";
        }
    }

    /** The ids of the group's children that show, in order (a tab bar's tabs). */
    public static List<Integer> shownIds(ViewGroup group) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
                out.add(group.getChildAt(i).getId());
            }
        }
        return out;
    }

    private static void walk(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            out.add("[input] " + (e.getText().length() > 0 ? e.getText() : "(" + e.getHint() + ")"));
        } else if (v instanceof CompoundButton) {
            CompoundButton b = (CompoundButton) v;
            out.add((b.isChecked() ? "[x] " : "[ ] ") + b.getText());
        } else if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add((v.isClickable() ? "[button] " : "") + t.toString().trim());
            }
        } else if (v instanceof ImageView && v.getId() != View.NO_ID) {
            out.add((v.isClickable() ? "[image button] " : "[image] ") + name(v));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                walk(g.getChildAt(i), out);
            }
        }
    }

    private static String name(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return v.getClass().getSimpleName();
        }
    }
}
