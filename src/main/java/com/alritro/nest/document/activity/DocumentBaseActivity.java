/*
 * Shared base for the document screens. onCreate reads the single sign-on ticket, prepares a
 * cancelable loading dialog and creates a per-user download folder in savePath, so subclasses must
 * call super.onCreate before they use either. Static helpers build preview, download and upload
 * URLs from app meta-data values looked up by key. handleFailure turns the object carried by a
 * failed request's Message into a toast or a log line. The pull-to-refresh callbacks are empty
 * here, for subclasses to override.
 */
package com.alritro.nest.document.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.alritro.meap.core.common.NSMeapFileUtil;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.rmad.R;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * 微文档基类,包含Activity的通用设置,通用常量，运行参数等。
 * 
 * 
 */
public class DocumentBaseActivity extends BasicActivity implements PullToRefreshBase.OnRefreshListener2 {

    /** META-INF config */
    private static final String META_DATA_MEAP_SERVER_HOST = "MEAP_SERVER_HOST";
    /**
     * Keys looked up with AppUtil.getAppMetaData. The file-centre value serves both the download
     * URL and the upload URL.
     */
    private static final String META_DATA_HTTP_FILE_CENTRE = "HTTP_FILE_CENTRE";

    /**
     * Base for previews built from a token plus the file's extension.
     */
    public static final String META_DATA_HTTP_OTHER_FILE_PREVIEW = "HTTP_FILE_OTHER_PREVIEW";
    
    /**
     * Base for PDF previews built from a file token.
     */
    private static final String META_DATA_HTTP_FILE_PREVIEW = "HTTP_FILE_PREVIEW";

    /** The Dialog Loading. */
    private ProgressDialog dialog;

    
    private Context context;

    
    /** fetch the ssoticket */
    private String ssoTicket = "";

    /** the save memory card path. */
    protected String savePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);


        context = this;

        // 获取sso值
        ssoTicket = NSIMService.getInstance(context).getSSoTicket();

        initDialogLoading(context);
        // 获取当前用户Id
        String userId = NSIMService.getInstance(context).getNid();
        // One folder per user under the app path: user u1 gives <app path>/document/u1/, which
        // ends with a slash so file names can be appended directly.
        savePath = FilePathUtil.getAppPath(context) + "/document/" + userId + "/";

        File saveDirFile = new File(savePath);
        // Created only when missing, along with any missing parent folders.
        if (!saveDirFile.exists()) {
            saveDirFile.mkdirs();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // get the current running activity(activity simple class name)
        int packageLength = getPackageName().length();
        int constantCount = 1;
        int classNameLength = getClass().getName().length();
        int classNameSimpleLength = getClass().getSimpleName().length();
        int idx = classNameLength - (classNameSimpleLength + constantCount);
        String activityName = getClass().getName().substring(packageLength + constantCount, idx)
                + getClass().getSimpleName();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Description: init dialog loading
     */
    private void initDialogLoading(Context context) {
        // Pressing back or tapping outside cancels the dialog, so the user can leave a loading
        // state without dismissDialogLoading being called.
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.dialog_data_loading));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * 显示加载圈
     */
    protected void showDialogLoading() {
        // The isShowing checks make repeated show or dismiss calls harmless, and the null check
        // covers calls made before onCreate.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 取消加载圈
     */
    protected void dismissDialogLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 获得在xml配置的http请求路径
     * @param context {@link Context}
     * @return  String
     */
    protected static String getDocumentUrl(Context context) {
       // Returns the configured server host value as a String; the stored value must be a string
       // for this cast.
       return (String) AppUtil.getAppMetaData(context, META_DATA_MEAP_SERVER_HOST);
    }
    
    /**
     * 根据config文件和文件的token获取预览的URL路径
     * @param context
     * @param fileToke 文件token
     * @return 预览路径String
     */
    public static String getFilePREVIEWUrl(Context context, String fileToke) {
        // Example: token abc yields <preview base>?file=abc.pdf. The token is appended as given.
        String url = (String) AppUtil.getAppMetaData(context, META_DATA_HTTP_FILE_PREVIEW);
        StringBuffer urls = new StringBuffer(url);
        urls.append("?").append("file=").append(fileToke).append(".pdf");
        return urls.toString();
    }
    
        /**
           * 根据config文件和文件token以及文件名获取预览URL
         * @param context
         * @param fileToken 文件token
         * @param fileName 文件名
         * @return 预览路径String
         */
        public static String getFilePREVIEWUrl(Context context, String fileToken ,String fileName) {
            //从config文件中获取预览URL
            String url = (String) AppUtil.getAppMetaData(context, META_DATA_HTTP_OTHER_FILE_PREVIEW);
            // Unlike the PDF variant, the token follows the base with no separator, then a dot and
            // the extension that NSMeapFileUtil.getExtension gives for fileName. If that extension
            // is docx, token abc yields <base>abc.docx.
            StringBuffer urls = new StringBuffer(url);
            //获取文件后缀名
            urls.append(fileToken).append("."+ NSMeapFileUtil.getExtension(fileName));
            return urls.toString();
        }

    /**
     * 根据configxml和文件的token获取下载的URL路径
     * @param context
     * @param fileToke 文件的token
     * @param type 文档的类型 3: 公开
     * @return 下载路径String
     */
    public static String getFileDownloadUrl(Context context, String fileToke, String type) {
        //从config中获取下载的URL
        String url = (String) AppUtil.getAppMetaData(context, META_DATA_HTTP_FILE_CENTRE);
        // Example: token t1 with type "3" yields
        // <base>?handler=download&token=t1&downloadRefer=<ticket>,public. Other types stop after
        // the token, and type must not be null.
        StringBuffer urls = new StringBuffer(url);
        urls.append("?").append("handler=download").append("&token=").append(fileToke);
        //公开文档附带 downloadRefer=ssoTicket,public
        if(type.equals("3")){
            // This is a static method, so the ticket is fetched again rather than read from the
            // instance field.
            String ssoTicket = NSIMService.getInstance(context).getSSoTicket();
            urls.append("&downloadRefer=").append(ssoTicket).append(",public");
        }
        return urls.toString();
    }
    /**
     * 获得文件上传的URL路径
     * @param context
     * @return
     */
    public static String getFileUploadUrl(Context context) {
        //从config中获取上传的URL
        String url = (String) AppUtil.getAppMetaData(context, META_DATA_HTTP_FILE_CENTRE);
        // Upload uses the file-centre value unchanged, with no query added.
        StringBuffer urls = new StringBuffer(url);
        return urls.toString();
    }
    /*
     * (non-Javadoc)
     * @see com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2#onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase)
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
    }

    /*
     * (non-Javadoc)
     * @see com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2#onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase)
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    }

    /**
     * 请求异步失败的提示
     */
    protected void handleFailure(Context context, Message msg) {
        // A null msg.obj is only logged as an error, and no toast appears.
        if (msg.obj != null) {
            if (msg.obj instanceof NSMeapHttpServerErrorException) {
                NSMeapLogger.i("NSMeapHttpServerErrorException");
                NSMeapHttpServerErrorException e = (NSMeapHttpServerErrorException) msg.obj;
                int serverCode = e.serverCode;
                String message = e.message;
                String detail = e.detail;
                // Codes 1201, 1202 and 1205 show the server's own message, while 1203, 1204 and
                // 1206 show fixed string resources.
                switch (serverCode) {

                case 1201:
                    NSMeapToast.showToast(context, message);
                    break;
                case 1202:
                    NSMeapToast.showToast(context, message);
                    break;
                case 1203:
                    NSMeapToast.showToast(context, R.string.toast_same_name_1203);
                    break;
                case 1204:
                    NSMeapToast.showToast(context, R.string.toast_same_name_1204);
                    break;
                case 1205:
                    NSMeapToast.showToast(context, message);
                    break;
                case 1206:
                    NSMeapToast.showToast(context, R.string.toast_same_name_1206);
                    break;

                default:
                    // Unknown codes show the code, message and detail joined with no separators:
                    // 500, "Error" and "x" give "500Errorx".
                    NSMeapToast.showToast(context, serverCode + message + detail);
                    break;
                }
            } else if (msg.obj instanceof HttpHostConnectException) {
                NSMeapLogger.i("HttpHostConnectException");
                NSMeapToast.showToast(context, "请检查手机网络");
            } else if (msg.obj instanceof ConnectTimeoutException) {
                NSMeapLogger.i("ConnectTimeoutException");
                NSMeapToast.showToast(context, "联网超时，请重试");
            } else if (msg.obj instanceof ConnectException) {
                NSMeapLogger.i("ConnectException");
                NSMeapToast.showToast(context, "联网超时，请重试");
            } else if (msg.obj instanceof SocketTimeoutException) {
                NSMeapLogger.i("SocketTimeoutException");
                NSMeapToast.showToast(context, "网络连接超时，请重试");
            } else if (msg.obj instanceof UnknownHostException) {
                NSMeapLogger.i("UnknownHostException");
                NSMeapToast.showToast(context, "请检查手机网络");
            } else if (msg.obj instanceof IllegalStateException) {
                NSMeapLogger.i("IllegalStateException");
                NSMeapToast.showToast(context, "信息返回异常");
            } else if (msg.obj instanceof Exception) {
                NSMeapLogger.i("Exception");
            } else {
                NSMeapLogger.i("msg.obj :: " + msg.obj);
            }
        } else {
            NSMeapLogger.e("msg.obj is null.");
        }
    }
}
