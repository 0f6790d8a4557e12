package com.garrorel.sandbox.jni;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.garrorel.sandboxImpl.jni.H;

import java.io.File;

/**
 * Looks at the intents the sandboxed app starts (HookHandler): an APK to install that lies in the
 * sandbox's encrypted store is decrypted to a plain copy beside the store, which the installer is
 * handed instead; one that can't be decrypted is not started.
 */
public class CoralPackageManager {
	private static final String TAG = "CoralPackageManager";
	private static final String APK_TYPE = "application/vnd.android.package-archive";

	/** The intent to start in its place, or null to start nothing. */
	public static Intent fixedInstallApk(Intent intent) {
		Uri data = intent.getData();
		if (data == null || !"file".equals(data.getScheme()) || !APK_TYPE.equals(intent.getType())) {
			return intent;
		}
		String source = data.getPath();
		String store = H.getCoralFS();
		if (source == null || store == null || !source.startsWith(store)) {
			return intent;
		}
		File target = new File(new File(store).getParentFile(), "install_" + new File(source).getName());
		if (H.JniDecrypt(source, target.getAbsolutePath()) < 0) {
			Log.e(TAG, "fixedInstallApk(), can't decrypt " + source);
			return null;
		}
		intent.setDataAndType(Uri.fromFile(target), APK_TYPE);
		return intent;
	}
}
