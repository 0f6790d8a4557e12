/*
 * Gives subclasses a shared loading dialog, a mapping from a failed request's Message to a user
 * toast, and empty click, item-click and pull-to-refresh handlers to override. The dialog is built
 * in onCreate from the host activity, and the show and dismiss methods check it for null first, so
 * they do nothing before then. handleFailure closes the dialog before it reports the error. Back
 * presses go first to the nested fragment in the protected field, then to the BaseFragment
 * handling.
 */
package com.alritro.nest.mine;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.BaseFragment;
import com.alritro.rmad.R;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * 类描述：“我的”面板中所有页面的基类
 */
public class MineBaseFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

	private ProgressDialog dialog;
	private Context context;
	protected BaseFragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = getActivity();
		initDialogLoading(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		NSMeapLogger.i("isVisibleToUser :: " + isVisibleToUser);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		// Logs the hidden flag under the same label as setUserVisibleHint, so true here means
		// hidden, the opposite of what the label reads.
		NSMeapLogger.i("isVisibleToUser :: " + hidden);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onReceiveMessage() {

	}

	private void initDialogLoading(Context context) {
		dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(R.string.dialog_data_loading));
		// The dialog can be closed with the back key or a touch outside it, so the user can close
		// it while a request is still running.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * 显示loading框
	 */
	protected void showDialogLoading() {
		if (null != dialog) {
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	/**
	 * 关闭loading框
	 */
	protected void dismissDialogLoading() {
		// Any exception from dismissing is printed and swallowed, so callers such as handleFailure
		// still go on to report the error.
		try {
			if (null != dialog) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}
	
	/**
	 * 关闭loading框，并按失败原因提示用户
	 * @param context
	 * @param msg
	 */
	protected void handleFailure(Context context,Message msg) {
		dismissDialogLoading();
		
		// The most specific types are tested first: Apache's HttpHostConnectException is a
		// subclass of java.net.ConnectException, so moving the ConnectException test above it
		// would show the timeout text instead of the check-network text.
		if (msg.obj != null) {
			if (msg.obj instanceof NSMeapHttpServerErrorException) {
				NSMeapLogger.i("NSMeapHttpServerErrorException");
				NSMeapHttpServerErrorException ne = (NSMeapHttpServerErrorException) msg.obj;
				int serverCode = ne.serverCode;
				String message = ne.message;
				String detail = ne.detail;
				// The server code, message and detail are joined with no separator; code 500,
				// message "error" and detail "x" show as "500errorx".
				NSMeapToast.showToast(context, serverCode + message
						+ detail);
			} else if (msg.obj instanceof HttpHostConnectException) {
				NSMeapLogger.i("HttpHostConnectException");
				NSMeapToast.showToast(context, "请检查手机网络");
			} else if (msg.obj instanceof ConnectTimeoutException) {
				NSMeapLogger.i("ConnectTimeoutException");
				NSMeapToast.showToast(context, "联网超时，请重试");
			} else
				if (msg.obj instanceof java.net.ConnectException) {
					NSMeapLogger.i("ConnectException");
					NSMeapToast.showToast(context, "联网超时，请重试");
				} else
					if (msg.obj instanceof java.net.SocketTimeoutException) {
						NSMeapLogger.i("SocketTimeoutException");
						NSMeapToast.showToast(context, "网络连接超时，请重试");
					} else
						if (msg.obj instanceof java.net.UnknownHostException) {
							NSMeapLogger.i("UnknownHostException");
							NSMeapToast.showToast(context, "请检查手机网络");
						} else if (msg.obj instanceof IllegalStateException) {
							NSMeapLogger.i("IllegalStateException");
							NSMeapToast.showToast(context, "信息返回异常");
						}else if (msg.obj instanceof Exception) {
							NSMeapLogger.i("Exception");
							Exception e = (Exception) msg.obj;
							NSMeapLogger.i("msg.obj :: " + e);
						} else {
							NSMeapLogger.i("msg.obj :: " + msg.obj);
						}
		} else {
			// A null obj also gets no toast, only an error log.
			NSMeapLogger.e("msg.obj is null.");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {

	}

	@Override
	public boolean onBackPressed() {
		// Returns true, meaning handled, only when the nested fragment exists and consumes the
		// press itself; otherwise the BaseFragment result is returned.
		if (null != fragment && fragment.onBackPressed()) {
			return true;
		}
		return super.onBackPressed();
	}

}
