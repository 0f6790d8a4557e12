/*
 * Base activity that turns a failed request's Message into feedback for the user. handleFailure
 * inspects msg.obj and logs its type name. It then shows a toast chosen by exception type: server
 * errors show code, message and detail, and network errors show a connectivity or timeout hint.
 */
package com.alritro.nest.message.activity;

import android.content.Context;
import android.os.Message;

import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.BasicActivity;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * 消息列表基类
 *
 */
public class MessageBasicActivity extends BasicActivity {
	
	/**
	 * 信息中心处理url异常时
	 * @param context
	 * @param msg
	 */
	protected void handleFailure(Context context,Message msg){
		if(msg.obj!=null){
			// Branches are tested in order, so a subclass placed after its parent type would never
			// reach its own branch. The final Exception branch catches everything left over
			// without showing a toast.
			if (msg.obj instanceof NSMeapHttpServerErrorException) {
				NSMeapLogger.i("NSMeapHttpServerErrorException");
				NSMeapHttpServerErrorException serverEx = ((NSMeapHttpServerErrorException) msg.obj);
				int serverCode = serverEx.serverCode;
				String message = serverEx.message;
				String detail = serverEx.detail;
				// The three parts are joined with no separator; for example, code 500, message
				// "err" and detail "x" show "500errx".
				NSMeapToast.showToast(context,
						serverCode + message + detail);
			} else if (msg.obj instanceof HttpHostConnectException) {
				
				NSMeapLogger.i("HttpHostConnectException");
				NSMeapToast.showToast(context,
						"请检查手机网络");
			}else if (msg.obj instanceof ConnectTimeoutException) {
				
				NSMeapLogger.i("ConnectTimeoutException");
				NSMeapToast.showToast(context,
						"联网超时，请重试");
			}else if (msg.obj instanceof ConnectException) {
				
				NSMeapLogger.i("ConnectException");
				NSMeapToast.showToast(context,
						"联网超时，请重试");
			}else if (msg.obj instanceof SocketTimeoutException) {
				
				NSMeapLogger.i("SocketTimeoutException");
				NSMeapToast.showToast(context,
						"网络连接超时，请重试");
			}else if(msg.obj instanceof UnknownHostException){
				NSMeapLogger.i("UnknownHostException");
				NSMeapToast.showToast(context,
						"请检查手机网络");
			}else if(msg.obj instanceof IllegalStateException){
				NSMeapLogger.i("IllegalStateException");
				NSMeapToast.showToast(context,"信息返回异常");
			}else if(msg.obj instanceof Exception){
				NSMeapLogger.i("Exception");
			}else{
				NSMeapLogger.i("msg.obj :: "+msg.obj);
			}
		}else{
			// A failure Message with no object shows nothing to the user and is only logged.
			NSMeapLogger.e("msg.obj is null.");
		}
	}

}
