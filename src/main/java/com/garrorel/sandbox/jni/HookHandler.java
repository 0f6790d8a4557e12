/*
 * Serves as the InvocationHandler for java.lang.reflect.Proxy objects that forward each call to
 * mBase, choosing the interception by method name. startActivity intents first pass through
 * CoralPackageManager.fixedInstallApk. Web view creation and URL loads go through NativeBridge and
 * CoralShare.checkUrl. Bluetooth service lookups and launcher queries are altered. Clipboard calls
 * go to native storage unless SandboxConfig.getShareCut() returns ENABLE_GLOBAL.
 * queryLocalInterface returns a nested proxy built from the stub and iinterface pair set by the
 * service-name constructor, so the interface object handed out by the binder is intercepted too.
 */
package com.garrorel.sandbox.jni;

import android.content.ClipData;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.sec.clipboard.data.ClipboardData;

import com.garrorel.sandbox.config.SandboxConfig;
import com.garrorel.sandboxImpl.sdk.AppSdkImpl;
import com.garrorel.sandboxImpl.jni.NativeBridge;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class HookHandler implements InvocationHandler {

	private static final String TAG = "HookHandler";
	private Object mBase = null;
	private Class<?> stub;
	private Class<?> iinterface;

	/**
	 * Builds the interface object through the static Stub.asInterface(IBinder). Any reflection
	 * failure becomes a RuntimeException, and stub and iinterface stay null here.
	 */
	public HookHandler(IBinder obj, Class<?> stub) {
		try {
			Method asInterface = stub.getDeclaredMethod("asInterface",
					IBinder.class);
			mBase = asInterface.invoke(null, obj);
		} catch (Exception e) {
			throw new RuntimeException("hooked failed!");
		}
	}

	public HookHandler(Object base) {
		mBase = base;
	}

	/**
	 * Only the four listed service names set stub and iinterface; any other name, or a class that
	 * fails to load, leaves them null.
	 */
	public HookHandler(Object base, String serviceName) {
		mBase = base;
		if (serviceName != null) {
			try {
				if (serviceName.equals("phone") || serviceName.equals("telephony_subscription_service")) {
					stub = Class.forName("com.android.internal.telephony.ITelephony$Stub");
					iinterface = Class.forName("com.android.internal.telephony.ITelephony");
				} else if (serviceName.equals("clipboard")) {
					stub = Class.forName("android.content.IClipboard$Stub");
					iinterface = Class.forName("android.content.IClipboard");
				} else if (serviceName.equals("clipboardEx")) {
					stub = Class.forName("android.sec.clipboard.IClipboardService$Stub");
					iinterface = Class.forName("android.sec.clipboard.IClipboardService");
				} else if (serviceName.equals("notification")) {
					stub = Class.forName("android.app.INotificationManager$Stub");
					iinterface = Class.forName("android.app.INotificationManager");
				}
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws IllegalAccessException, InvocationTargetException {

		Object result = null;
		try {
			// Most names are matched with contains, so startActivityAsUser also lands here.
			// Clipboard names are matched with equals.
			if (method.getName().contains("startActivity")) {
				Intent intent = null;
				try {
					// Only the first Intent argument is replaced. A null from fixedInstallApk
					// cancels the call and returns 0 without reaching mBase, while an exception in
					// the loop is logged and the call proceeds.
					for (int i = 0; i < args.length; i++) {
						if (args[i] != null && (args[i] instanceof Intent)) {
							intent = CoralPackageManager
									.fixedInstallApk((Intent) args[i]);
							if (intent != null) {
								args[i] = intent;
								break;
							} else {
								return 0;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				result = method.invoke(mBase, args);
			} else if (method.getName().contains("createWebView")) {
				result = method.invoke(mBase, args);
				// A non-null native wrapper replaces the created web view.
				Object webview = NativeBridge.JniHookWebView(result);
				if (webview == null) {
					return result;
				}
				return webview;
			} else if (method.getName().contains("loadUrl")
					|| method.getName().contains("loadDataWithBaseURL")
					|| method.getName().contains("loadData")
					|| method.getName().contains("postUrl")) {
				// A rejected URL returns null without calling the real method; args[0] must be the
				// URL string.
				return CoralShare.checkUrl((String) args[0]) == false ? result
						: method.invoke(mBase, args);
			} else if (method.getName().contains("getService")) {
				// With bluetooth disabled, a "bluetooth_manager" lookup returns null.
				if (!SandboxConfig.getBluetoothEnabled()
						&& args[0] != null
						&& args[0].equals("bluetooth_manager"))
					return null;
				else {
					return method.invoke(mBase, args);
				}
			} else if (method.getName().contains("queryIntentActivities")) {
				// Rewrites the caller's Intent in place. With custom key "abc", LAUNCHER becomes
				// "android.intent.category.abc_LAUNCHER".
				if (args != null
						&& args[0].toString().contains(
								"android.intent.category.LAUNCHER")) {
					String resultStr = "android.intent.category"
							+ "."
							+ AppSdkImpl.getCustomKey() + "_LAUNCHER";
					((Intent) args[0])
							.removeCategory("android.intent.category.LAUNCHER");
					((Intent) args[0]).addCategory(resultStr);
				}
				return method.invoke(mBase, args);
			} else if (method.getName().contains("queryLocalInterface")) {
				// The new proxy wraps mBase as an IBinder and uses the asInterface constructor, so
				// its calls pass through this handler too.
				return Proxy
						.newProxyInstance(
								proxy.getClass().getClassLoader(),
								new Class<?>[] { IBinder.class,
										IInterface.class, iinterface },
								new HookHandler((IBinder) mBase, stub));
			} else if (method.getName().equals("setPrimaryClip")) {
				// Outside ENABLE_GLOBAL, each clipboard branch below bypasses the system service
				// and uses NativeBridge storage.
				if (SandboxConfig.getShareCut() == CoralShare.ENABLE_GLOBAL){
					return method.invoke(mBase, args);
				}
				else{
					return NativeBridge.JniSetPrimaryClip((ClipData)args[0]);
				}
			} else if (method.getName().equals("hasPrimaryClip")) {
				if (SandboxConfig.getShareCut() == CoralShare.ENABLE_GLOBAL) {
					return method.invoke(mBase, args);
				}
				else{
					return NativeBridge.JniHasPrimaryClip();
				}
			} else if (method.getName().equals("getPrimaryClip")) {
				if (SandboxConfig.getShareCut() == CoralShare.ENABLE_GLOBAL){
					return method.invoke(mBase, args);
				}
				else{
					return NativeBridge.JniGetPrimaryClip();
				}
			} else if (method.getName().equals("SetClipboardData")) {
				if (SandboxConfig.getShareCut() == CoralShare.ENABLE_GLOBAL){
					return method.invoke(mBase, args);
				}
				else{
					// The clip data is taken from the second argument of this call.
					return NativeBridge.JniSetClipboardData((ClipboardData)args[1]);
				}
			} else if (method.getName().equals("getDataSize")) {
				if (SandboxConfig.getShareCut() == CoralShare.ENABLE_GLOBAL){
					return method.invoke(mBase, args);
				}
				else{
					return NativeBridge.JniGetDataSize();
				}
			} else if (method.getName().equals("GetClipboardData")) {
				if (SandboxConfig.getShareCut() == CoralShare.ENABLE_GLOBAL){
					return method.invoke(mBase, args);
				}
				else{
					return NativeBridge.JniGetClipboardData((Integer)args[0]);
				}
			} else if (method.getName().equals("ShowUIClipboardData")) {
				if (SandboxConfig.getShareCut() == CoralShare.ENABLE_GLOBAL){
					return method.invoke(mBase, args);
				}
				else{
					// Outside ENABLE_GLOBAL, the clipboard UI call returns null without calling
					// the service.
					return null;
				}
			} else {
				return method.invoke(mBase, args);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Exceptions are logged, then rethrown as they are when they are of a declared or
			// unchecked type; any other exception is wrapped in a RuntimeException.
			if (e instanceof InvocationTargetException) {
				throw (InvocationTargetException) e;
			}
			if (e instanceof IllegalAccessException) {
				throw (IllegalAccessException) e;
			}
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			throw new RuntimeException(e);
		}

		// Only the startActivity branch reaches this return.
		return result;
	}

}
