/*
 * Base fragment for the document screens that owns a loading dialog, turns request failures into
 * toasts and supplies empty list, click and pull-to-refresh handlers for subclasses to override.
 * onCreate must run first because it captures the activity as context and builds the dialog that
 * showDialogLoading and dismissDialogLoading use, and onDestroy dismisses it. onResume logs naming
 * details of the concrete subclass, and back presses go first to the child fragment held in
 * fragment.
 */
package com.alritro.nest.document.activity.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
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

public class DocumentFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

	private Context context;

	// 加载提示框
	private ProgressDialog dialog;

	/**
	 * Optional child fragment; when set, it gets the first chance to handle a back press.
	 */
	protected BaseFragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		initDialogLoading(context);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		int packageNameLength = context.getPackageName().length(); // 包名长度
		int clsNameFull = getClass().getName().length(); // 类名全称长度
		int clsNameSimple = getClass().getSimpleName().length(); // 类名长度

		String packName = context.getPackageName();
		String className = getClass().getName();
		// Takes the part between the app package and the simple class name: for package "com.a"
		// (length 5) and class "com.a.x.Y" (length 9, simple length 1) it is substring(6, 7),
		// which is "x". This expects the full class name to start with the package plus a dot,
		// since other names can give bounds that substring rejects.
		String className2 = getClass().getName().substring(
				packageNameLength + 1, clsNameFull - (clsNameSimple + 1));
		String className3 = getClass().getSimpleName();
		
		NSMeapLogger.i("Analysis() :: " + packName);
		NSMeapLogger.i("Analysis() :: " + className);
		NSMeapLogger.i("Analysis() :: " + className2);
		NSMeapLogger.i("Analysis() :: " + className3);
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
		NSMeapLogger.i("isVisibleToUser :: " + hidden);
	}

	@Override
	public void onDestroy() {
		dismissDialogLoading();
		super.onDestroy();
	}

	@Override
	public void onReceiveMessage() {

	}

	/**
	 * 数据加载提示框
	 */
	private void initDialogLoading(Context context) {
		dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(R.string.dialog_data_loading));
		// Back press or an outside touch only hides the dialog; nothing here stops the request,
		// and dismissDialogLoading later finds the dialog not showing.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * 
	 * 打开加载提示框
	 */
	protected void showDialogLoading() {
		// The isShowing check keeps repeated requests from showing the dialog twice.
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 
	 * 关闭数据加载提示框
	 */
	protected void dismissDialogLoading() {
		// Dismissing can throw once the window that owns the dialog is gone, as can happen from
		// onDestroy; the catch only prints the exception.
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Dismisses the dialog itself, so it also works for callers that have not done so, then checks
	 * the failure object from most to least specific type.
	 */
	protected void handleFailure(Context context, Message msg) {
		// 关闭数据加载提示框
		dismissDialogLoading();

		if (msg.obj != null) {
			if (msg.obj instanceof NSMeapHttpServerErrorException) {
				NSMeapLogger.i("NSMeapHttpServerErrorException");
				NSMeapHttpServerErrorException e = (NSMeapHttpServerErrorException) msg.obj;
				int serverCode = e.serverCode; // 错误代码
				String message = e.message; // 异常信息
				String detail = e.detail; // 详细
				
				// Codes 1203 and 1204 use fixed string resources, the other listed codes show the
				// server's message, and any unlisted code shows code, message and detail run
				// together.
				if (serverCode == 1201) {
					NSMeapToast.showToast(context, message);
				} else if (serverCode == 1202) {
					NSMeapToast.showToast(context, message);
				} else if (serverCode == 1203) {
					NSMeapToast.showToast(context, R.string.toast_same_name_1203);
				} else if (serverCode == 1204) {
					NSMeapToast.showToast(context, R.string.toast_same_name_1204);
				} else if (serverCode == 1205) {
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public boolean onBackPressed() {
		// A child fragment that handles the press takes precedence; otherwise BaseFragment
		// decides.
		return fragment != null && fragment.onBackPressed() ? true : super
				.onBackPressed();
	}
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase refreshView) {
		
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		
	}


}
