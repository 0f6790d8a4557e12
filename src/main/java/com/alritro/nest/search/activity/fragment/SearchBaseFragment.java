/*
 * Gives search-tab fragments a shared loading dialog, a common way to report network failures, and
 * empty listener hooks for subclasses to override. onCreate captures the host activity, reads a
 * ticket from NSIMService and builds the ProgressDialog, so showDialogLoading and
 * dismissDialogLoading act only after onCreate has run. onDestroy closes the dialog before the
 * fragment goes away. handleFailure turns an exception carried in a Message's obj into a log entry
 * and, for known network types, a toast. onChanged records a new keyword through SearchTabActivity
 * before a subclass reloads its results.
 */
package com.alritro.nest.search.activity.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.NSIMService;
import com.alritro.nest.search.activity.SearchTabActivity;
import com.alritro.rmad.R;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * Fragment的父类
 */
public class SearchBaseFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

    /**
     * Host activity captured in onCreate. It is private, so subclasses keep their own reference.
     */
    private Context context;
    //SSO ticket
    private String ssoTicket = "";
    /**
     * Built once in onCreate and shared by showDialogLoading and dismissDialogLoading. It is null
     * before onCreate, which is why both methods check for null.
     */
    private ProgressDialog dialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is non-null here because onCreate runs only after the fragment is attached.
        context = getActivity();
        ssoTicket = NSIMService.getInstance(context).getSSoTicket();
        // The dialog must exist before any subclass calls showDialogLoading.
        initDialogLoading(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        String packageName = context.getPackageName();
        int startIndex = packageName.length();
        String className = getClass().getName();
        int endIndex = className.length();
        String simpleClassName = getClass().getSimpleName();
        int simpleClassNamelength = simpleClassName.length();

        packageName = context.getPackageName();

        className = getClass().getName();

        className = getClass().getName();

        // Strips the package prefix and the trailing ".SimpleName" to leave the middle of the
        // class name. For example, package "a.b" (length 3), class "a.b.c.Foo" (length 9) and
        // simple name "Foo" (length 3) give substring(4, 5) = "c". The class name must start with
        // the package name plus a dot, or substring throws.
        className = className.substring(startIndex + 1, endIndex - (simpleClassNamelength + 1));

        simpleClassName = getClass().getSimpleName();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Dismisses the dialog during teardown so it is not left showing over the host activity.
        dismissDialogLoading();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initDialogLoading(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.dialog_data_loading));
        dialog.setCancelable(true); //点击对话框任意处和返回键都可以关闭对话框
        dialog.setCanceledOnTouchOutside(true); //点击旁边的时候，也会关闭对话框
    }

    protected void showDialogLoading() {
        // The isShowing check makes repeated show calls harmless.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    protected void dismissDialogLoading() {
        // Closing only a showing dialog lets callers dismiss on every reply path, even when
        // nothing was shown.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The order of the checks matters: HttpHostConnectException extends ConnectException in Apache
     * HttpClient, so it must be tested first to get its own message. Server errors return early. A
     * generic Exception is only logged with no toast, and a non-exception obj is logged by its
     * value.
     */
    protected void handleFailure(Context context, Message msg) {
        if (msg.obj != null) {
            if (msg.obj instanceof NSMeapHttpServerErrorException) {
                NSMeapLogger.i("NSMeapHttpServerErrorException");
                NSMeapHttpServerErrorException nsMeapHttpServerErrorException = (NSMeapHttpServerErrorException)msg.obj;
                int serverCode = nsMeapHttpServerErrorException.serverCode;
                String message = nsMeapHttpServerErrorException.message;
                String detail = nsMeapHttpServerErrorException.detail;
                // The parts are joined with no separator, so code 500, message "err" and detail
                // "x" show as "500errx".
                NSMeapToast.showToast(context, serverCode + message + detail);
                return;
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

    /*
     * 搜索结果点击--
     * 各子类需重新实现
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /*
     * 按钮点击
     * 各子类若有Button则需要实现
     */
    @Override
    public void onClick(View v) {

    }

    /*
     * 实现顶部消息下拉刷新，上拉加载
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    /**
     * Empty by default. The base class only registers these hooks, and subclasses that enable
     * pulling supply the behaviour.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    /**
     * true gives VISIBLE and false gives GONE, which frees the layout space instead of leaving a
     * blank area. A null view is ignored.
     */
    protected void showEmptyView(View view, boolean visibility) {
        if (view != null) {
            view.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 各子类需实现，用来处理搜索关键字改变后的请求
     */
    public void onChanged(Context context, String keyword) {
        // context must be a SearchTabActivity, or this cast throws ClassCastException. Subclasses
        // call this method first so the keyword is saved before they reload.
        SearchTabActivity searchTabActivity = (SearchTabActivity)context;
        SearchTabActivity.saveSearchKeyword(context, keyword);
    }

}
