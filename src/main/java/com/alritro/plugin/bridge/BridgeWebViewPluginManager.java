/*
 * Keeps one process-wide registry of bridge web-view plugins, loaded from APK files through
 * JNPluginManager and keyed by app key. Construction first installs the plugins named in the
 * bundled assets pom from the local plugin folder. If that pass does not fully succeed, a
 * background task downloads the server pom and each APK, installs them, marks the manager synced
 * and notifies the listener. isSync, mListener and the plugin map are the state these paths share.
 */
package com.alritro.plugin.bridge;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.alritro.meap.core.common.AsyncTask;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.common.utils.SharedUtil;
import com.alritro.meap.core.exception.NSMeap3DESException;
import com.alritro.meap.core.exception.NSMeapHttpRequsetNullException;
import com.alritro.meap.core.exception.NSMeapRSAException;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.plugin.bridge.bean.BridgePluginBean;
import com.alritro.plugin.bridge.response.ResPom;
import com.alritro.plugin.net.PluginListRequest;
import com.alritro.plugin.utils.FileUtil;
import com.alritro.plugin.utils.GsonUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.dalbezo.jnpluginlibrary.JNPluginManager;
import net.dalbezo.jnpluginlibrary.JNPluginMode;

public class BridgeWebViewPluginManager {

    /**
     * Told that plugins count as synced, either at registration time or when the background
     * download finishes.
     */
    public interface BridgePluginSyncListener {
        public void onSync();
    }

    public interface BridgePluginMainListPomDowloadListener {
        public void onSuccess(List<BridgePluginBean> list);

        public void onFail(String msg);
    }

    /**
     * 初始化加载后监听器
     */
    public BridgePluginSyncListener mListener;

    /**
     * 设置监听器
     */
    public void setBridgePluginLinstener(BridgePluginSyncListener Listener) {
        // Replaces any earlier listener; when already synced, onSync is called on it at once, so
        // the listener must be non-null then, and a late registration still hears about the sync.
        this.mListener = Listener;
        if (isSync())
            mListener.onSync();
    }


    /**
     * 插件集合
     */
    private HashMap<String, JNPluginMode> mBridgeMapPlugin = new HashMap<String, JNPluginMode>();


    /**
     * Returns the map itself, not a copy, keyed by app key or "default".
     */
    public HashMap<String, JNPluginMode> getBridgeMapPlugin() {
        return mBridgeMapPlugin;
    }

    private static BridgeWebViewPluginManager mManager;

    /**
     * Once an instance exists it is returned and the new activity and view are ignored; only the
     * first call builds the manager, which also runs init.
     */
    public static BridgeWebViewPluginManager getIntance(Activity context, View vwb) {
        if (mManager != null) return mManager;
        synchronized (BridgeWebViewPluginManager.class) {
            mManager = new BridgeWebViewPluginManager(context, vwb);
        }
        return mManager;
    }

    /**
     * Preferences file name; the key below is the literal string vesion, holding the last pom
     * version read.
     */
    private static final String POM_FILE = "POM";
    private String vesion = "vesion";
    private boolean isSync = false;
    private Context context;


    private HashMap<Integer, JNPluginMode> responseFunction = new HashMap<Integer, JNPluginMode>();

    private BridgeWebViewPluginDowload dowload;

    private BridgeWebViewPluginManager(Activity context, View vwb) {
        // This first activity stays the context for later downloads and list requests, even after
        // requestSync passes another one.
        this.context = context;
        dowload = new BridgeWebViewPluginDowload();
        init(context, vwb);
    }

    private void init(final Activity context, final View vwb) {
        isSync = false;
        if (!isSync) {
            try {
                // The bundled pom says which APK names to look for locally; an exception while
                // reading, parsing or installing leaves isSync false and so starts the download.
                String json = FileUtil.inputStream2String(context.getAssets().open("bridge_pom.json"));

                ResPom poms = GsonUtil.create().fromJson(json, ResPom.class);
                NSMeapLogger.d("---json---" + json);
                if (poms != null) {
                    // The stored version is read only for the log line, then overwritten with this
                    // pom's version before any install is tried.
                    String newval = SharedUtil.getString(context, POM_FILE, vesion);
                    NSMeapLogger.d("---文件根目录在---" + compare(newval));
                    SharedUtil.putString(context, POM_FILE, vesion, poms.getVersion());
                    // Starts true so a pom with a null list counts as synced; one failed install
                    // fails the whole pass, e.g. two of three installed leaves isSync false.
                    boolean installed = true;
                    if (poms.getPom() != null) {
                        for (BridgePluginBean bridgePluginBean : poms.getPom()) {
                            File file = dowload.getLocalPlugin(context, bridgePluginBean.getApk());
                            NSMeapLogger.d("---文件根目录在---" + file.getAbsoluteFile() + "----" + file.exists());
                            if (!install(file, vwb, context)) installed = false;
                        }
                    }
                    isSync = installed;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!isSync) {
            new AsyncTask() {
                @Override
                protected void onPostExecute( Object o) {
                    super.onPostExecute(o);
                    // Installs each downloaded file, printing errors, then sets isSync true
                    // whatever the results and notifies a registered listener.
                    for (File file : (List<File>) o) {
                        try {
                            install(file, vwb, context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    isSync = true;
                    if (isSync && mListener != null) mListener.onSync();
                }

                @Override
                protected Object doInBackground(Object[] params) {
                    // Holds only APKs whose download did not throw; an IOException fetching or
                    // reading the pom returns an empty list, which still ends with isSync true.
                    List<File> files = new ArrayList<File>();
                    try {
                        File f = dowload.getMainPluginPomJson(context);
                        String json = FileUtil.readFile(f.getAbsoluteFile());
                        NSMeapLogger.e("dalbezo---" + json);
                        ResPom poms = GsonUtil.create().fromJson(json, ResPom.class);
                        if (poms != null) {
                            String newval = SharedUtil.getString(context, POM_FILE, vesion);
                            NSMeapLogger.e("---文件根目录在---" + compare(newval));
                            SharedUtil.putString(context, POM_FILE, vesion, poms.getVersion());
                            if (poms.getPom() != null) {
                                for (BridgePluginBean bridgePluginBean : poms.getPom()) {
                                    try {
                                        // Saved in the plugin folder under its last path segment,
                                        // where the local pass looks next time.
                                        File file = dowload.getNetPlugin(context, bridgePluginBean.getApk());
                                        NSMeapLogger.e("---文件根目录在---" + file.getAbsoluteFile() + "----" + file.exists());
                                        files.add(file);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return files;
                }
            }.execute("");
        }
    }

    /**
     * 安装插件
     *
     * @return 是否安装成功
     */
    public boolean install(File file, View vwb, Activity activity) {
        // A reflective failure is printed and leaves pluginMode null, so the method returns false
        // instead of throwing.
        JNPluginMode pluginMode = null;
        try {
            pluginMode = JNPluginManager.initLoadApkWebView(activity, file, vwb);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        boolean flag = false;
        if (pluginMode != null) {
            // A null app key maps to "default"; a later plugin with the same key replaces the
            // earlier one.
            mBridgeMapPlugin.put(pluginMode.getAppKey() == null ? "default" : pluginMode
                    .getAppKey(), pluginMode);
            flag = true;
        }
        return flag;
    }

    public boolean isInstall(String key) {
        return mBridgeMapPlugin.containsKey(key);
    }

    public void getListPlugin(final Handler handler, final String ssoticket) throws IOException, CertificateException, NoSuchAlgorithmException, UnrecoverableKeyException, NSMeap3DESException, NSMeapRSAException, NSMeapHttpRequsetNullException, KeyStoreException, KeyManagementException {
        // Passes the stored context and the fixed values null, 0 and 10 through to
        // PluginListRequest.
        PluginListRequest.getRequest(context, handler, null, 0, 10, ssoticket);
    }

    public File dowloadResusec(String pluginID) throws IOException {
        // Only when the file is absent from the default download folder does it download,
        // returning whatever file getNetPlugin produces.
        File file = new File(FilePathUtil.getDefaultDownLoadPath(context) + "/" + pluginID);
        if (!file.exists()) {
            file = dowload.getNetPlugin(context, pluginID);
        }
        return file;
    }


    public boolean isFiledowload(String pluginID) {
        File file = new File(FilePathUtil.getDefaultDownLoadPath(context) + "/" + pluginID);
        return file.exists();
    }

    public boolean isSync() {
        return isSync;
    }


    /**
     * 版本更新同步
     */
    public void requestSync(Activity context, View vwb) {
        // Clears isSync and reruns both stages with the given activity and view.
        isSync = false;
        init(context, vwb);
    }

    public boolean compare(String aa) {
        if (aa == null || aa.length() == 0) return false;
        String str = "1.1.0";
        String[] sp_old = str.split("\\.");
        String[] sp_new = aa.split("\\.");
        for (int i = 0; i < sp_new.length; i++) {
            String val = sp_new[i];
            if (sp_old.length <= i) {
                break;
            }
            if (Integer.valueOf(val) > Integer.valueOf(sp_old[i])) {
                return true;
            } else if (Integer.valueOf(val) < Integer.valueOf(sp_old[i])) {
                break;
            }
        }
        return false;
    }

}
