/*
 * Base fragment that binds views, turns failed network results into toasts, holds at most one
 * progress dialog, and shows or hides a network alert view as connectivity changes. handleError
 * uses the context captured in onCreate, so it must run after onCreate. Subclasses override the
 * empty click, item-click and back hooks. BasicActivity asks its current fragment's onBackPressed
 * before it finishes itself.
 */
package com.alritro.nest;

import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;
import com.alritro.nest.utils.NetworkConnectivityListener;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import com.alritro.nest.view.SimpleHintDialog;
import com.alritro.rmad.R;
import android.content.Context;
import android.content.DialogInterface;

import butterknife.ButterKnife;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class BaseFragment extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	/**
	 * Set from getActivity in onCreate and used as the toast context in handleError.
	 */
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	/** 绑定 @BindView 视图与 @OnClick 等监听(子类没有生成的绑定类时不做任何事) */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.bind(this, view);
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
	public void onDestroy() {
		super.onDestroy();

	}

	public void onReceiveMessage() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Maps msg.obj to a toast by type, and the first matching branch wins.
	 * HttpHostConnectException is a subclass of ConnectException, so it must stay above the
	 * ConnectException branch to keep its network-check text. A server error shows its code and
	 * message on two lines. Any other Exception is only logged, and a non-exception object is
	 * logged by value.
	 */
	protected void handleError(Message msg) {
		if (msg.obj != null) {
			if (msg.obj instanceof NSMeapHttpServerErrorException) {
				NSMeapLogger.i("NSMeapHttpServerErrorException");
				NSMeapHttpServerErrorException exception = (NSMeapHttpServerErrorException) msg.obj;
				int serverCode = exception.serverCode;
				String message = exception.message;
				NSMeapToast.showToast(context, serverCode + "\n" + message);
			} else if (msg.obj instanceof HttpHostConnectException) {
				NSMeapLogger.i("HttpHostConnectException");
				NSMeapToast.showToast(context, "请检查手机网络");
			} else if (msg.obj instanceof ConnectTimeoutException) {
				NSMeapLogger.i("ConnectTimeoutException");
				NSMeapToast.showToast(context, "联网超时，请重试");
			}else if (msg.obj instanceof ConnectException) {
				NSMeapLogger.i("ConnectException");
				NSMeapToast.showToast(context, "联网超时，请重试");
			} else if (msg.obj instanceof SocketTimeoutException) {
				NSMeapLogger.i("SocketTimeoutException");
				NSMeapToast.showToast(context, "网络连接超时，请重试");
			} else if (msg.obj instanceof UnknownHostException) {
				NSMeapLogger.i("UnknownHostException");
				NSMeapToast.showToast(context, "请检查手机网络");
			}else if(msg.obj instanceof IllegalStateException) {
				
				// This branch must come before the generic Exception branch, which would otherwise
				// take it and show no toast.
				NSMeapLogger.i("IllegalStateException");
				
				NSMeapToast.showToast(context, "信息返回异常");
				
			}else if(msg.obj instanceof Exception) {
				
				NSMeapLogger.i("Exception");
			}else {
				NSMeapLogger.i("msg.obj :: " + msg.obj);
			}
		} else {
			NSMeapLogger.e("msg.obj is null.");
		}
	}

	/**
	 * Returning true tells the hosting BasicActivity that the back key was consumed, so the
	 * activity does not finish.
	 */
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * At most one progress dialog is kept, because each show call dismisses the previous one
	 * first.
	 */
	private SimpleHintDialog mProgressDialog;

	/** 当前的 REST 网关请求, 重新请求前取消上一次 */
	protected retrofit2.Call<?> mNetCall;

	public AlertDialog.Builder createAlertDialog(Context context, int messageId) {
		return createAlertDialog(context, context.getString(messageId));
	}

	public AlertDialog.Builder createAlertDialog(Context context, CharSequence message) {
		return new AlertDialog.Builder(context, R.style.MessageDialogStyle).setMessage(message);
	}

	public void showProgressDialog(int textId) {
		showProgressDialog(textId, false);
	}

	/**
	 * Loads the text through getActivity, so the fragment must be attached.
	 */
	public void showProgressDialog(int textId, boolean cancelable) {
		dismissProgressDialog();
		mProgressDialog = SimpleHintDialog.showProgressDialog(getActivity(), getActivity().getString(textId), cancelable);
	}

	/** A null text shows the spinner alone; a cancel (when cancelable) goes to the listener. */
	public void showProgressDialog(String text, boolean cancelable, DialogInterface.OnCancelListener listener) {
		dismissProgressDialog();
		mProgressDialog = SimpleHintDialog.showProgressDialog(getActivity(), text, cancelable);
		mProgressDialog.setOnCancelListener(listener);
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/** 提示框显示一秒后关闭 */
	public void dismissDialogAfterOneSecond(final SimpleHintDialog dialog) {
		// new Handler() binds to the calling thread's looper, so call this on the main thread.
		// After 1000 ms the dialog is closed only if it is still showing.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}, 1000);
	}

	/**
	 * What-code used both for the first message sent to mNetworkHandler and for those forwarded by
	 * NetworkConnectivityListener.
	 */
	private static final int MSG_NETWORK_CONNECTIVITY = 0x7f01;
	private Handler mNetworkHandler;

	/** 网络断开时显示 alertView, 连上时隐藏 */
	public void registerNetworkConnectivityListener(final View alertView) {
		mNetworkHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Each message recomputes visibility from the current network state and ignores
				// the message contents.
				alertView.setVisibility(NSMeapNetWorkUtil.isNetworkConnected(getActivity()) ? View.GONE : View.VISIBLE);
				return true;
			}
		});
		// Sends one message at once so the alert view reflects the current state before any change
		// arrives.
		mNetworkHandler.sendEmptyMessage(MSG_NETWORK_CONNECTIVITY);
		NetworkConnectivityListener.getInstance(getActivity()).registerHandler(mNetworkHandler, MSG_NETWORK_CONNECTIVITY);
	}

	public void unregisterNetworkConnectivityListener() {
		// The null check lets this be called when nothing was registered, or called twice.
		if (mNetworkHandler != null) {
			NetworkConnectivityListener.getInstance(getActivity()).unregisterHandler(mNetworkHandler);
			mNetworkHandler = null;
		}
	}
}
