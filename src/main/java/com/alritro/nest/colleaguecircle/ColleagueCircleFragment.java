/*
 * Hosts the colleague-circle light app in the inherited bridge web view and links its pages to
 * native features. Once the activity exists, onActivityCreated registers the meta-data JavaScript
 * interface, a permission interceptor and the bridge handlers, then showLightContent finds the app
 * by its key and loads its main HTML file from local storage. The page calls handlers for
 * download, upload, pickers, network type and user info, and each answers through its
 * CallBackFunction as a JSApiResponse JSON string: code 0 with a payload on success, or a non-zero
 * code with a message. Picker handlers store their callback in mCallBackFunctionMAP, and the later
 * activity result is routed to it through the listener set on MainActivity.
 */
package com.alritro.nest.colleaguecircle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;

import com.jn.jsbridge.BridgeHandler;
import com.jn.jsbridge.BridgeHandlerInterceptor;
import com.jn.jsbridge.CallBackFunction;
import com.jn.jsbridge.file.DowloadFileManager;
import com.alritro.UcManager;
import com.alritro.light.manager.NSMeapRMADEAppManager;
import com.alritro.light.model.NSMeapLightApp;
import com.alritro.light.response.JSApiResponse;
import com.alritro.meap.core.common.NSMeapFileUtil;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadThread;
import com.alritro.meap.core.net.http.bigio.upload.NSMeapUploadThread;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;
import com.alritro.nest.LightAppProperties;
import com.alritro.nest.NSIMService;
import com.alritro.nest.colleaguecircle.fragment.BridgeFragment;
import com.alritro.nest.colleaguecircle.mwebview.MBridgeWebView;
import com.alritro.nest.colleaguecircle.mwebview.MCordovaWebView;
import com.alritro.nest.contacts.ContactManager;
import com.alritro.nest.document.activity.DocumentBaseActivity;
import com.alritro.nest.light.inputbean.DownloadFileBean;
import com.alritro.nest.light.inputbean.ImagePickerBean;
import com.alritro.nest.light.inputbean.UploadFileBean;
import com.alritro.nest.light.outputbean.DownloadCallBackBean;
import com.alritro.nest.light.outputbean.DownloadOutBean;
import com.alritro.nest.light.outputbean.UploadCallBackBean;
import com.alritro.nest.light.outputbean.UploadOutBean;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.utils.AppToast;
import com.alritro.nest.utils.FileUtil;
import com.alritro.nest.utils.UriToPath;
import com.alritro.nest.view.TitleView;
import com.alritro.nest.view.imageselector.ImageSelector;
import com.alritro.plugin.bridge.BridgeWebViewPluginManager;
import com.alritro.rmad.R;
import com.alritro.util.GsonUtil;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 同事圈
 */

public class ColleagueCircleFragment extends BridgeFragment {
    private final static String JS_EVENT = "eventSstop";
    private final static String JS_PLUGININIT = "pluginInitFinished";

    /**
     * Host activity, captured in onCreate; used for the app managers, the window's decor view and
     * as the MainActivity that relays picker results.
     */
    private Activity mContext = null;


    /**
     * Light app found in showLightContent; the bridge interceptor passes it to the permission
     * check, so it stays null until that lookup succeeds.
     */
    private NSMeapLightApp mLightApp;
    private NSMeapRMADEAppManager appManger;
    /**
     * Request codes double as keys in mCallBackFunctionMAP, so a picker result can be matched to
     * the page callback that asked for it.
     */
    public static final int REQUEST_CODE_IMAGE_PICKER = 700;
    public static final int REQUEST_CODE_FILE_PICKER = 800;
    private BridgeWebViewPluginManager pluginManager;

    /**
     * Set at the end of onActivityCreated; showLightContent loads nothing before this is true,
     * because appManger and appKey are not ready until then.
     */
    private boolean isActivityCreated;
    private String appKey;
    /**
     * Stays empty until the main page is loaded; once set, it makes later showLightContent calls
     * do nothing.
     */
    private String fileUrl;
    private File file;

    private final static String META_DATA_HTTP_FILE_CENTRE = "HTTP_FILE_CENTRE";

    private boolean keyboardIsShow = false;//键盘是否显示

    /**
     * Kept so the same instance can be removed from the decor view's tree observer when
     * initJSMethod runs again and in onDestroy.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

    //webView切换
    private boolean isFrist = false;
    /**
     * Collects the URL of the first page that finishes loading while isFrist is true; the flag is
     * cleared at once, so only one URL goes in per arming.
     */
    private HashSet<String> urlSet = new HashSet<String>();


    /**
     * Callback that MainActivity invokes with its activity results, which lets this fragment
     * receive results for pickers opened against the activity.
     */
    public interface OnActivityResultListener {
        public void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * One pending page callback per request code; a second request with the same code replaces the
     * stored callback.
     */
    private Map<Integer, CallBackFunction> mCallBackFunctionMAP = new HashMap<Integer, CallBackFunction>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken here, before onActivityCreated runs, because the managers set up there need it.
        mContext = this.getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The title bar is hidden but still configured, and its back icon and back-view visibility
     * follow the web view's history.
     */
    @Override
    public void onCreateTitleView(final TitleView mTitleview) {
        mTitleview.setVisibility(View.GONE);
        mTitleview.setTitle("同事圈");
        mTitleview.setLeftIconAsBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back through web history only, so on the first page the icon does nothing.
                if (appView.canGoBack()) {
                    appView.goBack();
                }
            }
        });
        mTitleview.setBackViewVisible(false);
        appView.setPageLoadUrlChagceListener(new MCordovaWebView.PageLoadURLChagceListener() {
            @Override
            public void onPageLoadUrlChagceListener(String url) {
            }

            // After each page load, two JavaScript calls read the content of the cache-control and
            // cache-type meta tags and hand each to the getMeta interface registered in
            // addjavaScriptMeta.
            @Override
            public void onPageLoadFinish(String url) {
                // Shows the back view only when the web view has history, e.g. after the page
                // opens a link from the main file.
                if (appView.canGoBack()) {
                    mTitleview.setBackViewVisible(true);
                } else {
                    mTitleview.setBackViewVisible(false);
                }
                // Records just one URL each time the flag is armed, then disarms it.
                if (isFrist) {
                    urlSet.add(url);
                    isFrist = false;
                }


                //读取页面的缓存控制(cache-control)交给本地
                appView.loadUrl("javascript:window.getMeta.onMetaDataInterface(document.querySelector('meta[name=\"cache-control\"]').getAttribute('content'));");
                //读取页面的缓存类型(cache-type)交给本地
                appView.loadUrl("javascript:window.getMeta.onMetaDataInterface(document.querySelector('meta[name=\"cache-type\"]').getAttribute('content'));");
                NSMeapLogger.i("------------调用js方法成功吗---------------------");
            }

            @Override
            public void onTitleReceiver(String title) {
                if (appView.canGoBack()) {
                    mTitleview.setBackViewVisible(true);
                } else {
                    mTitleview.setBackViewVisible(false);
                }
            }

            @Override
            public void onLoadResource(String url) {

            }
        });
    }

    /**
     * Sets up the managers, the app key, the JavaScript interface and the bridge before the first
     * load, then tries to show the app content.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        appManger = NSMeapRMADEAppManager.getManager(mContext);
        appKey = LightAppProperties.getAppKey(this.getContext(), "TONG_SHI_QUAN");
        // Registered before any page is loaded, since a JavaScript interface only appears in pages
        // loaded after it is added; the meta calls made in onPageLoadFinish depend on it.
        addjavaScriptMeta();
        NSMeapLogger.e("------------注册js事件成功---------------------");

        pluginManager = BridgeWebViewPluginManager.getIntance(mContext, appView);
        ((MBridgeWebView) appView).setBridgeHandlerInterceptor(new BridgeHandlerInterceptor() {
            @Override
            public boolean bridgeHandlerInterctor(BridgeHandler bridgerHander) {
                // Each bridge call passes its handler's permission array and the current light app
                // to the manager, and the boolean result decides whether that handler may run.
                return appManger.isPermission(bridgerHander.permission(), mLightApp);
            }
        });

        initJSMethod();
        // Flagged before showLightContent so its readiness check passes on this first call.
        isActivityCreated = true;
        showLightContent();

    }

    /**
     * Loads the app only when nothing has been loaded yet, the activity is created and the
     * fragment is visible; it can be called again, and after a successful load fileUrl makes it a
     * no-op.
     */
    public void showLightContent() {
        if (TextUtils.isEmpty(fileUrl) && isActivityCreated && isVisible()) {
            if (TextUtils.isEmpty(appKey)) {
                String info = "应用不合法";
                AppToast.show(info);
            }
            // Looks the app up by key, then attaches its permission and push maps, which the
            // bridge interceptor's permission check reads.
            mLightApp = appManger.findByAppKey(appKey);
            if (mLightApp == null) {
                String info = "未找到应用";
                AppToast.show(info);
            } else {

                mLightApp.setPersmissionMap(appManger.findByAppKey(mLightApp));
                mLightApp.setPushMap(appManger.findPushByAppKey(mLightApp));
                // The main page lives at the app's file path plus "src/" plus the app's main URL;
                // for a main URL of index.html the file is that path followed by src/index.html.
                File file = new File(AppBeanOperate.getFilePath(getContext(), appKey) + "src/" + mLightApp.getMainUrl());
                if (file.exists()) {
                    Uri uri = Uri.parse(file.getAbsolutePath());
                    fileUrl = "file://" + uri.getPath();
                    // Setting fileUrl before the load is what keeps later calls from loading
                    // again.
                    super.loadUrl(fileUrl);
                } else {
                    AppToast.show("应用不合法");
                }


            }
        }
    }

    /**
     * When a pick succeeds, turns the returned Uri into a file path and sends it to the page's
     * openFile handler if its extension is on the allowed list; otherwise shows a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == ColleagueCircleFragment.this.getActivity().RESULT_OK) {
            Uri uri = intent.getData();
            String filepath = "";
            //获取所选文件的路径
            try {
                filepath = UriToPath.getPath(mContext, uri);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // The extension is lowercased first, so a path ending in ".DOCX" yields "docx" and
            // passes the check.
            String str = FileUtil.getExtension(filepath).toLowerCase(Locale.ROOT);
            if (str.equals("pdf") || str.equals("PDF") || str.equals("txt") || str.equals("xlsx") || str.equals("doc") || str.equals("docx") || str.equals("jpg")
                    || str.equals("png") || str.equals("jpeg") || str.equals("bmp") || str.equals("gif") || str.equals("xls")) {
                ((MBridgeWebView) appView).callHandler("openFile", filepath, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        NSMeapLogger.d("data_data:::::::::::::::" + data);
                    }
                });

            } else {
                AppToast.show("此类型文件不支持上传，请选择正确文件");

            }

        }
    }

    /**
     * Registers every bridge handler the page may call, replaces the decor view layout listener,
     * hooks picker results from MainActivity and finally tells the page that the plugins are
     * ready.
     */
    private void initJSMethod() {
        //文件下载
        downloadFile((MBridgeWebView) appView, mContext);
        //软键盘弹出
        ((MBridgeWebView) appView).registerHandler("keyboardEvent", new BridgeHandler() {
            @Override
            public String[] permission() {
                return null;
            }

            // Always answers code 0 with "success"; the data sent by the page is not read.
            @Override
            public void handler(String data, CallBackFunction function) {
                JSApiResponse<String> response = new JSApiResponse<String>();
                response.code = 0;
                response.obj = "success";
                function.onCallBack(GsonUtil.create().toJson(response));
            }
        });

        //文件选择
        ((MBridgeWebView) appView).registerHandler("openLocalFile", new BridgeHandler() {
            @Override
            public String[] permission() {
                return null;
            }

            @Override
            public void handler(String data, CallBackFunction function) {
                // The page gets its "success" reply at once, before the picker opens; the callback
                // is also stored under the file-picker code for the later result.
                mCallBackFunctionMAP.put(REQUEST_CODE_FILE_PICKER, function);
                JSApiResponse<String> response = new JSApiResponse<String>();
                response.code = 0;
                response.obj = "success";
                function.onCallBack(GsonUtil.create().toJson(response));

                // Any MIME type is accepted here, and only openable content is offered; the
                // extension filter in onActivityResult limits which picks reach openFile.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");//设置类型
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, REQUEST_CODE_FILE_PICKER);
            }
        });

        ((MBridgeWebView) appView).registerHandler("getConnection", new BridgeHandler() {
            @Override
            public String[] permission() {
                String[] str = {"LIGHT_USER_WIFI"};
                return str;
            }

            // Replies with the integer network type from NSMeapNetWorkUtil; the handler declares
            // LIGHT_USER_WIFI as its permission.
            @Override
            public void handler(String data, CallBackFunction function) {
                int connectedTypeName = NSMeapNetWorkUtil.getType(mContext);
                JSApiResponse<Integer> response = new JSApiResponse<Integer>();
                response.code = 0;
                response.obj = connectedTypeName;
                function.onCallBack(GsonUtil.create().toJson(response));
            }
        });
        View decorView = mContext.getWindow().getDecorView();
        //获取视图中的根节点
        mContext.findViewById(R.id.main_fragment_container);
        //decorView布局变化的回调
        if (mGlobalLayoutListener != null) {
            // Removing the old listener first keeps repeated initJSMethod calls from stacking
            // listeners on the same decor view.
            decorView.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
        }
        mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                    }
                };
        // Added to the decor view of the host window, so onDestroy must remove it from that same
        // observer.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);


        //设置页面返回结果的回调
        ((MainActivity) mContext).setOnActivityResultListener(new OnActivityResultListener() {
            // The host is cast to MainActivity, so this fragment only works inside that activity;
            // each result is answered only if a callback for its code was stored and the result is
            // RESULT_OK.
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == REQUEST_CODE_IMAGE_PICKER) {
                    if (mCallBackFunctionMAP.containsKey(REQUEST_CODE_IMAGE_PICKER)) {
                        if (resultCode == Activity.RESULT_OK) {

                            // The image selector returns the chosen paths under "select_result",
                            // and they go back as the list payload.
                            List<String> pathList = data.getStringArrayListExtra("select_result");
                            JSApiResponse<List<String>> response = new JSApiResponse<List<String>>();
                            response.code = 0;
                            response.obj = pathList;
                            mCallBackFunctionMAP.get(REQUEST_CODE_IMAGE_PICKER).onCallBack(GsonUtil.create().toJson(response));
                        }
                    }
                } else if (requestCode == REQUEST_CODE_FILE_PICKER) {
                    if (mCallBackFunctionMAP.containsKey(REQUEST_CODE_FILE_PICKER)) {
                        if (resultCode == Activity.RESULT_OK) {

                            JSApiResponse<Uri> response = new JSApiResponse<Uri>();
                            response.code = 0;
                            // The payload is the raw Uri from the picker, serialized by Gson
                            // inside the response.
                            response.obj = data.getData();
                            mCallBackFunctionMAP.get(REQUEST_CODE_FILE_PICKER).onCallBack(GsonUtil.create().toJson(response));
                        }
                    }
                }
            }
        });

        //图片选择
        ((MBridgeWebView) appView).registerHandler("imagePicker", new BridgeHandler() {
            @Override
            public String[] permission() {
                String[] str = {null};
                return str;
            }

            @Override
            public void handler(String data, CallBackFunction function) {
                //默认九张
                mCallBackFunctionMAP.put(REQUEST_CODE_IMAGE_PICKER, function);
                // Up to nine images by default; if the page sends JSON with a maxCount, that value
                // is used instead.
                int maxCount = 9;

                // Empty data keeps the default, and JSON that Gson maps to null also leaves
                // maxCount at 9.
                if (!TextUtils.isEmpty(data)) {
                    ImagePickerBean imagePickerBean = GsonUtil.create().fromJson(data, ImagePickerBean.class);
                    if (imagePickerBean != null) {
                        maxCount = imagePickerBean.getMaxCount();
                        imagePickerBean.getCompression();
                    }
                }
                // Opened against the activity rather than the fragment, so the result comes back
                // through the MainActivity listener, where the stored callback is answered.
                ImageSelector.open(ColleagueCircleFragment.this.getActivity(), maxCount, REQUEST_CODE_IMAGE_PICKER);


            }
        });

        //用户基本信息
        ((MBridgeWebView) appView).registerHandler("userinfo", new BridgeHandler() {
            @Override
            public String[] permission() {
                String[] str = {"LIGHT_USER_BASE"};
                return str;
            }

            // Replies with the user record that the contact manager returns for the current
            // NSIMService id; the handler declares LIGHT_USER_BASE.
            @Override
            public void handler(String data, CallBackFunction function) {
                JSApiResponse<Object> response = new JSApiResponse<Object>();
                response.code = 0;
                response.obj = ContactManager.getIntance().getContactCI().getUserInfoById(mContext, NSIMService.getInstance(mContext).getNid());
                function.onCallBack(GsonUtil.create().toJson(response));
            }
        });

        ((MBridgeWebView) appView).registerHandler("uploadFile", new BridgeHandler() {
            @Override
            public String[] permission() {
                String[] str = {"LIGHT_USER_FILE_UPLOAD"};
                return str;
            }

            // Expects JSON naming a local filePath and optionally a fileName and the name of a
            // page progress handler; it reports code 1 for empty data, 2 for JSON that maps to
            // null and 4 when the file is missing.
            @Override
            public void handler(String data, final CallBackFunction function) {
                if (TextUtils.isEmpty(data)) {
                    returnFailtureNullResult(function);
                } else {
                    final UploadFileBean bean = GsonUtil.create().fromJson(data, UploadFileBean.class);
                    if (bean != null) {
                        // The upload target comes from the document module's configured upload
                        // URL.
                        String http_file_centre = DocumentBaseActivity.getFileUploadUrl(mContext);
                        if (com.alritro.util.FileUtil.exists(bean.getFilePath())) {
                            NSMeapUploadThread nsMeapUploadThread = new NSMeapUploadThread(mContext, bean.getFilePath(), null, null, http_file_centre, null, new DataTransferThread.NSMeapOnStateChangeListener() {
                                @Override
                                public void onWaiting(String oriUrl) {

                                }

                                @Override
                                public void onStart(String oriUrl, String targetUrl) {

                                }

                                // Progress goes only to the page handler named by uploadCallBack,
                                // which is called on the web view's thread.
                                @Override
                                public void onLoading(String oriUrl, int total, int progress, int speed) {
                                    if (bean.getUploadCallBack() != null) {
                                        final UploadCallBackBean backBean = new UploadCallBackBean();
                                        if (bean.getFilePath() != null) {
                                            backBean.setFilePath(oriUrl);
                                        }
                                        if (TextUtils.isEmpty(bean.getFileName())) {
                                            String path = bean.getFilePath();
                                            if (path != null) {
                                                // With no fileName given, the last path segment is
                                                // used: "/sdcard/docs/a.pdf" yields "a.pdf".
                                                String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
                                                backBean.setFileName(fileName);
                                            }

                                        } else {
                                            backBean.setFileName(bean.getFileName());
                                        }
                                        float tempProgress = 0;
                                        NSMeapLogger.e("progress:" + progress + "," + "total" + total);
                                        // The ratio is progress over total as a float, so 512 of
                                        // 2048 gives 0.25; a total of zero reports 0 instead of
                                        // dividing.
                                        if (total != 0) {

                                            tempProgress = (progress * 1.0f) / total;
                                        } else {
                                            tempProgress = 0.0f;
                                        }
                                        backBean.setProgress(tempProgress);
                                        // Calls into the web view are posted to its thread,
                                        // because this listener is called by the upload thread.
                                        appView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((MBridgeWebView) appView).callHandler(bean.getUploadCallBack(), GsonUtil.create().toJson(backBean), null);
                                            }
                                        });

                                    }

                                }

                                @Override
                                public void onStop(String oriUrl) {

                                }

                                // Returns the server's target path and file token to the page's
                                // original callback, posted to the web view's thread.
                                @Override
                                public void onSuccess(String oriUrl, final String targetUrl, final String fileToken) {

                                    appView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            JSApiResponse<UploadOutBean> response = new JSApiResponse<UploadOutBean>();
                                            response.code = 0;
                                            UploadOutBean uploadOutBean = new UploadOutBean();
                                            uploadOutBean.setFilePath(targetUrl);
                                            uploadOutBean.setFileToken(fileToken);
                                            response.obj = uploadOutBean;
                                            function.onCallBack(GsonUtil.create().toJson(response));
                                        }
                                    });

                                }

                                // Any upload failure becomes code 1 with the listener's error
                                // text.
                                @Override
                                public void onFailure(String oriUrl, final String error) {

                                    appView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            JSApiResponse<String> response = new JSApiResponse<String>();
                                            response.code = 1;
                                            response.obj = error;
                                            function.onCallBack(GsonUtil.create().toJson(response));

                                        }
                                    });
                                }
                            }, null);
                            // The upload runs on its own thread, so the handler returns at once
                            // and the page hears the outcome later through the listener.
                            nsMeapUploadThread.start();

                        } else {
                            returnFailtureResult(function, 4, "file is not exists");
                        }

                    } else {
                        returnFailtureValidResult(function);
                    }
                }


            }
        });


        ((MBridgeWebView) appView).callHandler("pluginInitFinished", "", new CallBackFunction() {
            // Called last in initJSMethod, so the page hears pluginInitFinished only after every
            // handler above is registered; the reply is only logged.
            @Override
            public void onCallBack(String data) {
                NSMeapLogger.d("data_data:::::::::::::::" + data);
            }
        });


    }


    /**
     * Exposes MetaDataInterface to page JavaScript as window.getMeta, the name used by the
     * meta-reading calls in onPageLoadFinish.
     */
    private void addjavaScriptMeta() {
        appView.addJavascriptInterface(new MetaDataInterface(), "getMeta");

    }

    /**
     * Receives meta tag contents from the page and sets the web view cache and the download
     * manager's cache settings from them.
     */
    class MetaDataInterface {

        @JavascriptInterface
        public void onMetaDataInterface(String metaData) {
            NSMeapLogger.e("---------" + metaData);
            if (metaData != null) {
                // "time=N" turns the cache on and sets it to N days, so "time=7" gives
                // setCacheDay(7); "no" turns the cache off; "res-type=X" sets the cache type to X;
                // other values, and null from a missing tag, change nothing.
                if (metaData.startsWith("time=")) {
                    ((MBridgeWebView) appView).setCache(true);
                    DowloadFileManager.getIntance(getContext()).setCacheDay(Integer.valueOf(metaData.replace("time=", "")));

                } else if (metaData.equals("no")) {

                    ((MBridgeWebView) appView).setCache(false);
                } else if (metaData.startsWith("res-type=")) {
                    DowloadFileManager.getIntance(getContext()).setCacheType(metaData.replace("res-type=", ""));
                }

            }
        }
    }

    /**
     * Registers the downloadFile handler on the given web view: the file comes from a direct url
     * or from a fileToken on the file centre, is saved under the UcManager target path, is opened
     * when it exists, and its path is returned.
     */
    public void downloadFile(final MBridgeWebView appView, final Context context) {

        appView.registerHandler("downloadFile", new BridgeHandler() {
            @Override
            public String[] permission() {
                String[] str = {"LIGHT_USER_FILE_DOWLOAD"};
                return str;
            }

            @Override
            public void handler(String data, final CallBackFunction function) {
                // Same error codes as uploadFile: 1 for empty data, and 2 for JSON that maps to
                // null or for a request with neither url nor fileToken.
                if (TextUtils.isEmpty(data)) {
                    returnFailtureNullResult(function);
                } else {
                    final DownloadFileBean bean = GsonUtil.create().fromJson(data, DownloadFileBean.class);
                    if (bean != null) {
                        // Downloads go to the directory that UcManager reports as its target file
                        // path.
                        String tartgetFilePath = UcManager.getInstance(context).getTargetFilePath();
                        String targetUrl = "";
                        // A non-empty url wins; only without one is the token used, and with
                        // neither targetUrl stays empty and the request fails with code 2.
                        if (TextUtils.isEmpty(bean.getUrl())) {

                            if (!TextUtils.isEmpty(bean.getFileToken())) {
                                String url = (String) AppUtil.getAppMetaData(context,
                                        META_DATA_HTTP_FILE_CENTRE);
                                // Builds the token URL from the HTTP_FILE_CENTRE manifest
                                // meta-data, e.g. for token abc: centre URL +
                                // "?handler=download&token=abc".
                                StringBuffer bs = new StringBuffer(url);
                                bs.append("?").append("handler=download")
                                        .append("&token=").append(bean.getFileToken());
                                targetUrl = bs.toString();
                            }
                        } else {

                            targetUrl = bean.getUrl();

                        }
                        if (!TextUtils.isEmpty(targetUrl)) {
                            NSMeapDownLoadThread thread = new NSMeapDownLoadThread(context, targetUrl, tartgetFilePath, new DataTransferThread.NSMeapOnStateChangeListener() {
                                @Override
                                public void onWaiting(String oriUrl) {

                                }

                                @Override
                                public void onStart(String oriUrl, String targetUrl) {
                                    // The toast goes through runOnUiThread, so it reaches the main
                                    // thread whichever thread reports the start.
                                    mContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppToast.show("正在下载，请稍后...");
                                        }
                                    });

                                }

                                @Override
                                public void onLoading(String oriUrl, int total, int progress, int speed) {

                                    // Progress is only sent when the page named a handler in
                                    // dowloadCallBack; the ratio matches the upload case, with 0
                                    // when total is zero.
                                    if (!TextUtils.isEmpty(bean.getDowloadCallBack())) {
                                        float tempProgress = 0;
                                        if (total != 0) {
                                            tempProgress = (progress * 1.0f) / total;
                                        }
                                        // The progress event echoes the request's url and
                                        // fileToken, so the page can tell which download it
                                        // belongs to.
                                        final DownloadCallBackBean backBean = new DownloadCallBackBean(bean.getUrl(), bean.getFileToken(), tempProgress);
                                        appView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                appView.callHandler(bean.getDowloadCallBack(), GsonUtil.create().toJson(backBean), null);
                                            }
                                        });

                                    }

                                }

                                @Override
                                public void onStop(String oriUrl) {

                                }

                                @Override
                                public void onSuccess(String oriUrl, String targetUrl, String fileToken) {
                                    NSMeapLogger.e("downloadFile::::success");
                                    final DownloadOutBean outBean = new DownloadOutBean();
                                    outBean.setFilePath(targetUrl);
                                    File file = new File(targetUrl);
                                    // The saved file is opened natively first; the page then
                                    // receives its path regardless of whether the file was found.
                                    if (file.exists()) {
                                        NSMeapFileUtil.openFile(ColleagueCircleFragment.this.getActivity(), file.getAbsolutePath());
                                    }

                                    appView.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            JSApiResponse<DownloadOutBean> response = new JSApiResponse<DownloadOutBean>();
                                            response.code = 0;
                                            response.obj = outBean;
                                            function.onCallBack(GsonUtil.create().toJson(response));
                                        }
                                    });

                                }

                                @Override
                                public void onFailure(String oriUrl, final String error) {
                                    // Download failures become code 1 with the listener's error
                                    // text, posted to the web view's thread.
                                    appView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            JSApiResponse<String> response = new JSApiResponse<String>();
                                            response.code = 1;
                                            response.obj = error;
                                            function.onCallBack(GsonUtil.create().toJson(response));
                                        }
                                    });
                                }
                            }, true, tartgetFilePath);
                            // The download runs on its own thread; its listener handles every
                            // reply to the page from here on.
                            thread.start();
                        } else {
                            returnFailtureValidResult(function);
                        }

                    } else {
                        returnFailtureValidResult(function);
                    }
                }


            }
        });


    }

    /**
     * Searches a directory for the entry page: an entry whose name ends in "src" sends the search
     * into filePath + "/src", and otherwise the first name ending in ".html" is returned; with no
     * match the result is "".
     */
    String getFile(String filePath) {
        String file = "";
        File root = new File(filePath);
        File[] files = root.listFiles();
        // Stops at the first match in listFiles order, so which branch wins depends on whether a
        // src entry or an .html file is listed first.
        for (File f : files) {
            if (f.getName().endsWith("src")) {
                file = getFile(root.getPath() + "/src");
                break;
            }
            if (f.getName().endsWith(".html")) {
                file = f.getName();
                break;
            }
        }
        return file;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Removes the layout listener from the host window's decor view, where initJSMethod added it,
     * and clears the field so it is not removed twice.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mGlobalLayoutListener != null && mContext != null) {
            mContext.getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
            mGlobalLayoutListener = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Reloads the current page only if the web view exists.
     */
    public void startReload() {
        if (appView != null) {
            appView.reload();
        }
    }

    /**
     * 应用挂起
     */
    @Override
    public void onPause() {
        // Tells the page it is pausing by calling its eventSstop handler with "onPause"; the reply
        // is only logged.
        super.onPause();
        ((MBridgeWebView) appView).callHandler("eventSstop", "onPause", new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                NSMeapLogger.d("data_data:::::::::::::::" + data);
            }
        });
    }

    /**
     * 应用恢复
     */
    @Override
    public void onResume() {
        // Tells the page it is resuming by calling its eventSstop handler with "onResume".
        super.onResume();
        ((MBridgeWebView) appView).callHandler("eventSstop", "onResume", new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                NSMeapLogger.d("data_data:::::::::::::::" + data);
            }
        });
    }

    /**
     * Sends a failure back to the page in the same JSApiResponse shape as successes, with the
     * given code and message as obj.
     */
    private void returnFailtureResult(CallBackFunction function, int code, String result) {
        JSApiResponse<String> response = new JSApiResponse<String>();
        response.code = code;
        response.obj = result;
        function.onCallBack(GsonUtil.create().toJson(response));
    }

    /**
     * Code 1 is used when the page sent no data.
     */
    private void returnFailtureNullResult(CallBackFunction function) {
        returnFailtureResult(function, 1, "data is null");
    }

    /**
     * Code 2 is used when the data mapped to null or named nothing to download.
     */
    private void returnFailtureValidResult(CallBackFunction function) {
        returnFailtureResult(function, 2, "data is not valid");
    }
}
