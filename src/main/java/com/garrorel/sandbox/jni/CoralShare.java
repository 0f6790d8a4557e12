/*
 * Applies the current sharing mode to outgoing activity intents and to URLs loaded by the
 * sandboxed app. checkActivityBundle picks checks from mEnableShare and calls intentFilterAll. For
 * chooser intents, intentFilterAll first goes through matchActionChooser, then classifies the
 * target with skip and matchIntentAction. appFilter asks the package manager for receivers and
 * keeps the allowed ones in mMatchList. When a redirect is chosen, matchIntentAction leaves a
 * replacement in mIntent for checkActivityBundle to clone, so these static fields carry state
 * between steps of one check. Blocks are reported by posting message codes to ShareHandler;
 * setEnableShare and broadcastReceiverCallback change the mode and white list.
 */
package com.garrorel.sandbox.jni;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import com.garrorel.sandbox.config.SandboxConfig;
import com.garrorel.sandboxImpl.jni.NativeBridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class CoralShare {
	private static final String TAG = "CoralShare";
	/**
	 * DISABLE has the same value as POLICY_DENY, so a DISABLE returned by matchIntentAction is
	 * treated as a deny by its callers. DISABLE_BLUETOOTH is also passed as a policy value to
	 * intentFilterAll and appFilter.
	 */
	public static final int DISABLE = 0;
	public static final int ENABLE_SANDBOX = 1;
	public static final int ENABLE_GLOBAL = 2;
	public static final int DISABLE_BLUETOOTH = 3;

	/**
	 * Mode stays ENABLE_SANDBOX until setEnableShare runs.
	 */
	private static int mEnableShare = ENABLE_SANDBOX;
	/**
	 * Policy values passed into and returned from the filter chain; POLICY_MATCH means mIntent now
	 * holds the intent to launch instead.
	 */
	private static final int POLICY_DENY = 0; // 禁止匹配策略
	private static final int POLICY_ALLOW = 1; // 允许匹配策略
	private static final int POLICY_MATCH = 2; // 匹配成功即重定向
	private static String mPackageName = null;
	/**
	 * Packages named by a chooser's EXTRA_INITIAL_INTENTS, filled by matchActionChooser. When
	 * non-empty it narrows appFilter, which clears it, so it only affects one filter pass.
	 */
	private static List<String> mAllList = null;
	/**
	 * When non-null, this list replaces the "cs_app" metadata test in appFilter's allow policy.
	 */
	private static java.util.List<String> mShareWhiteList = null; // 过滤的第三方应用包名
	/**
	 * Replacement intent set by matchIntentAction; checkActivityBundle resets it before each
	 * check.
	 */
	private static Intent mIntent = null;
	/**
	 * Reused list of allowed receivers, rebuilt by every appFilter call and read by
	 * createChooserIntent.
	 */
	private static List<ComponentRef> mMatchList = null;
	private static ShareHandler handler = new ShareHandler(
			Looper.getMainLooper());

	static {
		// If the context is not ready at class load this stays null; intentFilterAll and both
		// setEnableShare overloads resolve it again later.
		try {
			mPackageName = NativeBridge.getInstance().getContext()
					.getPackageName();
		} catch (Exception e) {
			mPackageName = null;
		}
	}

	/**
	 * Resolves activities for a trimmed copy of intentIn and rebuilds mMatchList with the ones the
	 * policy allows. POLICY_DENY keeps none. POLICY_ALLOW keeps white-listed packages, or, with no
	 * white list, packages whose metadata has "cs_app"; a non-empty mAllList must also contain the
	 * package. DISABLE_BLUETOOTH drops bluetooth entries and packages outside a non-empty
	 * mAllList. If an exception stops the loop, the list may be only partly filled.
	 */
	private static List<ComponentRef> appFilter(Intent intentIn, int policy,
			boolean flag) {
		try {
			String packageNameIn = null;
			ComponentName componentIn = null;
			ActivityInfo activityInfo = null;

			// The copy carries only action, data, type and flags; extras and categories are not
			// copied, so resolution ignores them.
			Intent intentOut = new Intent(intentIn.getAction());
			intentOut.setDataAndType(intentIn.getData(), intentIn.getType());
			intentOut.addFlags(intentIn.getFlags());
			packageNameIn = intentIn.getPackage();
			componentIn = intentIn.getComponent();
			// For a direct intent (flag false) the explicit package and component are kept, so
			// only that target resolves. For a target unwrapped from a chooser they are dropped,
			// so every app that handles the action is considered.
			if (!flag) {
				if (packageNameIn != null) {
					intentOut.setPackage(intentIn.getPackage());
				}
				if (componentIn != null) {
					intentOut.setComponent(intentIn.getComponent());
				}
			}

			PackageManager packManager = null;
			List<ResolveInfo> resolves = null;
			if(mMatchList == null){
				mMatchList = new ArrayList<ComponentRef>();
			}
			else{
				mMatchList.clear();
			}
			packManager = NativeBridge.getInstance().getContext()
					.getPackageManager();
			resolves = packManager.queryIntentActivities(intentOut, 0);
			if (!resolves.isEmpty()) {
				for (ResolveInfo resolveInfo : resolves) {
					activityInfo = resolveInfo.activityInfo;
					if (policy == POLICY_DENY) {
						continue;
					}
					else if (policy == POLICY_ALLOW) {
						if (mShareWhiteList != null) {
							if (mShareWhiteList.contains(activityInfo.packageName)
									&& (mAllList == null || mAllList.size() <= 0 || mAllList
											.contains(activityInfo.packageName))) {
							} else {
								continue;
							}
						} else {
							ApplicationInfo applicationInfo = packManager
									.getApplicationInfo(activityInfo.packageName,
											PackageManager.GET_META_DATA);
							if (applicationInfo != null) {
								if (applicationInfo.metaData != null
										&& applicationInfo.metaData
												.getString("cs_app") != null) {
									if (mAllList != null && mAllList.size() > 0
											&& !mAllList.contains(activityInfo.packageName)) {
										continue;
									}
								} else {
									continue;
								}
							}
						}
					}
					else if (policy == DISABLE_BLUETOOTH){
						// The match is a case-sensitive substring test on package or class name:
						// "com.example.bluetooth" is dropped, but a name containing "Bluetooth" is
						// kept.
						if ((activityInfo.packageName.contains("bluetooth") || activityInfo.name
								.contains("bluetooth"))
								|| (mAllList != null
										&& mAllList.size() > 0 && !mAllList.contains(activityInfo.packageName))) {
							continue;
						}
					}
					Log.d(TAG, "appFilter packageName: " + activityInfo.packageName);
					ComponentRef matchComponent = new ComponentRef(activityInfo.packageName, activityInfo.name);
					mMatchList.add(matchComponent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Cleared after every run, even after an exception, so a chooser's list constrains only
		// the pass that follows matchActionChooser.
		if (mAllList != null) {
			mAllList.clear();
		}
		return mMatchList;
	}

	public static void broadcastReceiverCallback(Intent intent) {
		// The extra is either a single mode digit such as "1", or "mode|pkgA,pkgB": "1|a.b,c.d"
		// sets mode 1 with white list [a.b, c.d].
		String shareFile = intent.getStringExtra("shareFile");
		Log.d(TAG, "broadcastReceiverCallback: " + shareFile);
		try {
			// The one-argument overload also drops any existing white list.
			if (shareFile.length() == 1){
				setEnableShare(Integer.parseInt(shareFile));
			}
			else {
				String[] outArray = shareFile.split("\\|");
				setEnableShare(Integer.parseInt(outArray[0]), Arrays.asList(outArray[1].split(",")));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns null to block the launch, the same intent to let it through, or a clone of mIntent
	 * when the filter chose a redirect.
	 */
	public static Intent checkActivityBundle(Intent intent) {
		Intent In = null;
		if (intent == null) {
			return null;
		} else {
			Log.d(TAG, "checkActivityBundle: " + mEnableShare + "," + intent.toString());
			mIntent = null;
			// intentFilterAll returns POLICY_DENY both for an explicit deny and for a DISABLE
			// result from matchIntentAction, since the two are equal.
			if (mEnableShare == DISABLE) {
				if (intentFilterAll(intent, POLICY_DENY) == POLICY_DENY){
					return null;
				}
			} else if (mEnableShare == ENABLE_SANDBOX) {
				if (intentFilterAll(intent, POLICY_ALLOW) == POLICY_DENY){
					return null;
				}
			} else {
				if (!SandboxConfig.getBluetoothEnabled()){
					if (intentFilterAll(intent, DISABLE_BLUETOOTH) == POLICY_DENY){
						return null;
					}
				}
				if (!SandboxConfig.getCameraEnabled()){
					if (intentFilterForCamera(intent)){
						return null;
					}
				}
			}

			// mIntent is set only on a POLICY_MATCH result. It is cloned and then cleared so a
			// later call cannot pick up a stale redirect.
			if (mIntent != null){
				In = (Intent)mIntent.clone();
				mIntent = null;
			}
			else {
				In = intent;
			}
		}
		return In;
	}


	/**
	 * In ENABLE_GLOBAL mode every URL passes; otherwise a filterUrl hit posts 10004 and returns
	 * false.
	 */
	public static boolean checkUrl(String url) {
		boolean passed = true;
		Log.d(TAG, "checkUrl uri: " + url);
		if ((mEnableShare != ENABLE_GLOBAL && filterUrl(url))) {
			handler.sendEmptyMessage(10004);
			passed = false;
		}
		return passed;
	}

	/**
	 * Builds one explicit intent per mMatchList entry. Each copies action, data, type, extras and
	 * flags, and adds FLAG_ACTIVITY_NEW_TASK. With three matches, the first becomes the chooser
	 * target and the other two go into EXTRA_INITIAL_INTENTS. Returns null if an exception occurs.
	 */
	private static Intent createChooserIntent(Intent intentIn, CharSequence title) {
		Intent intentOut = null;
		Log.d(TAG, "createChooserIntent");
		try {
			if (mMatchList != null && mMatchList.size() > 0) {
				List<Intent> intentList = new ArrayList<Intent>();
				for (ComponentRef componentRef : mMatchList) {
					Intent tempIntent = new Intent(intentIn.getAction());
					tempIntent.setDataAndType(intentIn.getData(), intentIn.getType());
					if (intentIn.getExtras() != null)
						tempIntent.putExtras(intentIn.getExtras());
					tempIntent.addFlags(intentIn.getFlags());
					tempIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					tempIntent.setComponent(new ComponentName(componentRef.packageName, componentRef.className));
					intentList.add(tempIntent);
				}
				intentOut = Intent.createChooser(intentList.remove(0), title);
				intentOut.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						intentList.toArray(new Parcelable[] {}));
			} else {
				Log.d(TAG, "mMatchList: null");
				// With no matches the chooser wraps a blank intent.
				intentOut = Intent.createChooser(new Intent(), title);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return intentOut;
	}

	/**
	 * Substring test against a fixed host list. Some entries are exempt when the own package is a
	 * given one, or when the related app is installed with "cs_app" metadata.
	 */
	private static boolean filterUrl(String uri) {
		boolean result = false;
		try {
			// If mPackageName is null and evaluation reaches one of the package comparisons, the
			// exception is caught and the URL is not flagged.
			if (uri != null && ((uri.contains("accounts.google.com")
					|| (uri.contains("account.wps.cn") && !(mPackageName
							.equals("cn.wps.moffice_eng")))
					|| uri.contains("wps-dropbox-partner-api.wps.com")
					|| uri.contains("login.live.com")
					|| (uri.contains("app.yinxiang.com")
							&& !mPackageName.equals("com.evernote") && !isInstallSandboxApp("com.evernote"))
					|| uri.contains("isub.snssdk.com") || uri.contains(".weibo.com")
					|| uri.contains(".weibo.cn")
					|| uri.contains("passport.sina.cn/signup/signup")
					|| uri.contains("sns.qzone.qq.com")
					|| uri.contains("graph.qq.com") || uri.contains(".t.qq.com")
					|| uri.contains("openapi.baidu.com")
					|| uri.contains("api.bshare.cn/share")
					|| (uri.contains("wappass.baidu.com") && !mPackageName
							.equals("com.baidu.netdisk")) || uri
						.contains("m.facebook.com")))) {
				result = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static int getEnableShare(boolean flag) {
		// A true flag also posts 10004 before the mode is returned.
		if (flag)
			handler.sendEmptyMessage(10004);
		return mEnableShare;
	}

	public static List<String> getShareWhiteList() {
		// Returns the field itself, so changes a caller makes to the list change the filter; null
		// means no white list.
		return mShareWhiteList;
	}

	/**
	 * Returns only POLICY_MATCH or POLICY_DENY from matchIntentAction. Every other outcome,
	 * including an exception, becomes POLICY_ALLOW.
	 */
	private static int intentFilterAll(Intent intent, int policy) {
		try {
			String str = intent.toString();
			if (mPackageName == null || mPackageName.equals(""))
				mPackageName = NativeBridge.getInstance().getContext()
						.getPackageName();

			// Chooser intents are recognised from toString() and are handled through their wrapped
			// target instead.
			if (str.contains("android.intent.action")
					&& str.contains("CHOOSER"))
				return matchActionChooser(intent, policy);

			policy = matchIntentAction(intent, policy, false);
			if (policy == POLICY_MATCH || policy == POLICY_DENY) {
				return policy;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return POLICY_ALLOW;
	}

	/**
	 * Returns true and posts 10005 when the action, or the action of a chooser's EXTRA_INTENT,
	 * ends with ACTION_IMAGE_CAPTURE.
	 */
	private static boolean intentFilterForCamera(Intent intent) {
		try {
			String action = intent.getAction();
			if (action != null) {
				if (action.endsWith(MediaStore.ACTION_IMAGE_CAPTURE)) {
					handler.sendEmptyMessage(10005);
					return true;
				}
				else if(action.contains("android.intent.action") && action.contains("CHOOSER")) {
					Bundle extras = intent.getExtras();
					if (extras != null){
						Intent in = (Intent) extras.get(Intent.EXTRA_INTENT);
						if (in != null){
							action = in.getAction();
							if(action != null && action.endsWith(MediaStore.ACTION_IMAGE_CAPTURE)){
								handler.sendEmptyMessage(10005);
								return true;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private static boolean isInstallSandboxApp(String packageName) {
		try {
			ApplicationInfo localApplicationInfo = NativeBridge.getInstance()
					.getContext().getPackageManager()
					.getApplicationInfo(packageName, 128);
			if (localApplicationInfo != null
					&& localApplicationInfo.metaData != null
					&& localApplicationInfo.metaData.getString("cs_app") != null) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Records the packages of a chooser's initial intents in mAllList, then filters EXTRA_INTENT
	 * with flag true so that its explicit target is dropped. A chooser without extras or without a
	 * target is allowed.
	 */
	private static int matchActionChooser(Intent intent, int policy) {
		Bundle extras = intent.getExtras();
		if (extras == null) {
			return POLICY_ALLOW;
		} else {
			Parcelable[] parcelables = intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
			if (parcelables != null) {
				if(mAllList == null){
					mAllList = new ArrayList<String>();
				}
				else{
					mAllList.clear();
				}
				PackageManager pm = NativeBridge.getInstance().getContext().getPackageManager();
				for (int index = 0; index < parcelables.length; index++) {
					if (parcelables[index] instanceof Intent){
						// An initial intent with no component gives a null here. The inner catch
						// then skips that entry only.
						ComponentName componentName = ((Intent) parcelables[index]).getComponent();
						try {
							ApplicationInfo info = pm
									.getApplicationInfo(componentName.getPackageName(),
											PackageManager.GET_META_DATA);
							// A package is recorded only if the lookup succeeds, so uninstalled
							// packages are left out of mAllList.
							if (info != null) {
								mAllList.add(componentName.getPackageName());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				Log.d(TAG, "Intent.EXTRA_INITIAL_INTENTS null");
			}

			Intent intent2 = (Intent) extras.get(Intent.EXTRA_INTENT);
			if (intent2 != null) {
				Log.d(TAG, "extra_in: " + intent2.toString());
				return matchIntentAction(intent2, policy, true);
			} 
			else {
				Log.d(TAG, "Intent.EXTRA_INTENT null");
				return POLICY_ALLOW;
			}
		}
	}

	/**
	 * Decides one intent: POLICY_ALLOW lets it pass, POLICY_MATCH means mIntent holds a redirect,
	 * and DISABLE or POLICY_DENY blocks it, posting 10004 or 10005 first.
	 */
	private static int matchIntentAction(Intent intent, int policy, boolean flag) {
		try {
			String packageNameIn = null;
			String className = null;
			String csApp = null;
			ComponentName componentIn = null;
			PackageManager packManager = null;
			ApplicationInfo applicationInfo = null;

			// skip lets through intents outside the filtered namespaces and intents aimed at the
			// own package.
			if (skip(intent) == POLICY_ALLOW)
				return POLICY_ALLOW;

			String action = intent.getAction();
			// Only call, dial, view, image capture and any action containing ACTION_SEND (so
			// SEND_MULTIPLE too) are checked further. Other non-null actions pass, and a null
			// action falls through to the package checks.
			if (action != null && (action.equals(Intent.ACTION_CALL) || action.equals(Intent.ACTION_DIAL) || action.contains(Intent.ACTION_SEND) || action.equals(Intent.ACTION_VIEW)
					|| action.equals(MediaStore.ACTION_IMAGE_CAPTURE))) {
				if (policy == POLICY_DENY) {
					handler.sendEmptyMessage(10004);
					return policy;
				}
			}
			else if (action != null) {
				return POLICY_ALLOW;
			}

			if (policy == POLICY_ALLOW || policy == DISABLE_BLUETOOTH) {
				
				// The component's class name is read only when the package comes from the
				// component, not when the intent sets a package.
				packageNameIn = intent.getPackage();
				if (packageNameIn == null) {
					componentIn = intent.getComponent();
					if (componentIn != null) {
						packageNameIn = componentIn.getPackageName();
						className = componentIn.getClassName();
					}
				}
				
				if(packageNameIn != null){
					packManager = NativeBridge.getInstance().getContext().getPackageManager();
					applicationInfo = packManager.getApplicationInfo(packageNameIn, PackageManager.GET_META_DATA);
					if (applicationInfo != null && applicationInfo.metaData != null) {
						csApp = applicationInfo.metaData.getString("cs_app");
					}
				}
				
				if (intent.getAction() != null) {
					if ((intent.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE) && !SandboxConfig.getCameraEnabled())) {
						handler.sendEmptyMessage(10005);
						return DISABLE;
					} else if (intent.getData() != null
							&& intent.getData().toString().contains("http://openmobile.qq.com")) {
						handler.sendEmptyMessage(10004);
						return DISABLE;
					}
					else {
						// appFilter rebuilds mMatchList. One match becomes an explicit intent that
						// keeps extras and categories; several matches become a chooser; none
						// blocks.
						appFilter(intent, policy, flag);
						if(mMatchList != null && mMatchList.size() > 0){
							if(mMatchList.size() == 1){
								mIntent = new Intent(intent.getAction());
								mIntent.setDataAndType(intent.getData(),intent.getType());
								ComponentRef componentRef = mMatchList.get(0);
								mIntent.setComponent(new ComponentName(componentRef.packageName, componentRef.className));
								if (intent.getExtras() != null){
									mIntent.putExtras(intent.getExtras());
								}
								Set<String> categorys = intent.getCategories();
								if(categorys != null){
									for(String category : categorys){
										mIntent.addCategory(category) ;
									}
								}
								mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								return POLICY_MATCH;
							}
							else{
								mIntent = createChooserIntent(intent, "沙箱应用列表");
								return POLICY_MATCH;
							}
						}
						else{
							handler.sendEmptyMessage(10004);
							return DISABLE;
						}
					}
				} else if (packageNameIn != null) {
					if (csApp == null) {
						handler.sendEmptyMessage(10004);
						return DISABLE;
					} else if (className != null && (className.contains("com.tencent.connect.common.AssistActivity") || className.contains("com.mob.tools.MobUIShell"))) {
						handler.sendEmptyMessage(10004);
						return DISABLE;
					}
				}
			}
		} catch (Exception e) {
			// Any exception blocks, for example the NameNotFoundException that getApplicationInfo
			// throws for a package that is not installed.
			e.printStackTrace();
			handler.sendEmptyMessage(10004);
			return DISABLE;
		}
		return POLICY_ALLOW;
	}

	public static void setEnableShare(int enable) {
		Log.d(TAG, "setEnableShare: " + enable);
		// Setting a mode with this overload always drops the white list.
		mEnableShare = enable;
		mShareWhiteList = null;
		if (mPackageName == null)
			mPackageName = NativeBridge.getInstance().getContext().getPackageName();
	}

	public static void setEnableShare(int enable, java.util.List<String> whiteList) {
		Log.d(TAG, "setEnableShare with whitelist: " + enable);
		if (mPackageName == null)
			mPackageName = NativeBridge.getInstance().getContext().getPackageName();
		mEnableShare = enable;
		// The entries are copied into a list owned here, so later changes to the caller's list
		// have no effect; null removes the white list.
		if (whiteList != null) {
			Log.d(TAG, "setEnableShare whitelist: " + whiteList.toString());
			if (mShareWhiteList == null) {
				mShareWhiteList = new ArrayList<String>();
			} else{
				mShareWhiteList.clear();
			}
			mShareWhiteList.addAll(whiteList);
		} else {
			mShareWhiteList = null;
		}
	}

	/**
	 * Returns POLICY_ALLOW to bypass all filtering, and POLICY_MATCH to mean the intent should
	 * still be checked.
	 */
	private static int skip(Intent intent) {
		try {
			String str = intent.toString();
			if (intent.getAction() != null) {
				// The test covers the whole toString(), so any of these strings anywhere in the
				// intent keeps it in scope.
				if (!str.contains("android.intent")
						&& !str.contains("android.media")
						&& !str.contains("com.android.camera.action")) {
					return POLICY_ALLOW;
				}

				// MAIN intents pass when they target the home category or the own package.
				if (intent.getAction().equals(Intent.ACTION_MAIN)) {
					if (intent.getCategories() != null
							&& intent.getCategories().contains(
									Intent.CATEGORY_HOME)) {
						return POLICY_ALLOW;
					} else if (intent.getPackage() != null
							&& intent.getPackage().equals(mPackageName)) {
						return POLICY_ALLOW;
					} else if (intent.getComponent() != null
							&& intent.getComponent().getPackageName()
									.equals(mPackageName)) {
						return POLICY_ALLOW;
					}
				}
				// A VIEW with the package-archive MIME type, and any DELETE, bypass filtering.
				if (intent.getAction().equals(Intent.ACTION_VIEW)) {
					String type = intent.getType();
					if (type != null) {
						if (type.equals("application/vnd.android.package-archive")) {
							return POLICY_ALLOW;
						}

					}
				} else if (intent.getAction().equals(Intent.ACTION_DELETE)) {
					return POLICY_ALLOW;
				}
			}

			// Explicit intents to the own package, or to a systemui component, bypass filtering
			// unless the intent text mentions MobUIShell.
			if ((mPackageName != null && intent.getPackage() != null && mPackageName
					.equals(intent.getPackage()))
					&& !str.contains("com.mob.tools.MobUIShell")) {
				return POLICY_ALLOW;
			} else if ((intent.getComponent() != null && mPackageName != null
					&& intent.getComponent().getPackageName() != null && (mPackageName
						.equals(intent.getComponent().getPackageName()) || intent
						.getComponent().getPackageName()
						.equals("com.android.systemui")))
					&& !str.contains("com.mob.tools.MobUIShell")) {
				return POLICY_ALLOW;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return POLICY_MATCH;
	}
	
	/**
	 * Package and class pair kept in mMatchList, used to build explicit components.
	 */
	static class ComponentRef{
	    public String packageName;
	    public String className;
	    
	    public ComponentRef(String packageName, String className){
	    	this.packageName = packageName;
	    	this.className = className;
	    }
	}
	
}
