/*
 * Opens a media file for playback, first through an in-app player action and otherwise through a
 * chooser of outside apps. playMedia builds the intent and, on Android N and later, rewrites file
 * URIs into FileProvider content URIs. If the in-app action does not resolve, startChooser lists
 * the apps that can handle a plain view intent, leaves out the app's own packages and offers the
 * rest. Each entry point returns whether an activity was started.
 */
package com.belrazo.binder.model.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CoreDeviceUtil {

    private CoreDeviceUtil() {

    }

    public static boolean playVideo(Context context, String filePath, String fileName) {
        return playMedia(context, filePath, "video/*");
    }

    public static boolean playVideo(Context context, String filePath) {
        return playVideo(context, filePath, null);
    }

    public static boolean playAudio(Context context, String filePath) {
        return playMedia(context, filePath, "audio/*");
    }

    /**
     * Returns true once an activity has been started, and false when no outside app can handle the
     * fallback view intent.
     */
    private static boolean playMedia(Context context, String filePath, String mimeType) {
        Intent playerIntent = new Intent("com.belrazo.binder.player.action.VIEW");
        playerIntent.setPackage(context.getPackageName());

        Uri uri = Uri.parse(filePath);

        if (uri.getScheme().startsWith("file")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android N a file URI given to another app is rejected, so the path is
                // wrapped by the FileProvider registered under the package name plus
                // .fileprovider, and grants are added so the receiver can open it.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
                        new File(Uri.parse(filePath).getPath()));
                playerIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);//only for nougat and +
            }
        }


        playerIntent.setDataAndType(uri, mimeType);
        // NEW_TASK lets startActivity run from a context that is not an Activity.
        playerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        playerIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The in-app player action is tried first; only if nothing resolves it does a plain
        // ACTION_VIEW intent go to the chooser.
        if (hasActivity(context, playerIntent)) {
            context.startActivity(playerIntent);
            return true;
        } else {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            if ("video/*".equals(mimeType) && uri.getPath().toLowerCase().endsWith(".mov")) {
                viewIntent.setDataAndType(uri, "video/quicktime");// For mov;
            } else {
                viewIntent.setDataAndType(uri, mimeType);
            }
            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return startChooser(context, viewIntent);
        }
    }

    /**
     * True when at least one activity in the default category resolves the intent.
     */
    private static boolean hasActivity(Context context, Intent intent) {
        @SuppressWarnings("deprecation")
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    private static boolean startChooser(Context context, Intent originalIntent) {
        if (originalIntent == null) {
            return false;
        }
        // Offer every matching app except the com.belrazo ones
        List<Intent> targetedShareIntents = new ArrayList<>();
        @SuppressWarnings("deprecation")
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(originalIntent, 0);

        if (resInfo == null || resInfo.isEmpty()) {
            return false;
        }

        // Each kept target is a clone of the original intent pinned to one package; entries with
        // an empty package name are skipped.
        for (ResolveInfo info : resInfo) {
            Intent i = (Intent) originalIntent.clone();

            if (TextUtils.isEmpty(info.activityInfo.packageName)) {
                continue;
            }

            if (info.activityInfo.packageName.contains("com.belrazo")) {
                continue;
            }

            i.setPackage(info.activityInfo.packageName);
            targetedShareIntents.add(i);
        }
        if (targetedShareIntents.isEmpty()) {
            return false;
        }
        // The first target becomes the chooser's main intent and the rest go in
        // EXTRA_INITIAL_INTENTS, so each kept app is listed once. For example, three targets give
        // one main intent and two extras.
        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), null);
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
        context.startActivity(chooserIntent);
        return true;
    }
}
