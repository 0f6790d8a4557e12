/*
 * Starts binder screens and handles small device chores. Every showAdaptiveUI and
 * showAdaptiveUIForResult overload narrows down to makeAdaptiveIntent, which packs a fragment
 * class name, its arguments and a tag into an intent for the host activity. pushFragment and
 * popFragment then move fragments inside a FragmentActivity, and destroyAdaptiveUI finishes it,
 * optionally with a result. The rest wraps the soft keyboard, display metrics, toasts, the
 * download provider's state, and ACTION_VIEW intents for URLs, video and audio. The class holds no
 * state, so each call works only from its arguments.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;
import java.net.URL;

/**
 * Device helpers of the binder screens. A screen opened "adaptively" is a fragment hosted by an
 * activity of Navigator's table (usually MXStackActivity), named in the intent by its class.
 */
public class UIDevice {

    /**
     * Intent extra keys that the host activity reads: the fragment's class name, its argument
     * bundle and its tag.
     */
    public static final String KEY_FRAGMENT_CLASS = "fragment_class";
    public static final String KEY_FRAGMENT_ARGS = "fragment_args";
    public static final String KEY_FRAGMENT_TAG = "fragment_tag";

    /**
     * Pixel width and height of the display, as getScreenSize reads them from DisplayMetrics.
     */
    public static class ScreenSize {
        public final int width;
        public final int height;

        ScreenSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Builds the intent without starting it. Each of fragmentClass, args and tag is added only
     * when it is not null, so the host activity must cope when any of them is absent.
     */
    public static Intent makeAdaptiveIntent(Context context, Class activityClass, String fragmentClass, Bundle args, String tag) {
        Intent intent = new Intent(context, activityClass);
        if (fragmentClass != null) {
            intent.putExtra(KEY_FRAGMENT_CLASS, fragmentClass);
        }
        if (args != null) {
            // The arguments go in twice: once as a nested bundle under KEY_FRAGMENT_ARGS, and once
            // merged into the intent's own extras, so a reader finds each key either way.
            intent.putExtra(KEY_FRAGMENT_ARGS, args);
            intent.putExtras(args);
        }
        if (tag != null) {
            intent.putExtra(KEY_FRAGMENT_TAG, tag);
        }
        // Starting an activity from a context that is not an activity, such as the application or
        // a service, requires FLAG_ACTIVITY_NEW_TASK; without it startActivity fails.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static void showAdaptiveUI(Context context, Class activityClass) {
        showAdaptiveUI(context, activityClass, (String) null, null, null);
    }

    public static void showAdaptiveUI(Context context, Class activityClass, Bundle args) {
        showAdaptiveUI(context, activityClass, (String) null, args, null);
    }

    public static void showAdaptiveUI(Context context, Class activityClass, Class<? extends Fragment> fragmentClass, Bundle args) {
        // fragmentClass must not be null, because its name is read here.
        showAdaptiveUI(context, activityClass, fragmentClass.getName(), args, null);
    }

    public static void showAdaptiveUI(Context context, Class activityClass, String fragmentClass, Bundle args) {
        showAdaptiveUI(context, activityClass, fragmentClass, args, null);
    }

    public static void showAdaptiveUI(Context context, Class activityClass, String fragmentClass, Bundle args, String tag) {
        showAdaptiveUI(context, activityClass, fragmentClass, args, tag, true);
    }

    public static void showAdaptiveUI(Context context, Class activityClass, String fragmentClass, Bundle args, String tag,
                                      boolean animated) {
        // A null context or a null activity class makes the call a silent no-op rather than an
        // exception.
        if (context == null || activityClass == null) {
            return;
        }
        context.startActivity(makeAdaptiveIntent(context, activityClass, fragmentClass, args, tag));
    }

    public static void showAdaptiveUIForResult(Context context, Fragment caller, int requestCode, Class activityClass,
                                               String fragmentClass, Bundle args) {
        showAdaptiveUIForResult(context, caller, requestCode, activityClass, fragmentClass, args, null);
    }

    public static void showAdaptiveUIForResult(Context context, Fragment caller, int requestCode, Class activityClass,
                                               String fragmentClass, Bundle args, String tag) {
        if (context == null || activityClass == null) {
            return;
        }
        Intent intent = makeAdaptiveIntent(context, activityClass, fragmentClass, args, tag);
        // The result returns to whoever starts the activity. With a caller fragment it reaches
        // that fragment's onActivityResult, otherwise the context activity's. From a plain context
        // no result can come back, so the screen is only started.
        if (caller != null) {
            caller.startActivityForResult(intent, requestCode);
        } else if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Shorthand for an activity: the activity is both the context and the result receiver, with no
     * fragment and no tag.
     */
    public static void showAdaptiveUIForResult(Activity activity, int requestCode, Class activityClass,
                                               String fragmentClass, Bundle args) {
        showAdaptiveUIForResult(activity, null, requestCode, activityClass, fragmentClass, args, null);
    }

    /**
     * Closes the host screen; from a context that is not an activity, nothing happens.
     */
    public static void destroyAdaptiveUI(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * setResult has to come before finish, so that the result is delivered to the screen that
     * started this one.
     */
    public static void destroyAdaptiveUIForResult(Context context, int resultCode, Intent data) {
        if (context instanceof Activity) {
            ((Activity) context).setResult(resultCode, data);
            ((Activity) context).finish();
        }
    }

    public static void pushFragment(Context context, Fragment fragment, Bundle args, boolean addToBackStack) {
        pushFragment(context, fragment, args, addToBackStack, null);
    }

    public static void pushFragment(Context context, Fragment fragment, Bundle args, boolean addToBackStack, String tag) {
        // Only a FragmentActivity has the support fragment manager this needs; any other context,
        // or a null fragment, is ignored.
        if (!(context instanceof FragmentActivity) || fragment == null) {
            return;
        }
        if (args != null) {
            // Arguments must be set before the fragment is added. A null args keeps whatever
            // arguments the fragment already has.
            fragment.setArguments(args);
        }
        FragmentActivity activity = (FragmentActivity) context;
        // MXStackActivity keeps its fragments under its action bar, in android.R.id.primary.
        int container = activity.findViewById(android.R.id.primary) != null ? android.R.id.primary : android.R.id.content;
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // A screen pushed to come back from keeps the one below (hidden) with its presenter, which takes the pushed
        // screen's events (a binder's settings those of its info editor and category picker).
        Fragment below = activity.getSupportFragmentManager().findFragmentById(container);
        // For example, addToBackStack true with a fragment already shown hides that fragment and
        // adds the new one on top, so the lower one keeps its view and state. With nothing shown
        // yet, or when not stacking, replace removes the current fragment instead.
        if (addToBackStack && below != null) {
            ft.hide(below).add(container, fragment, tag);
        } else {
            ft.replace(container, fragment, tag);
        }
        if (addToBackStack) {
            // The tag doubles as the back-stack entry name. Popping that entry reverses the whole
            // transaction, which removes the pushed fragment and shows the hidden one again.
            ft.addToBackStack(tag);
        }
        // Allowing state loss lets a push run after onSaveInstanceState without throwing; the push
        // may then be lost if the activity is restored.
        ft.commitAllowingStateLoss();
    }

    public static void pushFragment(Context context, Class<? extends Fragment> fragmentClass, Bundle args,
                                    boolean addToBackStack) {
        pushFragment(context, fragmentClass, args, addToBackStack, null);
    }

    public static void pushFragment(Context context, Class<? extends Fragment> fragmentClass, Bundle args,
                                    boolean addToBackStack, String tag) {
        if (context != null) {
            // Fragment.instantiate builds the fragment by its class name through the class's
            // public no-argument constructor.
            pushFragment(context, Fragment.instantiate(context, fragmentClass.getName()), args, addToBackStack, tag);
        }
    }

    public static void popFragment(Context context) {
        if (context instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) context;
            // While fragments remain on the back stack, the top one is popped. Once none are left,
            // going back means leaving the screen, so the activity finishes.
            if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                activity.getSupportFragmentManager().popBackStack();
            } else {
                activity.finish();
            }
        }
    }

    public static void hideSoftKeyboard(Context context) {
        // Hiding needs the focused view's window token; with no focused view nothing happens.
        if (context instanceof Activity && ((Activity) context).getCurrentFocus() != null) {
            hideSoftKeyboard(context, ((Activity) context).getCurrentFocus());
        }
    }

    public static void hideSoftKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // A flags value of 0 hides the keyboard whether it was shown implicitly or explicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // The view is focused first because the input method only opens for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT is a request that the system may decline, for example while a hardware
            // keyboard is attached.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dip2px(Context context, float dip) {
        // Rounds to the nearest pixel. At density 2.75, 10 dp gives 27.5 + 0.5 = 28.0, so 28 px;
        // at density 1.5, 3 dp gives 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dip * getDensity(context) + 0.5f);
    }

    /**
     * The sizes follow the current orientation, so width and height swap when the device rotates.
     */
    public static ScreenSize getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new ScreenSize(dm.widthPixels, dm.heightPixels);
    }

    /**
     * True when some activity takes the intent.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which are the
        // ones that startActivity can reach with an implicit intent.
        return context != null && !context.getPackageManager()
                .queryIntentActivities(intent, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static void showShortToast(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(Context context, String message, boolean center) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // With center set, the toast appears in the middle of the screen with no offset; otherwise
        // it keeps the system's position.
        if (center) {
            toast.setGravity(android.view.Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    public static void showLongToast(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
    }

    public static void showToastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToastMessageCenter(Context context, String message) {
        showShortToast(context, message, true);
    }

    public static boolean isDownloadManagerEnabled(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // Users can switch off the system download provider, and then DownloadManager requests
            // go unserved. Both the system-disabled and the user-disabled states count as off.
            int state = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    && context.getSystemService(Context.DOWNLOAD_SERVICE) instanceof DownloadManager;
        } catch (IllegalArgumentException e) {
            // getApplicationEnabledSetting throws IllegalArgumentException when no package of that
            // name is installed, so in that case only the presence of the download service
            // decides.
            return context.getSystemService(Context.DOWNLOAD_SERVICE) instanceof DownloadManager;
        }
    }

    public static void openURL(Context context, URL url) {
        if (url != null) {
            // Opened with no MIME type, so the system picks a handler from the URI scheme, for
            // example a browser for http.
            startView(context, Uri.parse(url.toString()), null);
        }
    }

    public static void playVideo(Context context, String path) {
        playVideo(context, path, null);
    }

    /**
     * Plays the video at the path (a video's type); callers also pass its name, which the player does not need.
     */
    public static void playVideo(Context context, String path, String name) {
        startView(context, toUri(path), "video/*");
    }

    public static void playAudio(Context context, String path) {
        startView(context, toUri(path), "audio/*");
    }

    private static Uri toUri(String path) {
        return path != null && path.startsWith("/") ? Uri.fromFile(new File(path)) : Uri.parse(path);
    }

    /**
     * Sends ACTION_VIEW for the URI. When a type is given, it is set as well, so that apps
     * declaring that type are offered.
     */
    private static void startView(Context context, Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (mimeType != null) {
            // setData and setType each clear the other, so both are set in a single call.
            intent.setDataAndType(uri, mimeType);
        } else {
            intent.setData(uri);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, uri.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void destroyAdaptiveUI(Context context, int resultCode, Intent data) {
        // Same as destroyAdaptiveUIForResult: sets the result, then finishes the activity.
        destroyAdaptiveUIForResult(context, resultCode, data);
    }
}
