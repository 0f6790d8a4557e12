package com.belrazo.binder.ui.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Device and formatting helpers of the chat screens.
 */
public class AndroidUtils {

    /**
     * The DateUtils flag for the clock the user chose: 24-hour or 12-hour.
     */
    public static int getSystemHourFormat(Context context) {
        return DateFormat.is24HourFormat(context) ? DateUtils.FORMAT_24HOUR : DateUtils.FORMAT_12HOUR;
    }

    public static boolean isAndroidM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * @return true when the permission is not granted yet, so the caller asks for it
     */
    public static boolean checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return true when the microphone may be used; otherwise the permission is asked for and false returned
     */
    public static boolean requestAudioRecordPermission(Context context, Fragment fragment, int requestCode) {
        if (!checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)) {
            return true;
        }
        fragment.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, requestCode);
        return false;
    }

    public static String formatDueDate(Context context, long time) {
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    public static String formatFileModifiedTimeAddYear(Context context, long time) {
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_SHOW_TIME | getSystemHourFormat(context));
    }

    public static String formatRelativeTimeStampString(Context context, long time) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * An adapter over the strings whose resource ids are the values of the array, in its order.
     */
    public static ArrayAdapter<String> createArrayAdapter(Context context, final SparseIntArray ids) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            items.add(context.getString(ids.valueAt(i)));
        }
        // each entry's item id is its key in ids (the action the callers switch on), its text the key's string
        return new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items) {
            @Override
            public long getItemId(int position) {
                return ids.keyAt(position);
            }
        };
    }

    public static boolean checkNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) ApplicationDelegate.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isPhone(Context context) {
        return !isTablet(context);
    }

    public static int[] getWidthAndHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * Keeps the activity in its present orientation while lock is set, and frees it after.
     */
    public static void lockScreenRotation(boolean lock, Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        if (!lock) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static boolean isAudioRouteToEarpiece(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am != null && !am.isSpeakerphoneOn() && !am.isWiredHeadsetOn() && !am.isBluetoothA2dpOn();
    }

    /**
     * Whether the system phone is in a call (ringing or talking): the audio is in the call modes.
     */
    public static boolean isPhoneInUse(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am != null && (am.getMode() == AudioManager.MODE_IN_CALL || am.getMode() == AudioManager.MODE_RINGTONE);
    }

    public static boolean isVibrateOn(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am != null && am.getRingerMode() != AudioManager.RINGER_MODE_SILENT;
    }

    public static boolean isRingerOn(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am != null && am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    public static void hideSoftKeyboard(Context context, View view) {
        UIDevice.hideSoftKeyboard(context, view);
    }

    public static void showSoftKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * The popup of the call button: meet now and schedule a meet, whose taps go to the listener
     * (by the ids item_meet_now and item_schedule_meet).
     */
    public static PopupWindow getMeetPopupWindows(Context context, boolean withAudioCall, View.OnClickListener listener) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFFFFFFFF);
        TextView meetNow = new TextView(context);
        meetNow.setId(R.id.item_meet_now);
        meetNow.setText(R.string.Meet_Now);
        meetNow.setOnClickListener(listener);
        TextView schedule = new TextView(context);
        schedule.setId(R.id.item_schedule_meet);
        schedule.setText(R.string.Schedule_Meet);
        schedule.setOnClickListener(listener);
        content.addView(meetNow);
        content.addView(schedule);
        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(activity, 1.0f);
                }
            });
        }
        return popup;
    }

    public static void backgroundAlpha(Context context, float alpha) {
        if (context instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            lp.alpha = alpha;
            ((Activity) context).getWindow().setAttributes(lp);
        }
    }

    /**
     * Drops the backgrounds and children of a layout about to be refilled.
     */
    public static void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
            group.removeAllViews();
        }
    }

    /**
     * Whether this process is the app's push process (MXRemoteNotificationService's), not its main one.
     */
    public static boolean isRemoteService(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || am.getRunningAppProcesses() == null) {
            return false;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return info.processName != null && info.processName.endsWith(":remote");
            }
        }
        return false;
    }

    public static boolean isRemoteServiceRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (info.service.getClassName().endsWith("MXRemoteNotificationService")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isGif(String path) {
        return path != null && path.toLowerCase().endsWith(".gif");
    }

    /**
     * A recording's running time, "MM:SS", or "H:MM:SS" from the first hour.
     */
    public static String formatClipTime(long hours, long minutes, long seconds) {
        return Chronometer.formatElapsedTime(null, hours, minutes, seconds);
    }

    /** Shows the soft keyboard for the view (the box that takes the text). */
    public static void showSoftKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** A clip's length (ms), as formatClipTime(hours, minutes, seconds) shows it. */
    public static String formatClipTime(long millis) {
        long seconds = millis / 1000;
        return formatClipTime(seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** Writes the bitmap as a PNG file at the path (its folder made); false when it can't. */
    public static boolean saveBitmapToPng(android.graphics.Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        java.io.File file = new java.io.File(path);
        file.getParentFile().mkdirs();
        return ImageUtil.saveAsPNG(bitmap, file, 100);
    }

    /** The picture of a base64 text (as a signature is kept), or null. */
    public static android.graphics.Bitmap base64Decode(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        try {
            byte[] bytes = android.util.Base64.decode(base64, android.util.Base64.DEFAULT);
            return android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static boolean saveBitmapToPng(android.graphics.Bitmap bitmap, java.io.File file) {
        return file != null && saveBitmapToPng(bitmap, file.getPath());
    }

    /** Whether a screen shows a list and its detail side by side: on a tablet. */
    public static boolean isTwoPaneMode(Context context) {
        return isTablet(context);
    }
}
