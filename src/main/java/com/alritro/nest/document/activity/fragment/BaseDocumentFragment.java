/*
 * Base for the document fragments, sharing loading-dialog handling, failure reporting and back-key
 * delegation. Subclasses call showDialogLoading before a request and then pass the failure Message
 * to handleFailure. handleFailure closes the dialog and turns the object in msg.obj into a toast
 * or a log line. When the view is destroyed, the dialog is closed and SwipeLayout.quickClose is
 * called. Back presses go first to the nested fragment held in the fragment field.
 */
package com.alritro.nest.document.activity.fragment;

import android.content.Context;
import android.os.Message;

import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.BaseFragment;
import com.alritro.nest.view.SwipeLayout;
import com.alritro.rmad.R;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class BaseDocumentFragment extends BaseFragment {

    /**
     * Nested fragment that gets the first chance at back presses; when it is null, BaseFragment
     * handles them directly.
     */
    protected BaseFragment fragment;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissProgressDialog();
        SwipeLayout.quickClose();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        NSMeapLogger.i("isVisibleToUser :: " + isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        NSMeapLogger.i("isVisibleToUser :: " + hidden);
    }

    protected void showDialogLoading() {
        showProgressDialog(R.string.dialog_data_loading, true);
    }

    protected void dismissDialogLoading() {
        dismissProgressDialog();
    }

    /**
     * Expects the failure in msg.obj. The loading dialog is closed first so it never stays up
     * after a failure, even when msg.obj is null and only an error is logged.
     */
    protected void handleFailure(Context context, Message msg) {
        dismissDialogLoading();
        if (msg.obj != null) {
            if (msg.obj instanceof NSMeapHttpServerErrorException) {
                NSMeapLogger.i("NSMeapHttpServerErrorException");
                NSMeapHttpServerErrorException e = (NSMeapHttpServerErrorException) msg.obj;
                int serverCode = e.serverCode;
                String message = e.message;
                String detail = e.detail;
                // Codes 1201, 1202 and 1205 show the server's own message, and 1203 and 1204 show
                // fixed string resources. Any other code shows code, message and detail joined
                // with no separator, so code 500 with message "x" and detail "y" shows "500xy".
                if (serverCode == 1201) {
                    NSMeapToast.showToast(context, message);
                } else if (serverCode == 1202) {
                    NSMeapToast.showToast(context, message);

                } else if (serverCode == 1203) {
                    NSMeapToast.showToast(context, R.string.toast_same_name_1203);
                } else if (serverCode == 1204) {
                    NSMeapToast.showToast(context, R.string.toast_same_name_1204);
                } else if(serverCode == 1205){
                    NSMeapToast.showToast(context, message);
                } else {
                    NSMeapToast.showToast(context, serverCode + message + detail);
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
                NSMeapLogger.i("msg.obj :: " + msg.obj);
            } else {
                NSMeapLogger.i("msg.obj :: " + msg.obj);
            }
        } else {
            NSMeapLogger.e("msg.obj is null.");
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when the nested fragment consumes the press; otherwise BaseFragment
        // decides.
        if (fragment != null) {
            if (fragment.onBackPressed()) {
                return true;
            } else {
                return super.onBackPressed();
            }
        } else {
            return super.onBackPressed();
        }
    }
}
