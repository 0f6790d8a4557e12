package com.alritro.nest;

import android.content.Context;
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

	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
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

	public boolean onBackPressed() {
		return false;
	}
}
