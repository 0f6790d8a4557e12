/*
 * Shows a test screen for crash capture and log statistics. One button registers the crash
 * handler, and a second throws a null pointer exception only after that registration. A third
 * clears the text and sends a log query. The response handler posts the result to mHandler, which
 * parses the rows on the main thread into text lines and a pie chart. Every path closes the
 * loading dialog: a synchronous exception from get, a successful parse, a parse error or a failure
 * callback.
 */
package com.alritro.meap.widget.feedback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.exception.NSMeap3DESException;
import com.alritro.meap.core.exception.NSMeapHttpRequsetNullException;
import com.alritro.meap.core.exception.NSMeapRSAException;
import com.alritro.meap.core.net.http.NSMeapDataBeanHttpResponseHandler;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.meap.widget.chart.NSMeapPieChartBuilder;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异常/反馈日志页面
 *
 */

public class NSMeapExceptionFeedbackActivity extends Activity {
	
	/**
	 * Message codes posted from the response handler to mHandler for a successful or failed log
	 * query.
	 */
	private static final int HANDLE_AUTHENTICATION_SUCCESS = 1000;
	
	private static final int HANDLE_AUTHENTICATION_FAIL = 2000;
	
	/**
	 * Set once the crash handler is registered; until then the test-crash button does nothing.
	 */
	private boolean isRegist = false;
	
	private Button regist , getException , getLog ;
	
	private TextView logInfo;
	
	private Context mContext;
	
	private NSMeapPieChartBuilder nsMeapPieChartBuilder;
	
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and view ids are looked up by resource name at runtime, so those names must
		// exist in the app's package.
		setContentView(getResources().getIdentifier(
				"nsmeap_activity_exception_feedback", "layout", getPackageName()));
		this.mContext = NSMeapExceptionFeedbackActivity.this;
		// The dialog is built before any button can call showDialogLoading.
		initDialogLoading();
		regist = (Button)findViewById(getResources().getIdentifier(
				"regist_exception_feedback_method", "id", getPackageName()));
		regist.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The singleton is initialized with the application context rather than this
				// activity.
				CrashHandler catchHandler = CrashHandler.getInstance();
				catchHandler.init(getApplicationContext());
				isRegist = true;		
			}});
		
		getException = (Button)findViewById(getResources().getIdentifier(
				"catch_exception", "id", getPackageName()));
		getException.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(isRegist){
					String str = null;
					str.length();//这里引发空指针异常，用来测试异常信息捕获
				}		
			}
		});
		
		getLog = (Button)findViewById(getResources().getIdentifier(
				"get_log", "id", getPackageName()));
		getLog.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) { 
				// The text is cleared first because handleMsg appends each row to what is already
				// shown.
				logInfo.setText("");
				getLogInfo();
				
			}
		});
		
		logInfo = (TextView)findViewById(getResources().getIdentifier(
				"log_info", "id", getPackageName()));
		
		nsMeapPieChartBuilder = (NSMeapPieChartBuilder)findViewById(
				getResources().getIdentifier("log_info_piechar", "id", getPackageName()));
		
	}
	/**
	 * 获取日志信息
	 */
	private void getLogInfo() {
		showDialogLoading();
		// Passes empty strings for log code and log level and "1" for group level and group code.
		NSMeapHttpRequest request = new GetTrackInfoRequest(mContext,"","","1","1");
		NSMeapHttpClient httpclient = new NSMeapHttpClient(mContext);
		// Neither callback touches views directly; each hands its result to mHandler.
		NSMeapDataBeanHttpResponseHandler dataBeanHttpResponseHandler = new NSMeapDataBeanHttpResponseHandler(request, mContext){
				@Override
				protected void onSuccess(int responseKind, Header[] headers,
						Object object) {
					super.onSuccess(responseKind, headers, object);
					Message message = mHandler.obtainMessage();
					message.what = HANDLE_AUTHENTICATION_SUCCESS;
					message.obj = object;
					mHandler.sendMessage(message);
				}

				@Override
				public void onFailure(
						Exception e,
						String errorResponse) {
					super.onFailure(e, errorResponse);
					Message message = mHandler.obtainMessage();
					message.what = HANDLE_AUTHENTICATION_FAIL;
					// The exception is passed along, but the failure case only dismisses the
					// dialog.
					message.obj = e;
					mHandler.sendMessage(message);
					
				}
	
		
		};
		// Each checked exception from get is printed and closes the dialog, because the dialog
		// cannot be cancelled by the user.
		try {
			httpclient.get(request, dataBeanHttpResponseHandler);
		} catch (KeyManagementException e) {
			e.printStackTrace();
			dismissDialogLoading();
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
			dismissDialogLoading();
		} catch (NSMeapHttpRequsetNullException e) {
			e.printStackTrace();
			dismissDialogLoading();
		} catch (KeyStoreException e) {
			e.printStackTrace();
			dismissDialogLoading();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			dismissDialogLoading();
		} catch (CertificateException e) {
			e.printStackTrace();
			dismissDialogLoading();
		} catch (IOException e) {
			e.printStackTrace();
			dismissDialogLoading();
		} catch (NSMeap3DESException e) {
			e.printStackTrace();
			dismissDialogLoading();
		} catch (NSMeapRSAException e) {
			e.printStackTrace();
			dismissDialogLoading();
		}
		
	}
	
	private void initDialogLoading() {
		dialog = new ProgressDialog(mContext);
		dialog.setMessage("正在加载数据，请稍后...");
		// With cancelling disabled, only dismissDialogLoading can hide the dialog.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 显示ProzressDialog
	 */
	private void showDialogLoading() {
		dialog.show();
	}

	/**
	 * dismiss ProzressDialog
	 */
	private void dismissDialogLoading() {
		// The guard makes a second dismiss, or a dismiss before show, do nothing.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Created in a field initializer during construction, so it is bound to the looper of the
	 * creating thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLE_AUTHENTICATION_SUCCESS:
				try {
					// A malformed JSON payload is only printed; the dialog is still dismissed
					// below.
					handleMsg(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dismissDialogLoading();
				break;
			case HANDLE_AUTHENTICATION_FAIL:
				dismissDialogLoading();
				break;
			}

		}

	};
	
	/**
	 * 处理网络请求得到的Handler消息
	 * 
	 * @param msg
	 *            传递的消息体
	 * @throws JSONException
	 */
	private void handleMsg(Message msg) throws JSONException {
		// Ignores any message object that is not an NSMeapHttpResponse.
		if (msg.obj == null
				|| !(msg.obj instanceof NSMeapHttpResponse)) {
			return;
		}
		NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
		
		// Only head code 0 is parsed; other codes leave the text and chart unchanged.
		if (httpResponse.getHead().getCode().getValue() == 0) {
			DataBean dataBean = httpResponse.getBody().getResponseBean();
			if (dataBean != null) {
				// The "value" endpoint holds a JSON string with a "results" count and a "rows"
				// array.
				String data = (String) dataBean.getEndpointValue("value");
				JSONObject jo = new JSONObject(data);
				
				int results = jo.getInt("results");
				JSONArray ja = jo.getJSONArray("rows");
				int length = ja.length();
				// A zero count only shows a toast; the loop and chart still run over however many
				// rows are present.
				if(results == 0){
					NSMeapToast.showToast(mContext, "暂无日志信息");
				}
				String[] key = new String[length];
				double[] value = new double[length];
				for (int i=0; i< length; i++) {
					logInfo.setText(logInfo.getText().toString()+"\n" +ja.getJSONArray(i).toString() );
					// Each row is an array whose first three elements, joined by spaces, form the
					// label, and whose third element is also the slice size. For example, row
					// ["a","b",5] gives key "a b 5" and value 5.0.
					key[i] = ja.getJSONArray(i).getString(0)+" "+ja.getJSONArray(i).getString(1)+
							" "+ja.getJSONArray(i).getString(2);
					value[i] = ja.getJSONArray(i).getDouble(2);
				}
				
				// Keys are set before drawing so each label lines up with the value at the same
				// index.
				nsMeapPieChartBuilder.setKeys(key);
				nsMeapPieChartBuilder.drawChartView(value);
			}
		}
	}
	
	

}
