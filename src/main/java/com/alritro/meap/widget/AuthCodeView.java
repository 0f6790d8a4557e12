/*
 * Image view that fetches a captcha picture from the ICaptcha "get" service, shows it, and later
 * checks the user's answer with the same interface's "check" method. loadImageCode posts a request
 * carrying a numeric type code, and the response callback forwards the result to mHandler.
 * mHandler decodes the returned image bytes, stores the session id and turns on refresh-by-click.
 * validate sends the typed text with that stored session id and reports the outcome through a
 * ValidatieListener. The caller must start the first load, because clicks do nothing and validate
 * has no session id until a load response arrives.
 */
package com.alritro.meap.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.alritro.meap.core.NSMeapSdk;
import com.alritro.meap.core.dmo.endpoint.FileEndpoint;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.http.NSMeapDataBeanHttpResponseHandler;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;

import org.apache.http.Header;

public class AuthCodeView extends ImageView 
{
	private final Context context; 
	/**
	 * Starts false and is set to true by mHandler when any load response arrives, success or
	 * failure, so clicks are ignored until the first load has finished.
	 */
	private boolean refresh;
	
	
	public enum CodeType 
	{
		/** 数字字母 */
		NSMEAP_CAPTCHA_NUMANDChAR,
		/** 数字 */
		NSMEAP_CAPTCHA_NUM , 
		/** 字母 */
		NSMEAP_CAPTCHA_CHAR,
		/** 汉字 */
		NSMEAP_CAPTCHA_CHINESE,
		/** 算术 */
		NSMEAP_CAPTCHA_ARITHMETIC,
		/** 成语 */
		NSMEAP_CAPTCHA_IDIOM,
	}
	/** 验证码类型*/
	public CodeType mType = CodeType.NSMEAP_CAPTCHA_NUMANDChAR;
	/** 验证码SESSION ID*/
	private String sessionID;
	
	/**
	 * Optional; it is notified just before each click-triggered reload.
	 */
	private AuthCodeViewClickListener authCodeViewClickListener;
	public AuthCodeView(Context context) {
		super(context);
		this.context = context;
		mType = CodeType.NSMEAP_CAPTCHA_NUMANDChAR;
		init();
	}

	public AuthCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		if("0".equals(CodeType.NSMEAP_CAPTCHA_NUMANDChAR)){
			mType = CodeType.NSMEAP_CAPTCHA_NUMANDChAR;
		}else if("1".equals(CodeType.NSMEAP_CAPTCHA_NUM)){
			mType = CodeType.NSMEAP_CAPTCHA_NUM;
		}else if("2".equals(CodeType.NSMEAP_CAPTCHA_CHAR)){
			mType = CodeType.NSMEAP_CAPTCHA_CHAR;
		}else if("3".equals(CodeType.NSMEAP_CAPTCHA_CHINESE)){
			mType = CodeType.NSMEAP_CAPTCHA_CHINESE;
		}else if("4".equals(CodeType.NSMEAP_CAPTCHA_ARITHMETIC)){
			mType = CodeType.NSMEAP_CAPTCHA_ARITHMETIC;
		}else if("5".equals(CodeType.NSMEAP_CAPTCHA_IDIOM)){
			mType = CodeType.NSMEAP_CAPTCHA_IDIOM;
		}else{
			mType = CodeType.NSMEAP_CAPTCHA_NUMANDChAR;
		}
		init();
	}

	public AuthCodeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		if("0".equals(CodeType.NSMEAP_CAPTCHA_NUMANDChAR)){
			mType = CodeType.NSMEAP_CAPTCHA_NUMANDChAR;
		}else if("1".equals(CodeType.NSMEAP_CAPTCHA_NUM)){
			mType = CodeType.NSMEAP_CAPTCHA_NUM;
		}else if("2".equals(CodeType.NSMEAP_CAPTCHA_CHAR)){
			mType = CodeType.NSMEAP_CAPTCHA_CHAR;
		}else if("3".equals(CodeType.NSMEAP_CAPTCHA_CHINESE)){
			mType = CodeType.NSMEAP_CAPTCHA_CHINESE;
		}else if("4".equals(CodeType.NSMEAP_CAPTCHA_ARITHMETIC)){
			mType = CodeType.NSMEAP_CAPTCHA_ARITHMETIC;
		}else if("5".equals(CodeType.NSMEAP_CAPTCHA_IDIOM)){
			mType = CodeType.NSMEAP_CAPTCHA_IDIOM;
		}else{
			mType = CodeType.NSMEAP_CAPTCHA_NUMANDChAR;
		}
		init();
	}
	
	
	

	/**
	 * Holds the session id from the last successful load; validate sends it with the typed code.
	 */
	public String getSessionID() {
		return sessionID;
	}

	/**
	 * Lets the caller supply a session id, for example one kept from an earlier load; the next
	 * successful load overwrites it.
	 */
	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	/**
	 * Makes the view clickable so that a tap reloads the image with the current mType once refresh
	 * is true.
	 */
	private void init() 
	{
		
		setClickable(true);
		
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(refresh){
					if(authCodeViewClickListener!=null){
						authCodeViewClickListener.onClick();
					}
					loadImageCode(mType);
				}
			}
		});
	}
	public void setClickLinstener(AuthCodeViewClickListener authCodeViewClickListener){
		this.authCodeViewClickListener = authCodeViewClickListener;
	}

	/**
	 * Builds a forced GET-style request to ICaptcha.get with the type code and a fixed eventId,
	 * then posts it asynchronously. The result reaches the view only through mHandler, so the
	 * image and sessionID change later, not when this returns.
	 */
	public void loadImageCode(CodeType type) 
	{
		mType = type;
		NSMeapLogger.d("验证码请求接口-----------------");
		NSMeapHttpRequest request = NSMeapHttpRequest.get();
		NSMeapHttpRequest.RequestHead header = request.getHead();
		header.setInteface("c.n.m.captcha.ICaptcha").setMethod("get");
		request.setForce(true);
		String types="0";
		// type.name() is called here, so a null type throws before any request is built.
		NSMeapLogger.d("--------->"+type.name());
		// Maps the enum to the code the service expects. For example, NSMEAP_CAPTCHA_CHAR sends
		// "1" and NSMEAP_CAPTCHA_NUM sends "2". Every constant has a branch, so the initial "0" is
		// only the starting value.
		if(type.name().equals(CodeType.NSMEAP_CAPTCHA_NUMANDChAR.name())){
			types = "0";
		}else if(type.name().equals(CodeType.NSMEAP_CAPTCHA_CHAR.name())){
			types = "1";
		}else if(type.name().equals(CodeType.NSMEAP_CAPTCHA_NUM.name())){
			types = "2";
		}else if(type.name().equals(CodeType.NSMEAP_CAPTCHA_CHINESE.name())){
			types = "3";
		}else if(type.name().equals(CodeType.NSMEAP_CAPTCHA_ARITHMETIC.name())){
			types = "4";
		}else if(type.name().equals(CodeType.NSMEAP_CAPTCHA_IDIOM.name())){
			types = "5";
		}
		
		request.getBody().putParameter("type", StringEndpoint.get(types));
        request.getBody().putParameter("eventId", StringEndpoint.get("loginAuthen"));
        try 
        {
        	// Errors thrown while creating the client or posting are only printed, and no message
        	// reaches mHandler, so refresh stays at its previous value.
        	NSMeapHttpClient client = new NSMeapHttpClient(context);
        	client.post(request, new NSMeapDataBeanHttpResponseHandler(request,context)
        	{
        		@Override
        		public void onSuccess(int responseKind, Header[] headers,Object object) 
        		{
        			super.onSuccess(responseKind, headers,object);
        			// The callback hands the response object to mHandler, and the view is updated
        			// inside handleMessage.
        			Message msg = mHandler.obtainMessage();
        			msg.obj = object;
        			NSMeapLogger.i("AuthCode Success :: " + msg.obj.toString());
        			mHandler.sendMessage(msg);
        		}

        		@Override
        		public void onFailure(Exception error, String content) 
        		{
        			super.onFailure(error, content);
        			// On failure, the exception goes through the same handler, which sees it is
        			// not an NSMeapHttpResponse and only logs it, still enabling refresh.
        			Message msg = mHandler.obtainMessage();
        			msg.obj = error;
        			NSMeapLogger.e("AuthCode Failure :: " + content);
        			mHandler.sendMessage(msg);
        		}
        	});
		} 
        catch (Exception e) 
        {
        	e.printStackTrace();
		}
	}

	/** 处理图形验证码请求结果并显示图片 */
	private final android.os.Handler mHandler = new android.os.Handler() 
	{
		// The handler is created with no explicit Looper, so it runs on the looper of the thread
		// that built the view, and setImageBitmap happens there.
		@Override
        public void handleMessage(Message msg) 
		{
			// This is set before the result is checked, so even a failed load lets the user tap to
			// retry.
			refresh = true;
			try
			{
				if (null != msg.obj && msg.obj instanceof NSMeapHttpResponse) 
				{
					NSMeapHttpResponse httpResponse = (NSMeapHttpResponse)msg.obj;
					if (null != httpResponse.getBody().getResponseBean()) 
					{
						// A successful body is expected to hold a file endpoint "captcha" with the
						// image bytes and a "sessionId" endpoint. If either is missing or has
						// another type, the exception is caught below and the old image and
						// sessionID remain.
						FileEndpoint file = (FileEndpoint)httpResponse.getBody().getResponseBean().getEndpoint("captcha");
						sessionID  = httpResponse.getBody().getResponseBean().getEndpoint("sessionId").toString();
						setImageBitmap(BitmapFactory.decodeByteArray(file.getValue().getFileContent(), 0,file.getValue().getFileContent().length));
						NSMeapLogger.i("AuthCodeView sessionID = " + sessionID);
						// The captcha endpoint is replaced by a fixed text before toJson, so the
						// logged body carries that text instead of the image content.
						NSMeapLogger.i("AuthCodeView body = "+ httpResponse.getBody().getResponseBean().replaceEndpoint("captcha", StringEndpoint.get("成功返回图形验证码！")).toJson());
					}
					else 
					{
						NSMeapLogger.e("AuthCodeView response error");
					}
				}
				else 
				{
					NSMeapLogger.e("AuthCodeView msg.obj :: " + msg.obj.toString());
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	};
	
	public interface AuthCodeViewClickListener{
		public void onClick();
	}
	
	public interface ValidatieListener{
		public boolean response(boolean isSuccess,String result);
	}
	
	/**
	 * An empty or null code is rejected at once without a network call. listener must be non-null
	 * because it is called directly on every path.
	 */
	public void validate(String authStr,final ValidatieListener listener){
		if(TextUtils.isEmpty(authStr)){
			listener.response(false, "验证码不能为空");
		}else{
			NSMeapHttpRequest httpRequest = new NSMeapHttpRequest();
			NSMeapHttpRequest.RequestHead head = httpRequest.getHead();
			NSMeapHttpRequest.RequestBody body = httpRequest.getBody();
			httpRequest.setSign(true);
			httpRequest.setForce(true);					
			head.setInteface("c.n.m.captcha.ICaptcha").setMethod("check");
			body.putParameter("captcha",StringEndpoint.get(authStr));
			// getSessionID() is null until a load succeeds or setSessionID is called.
			body.putParameter("sessionId",StringEndpoint.get(getSessionID()));
			body.putParameter("deviceId",NSMeapSdk.getDeviceId());

			// A new handler is created on each call, bound to the calling thread's looper, so the
			// listener runs on that thread.
			final Handler mHandler = new Handler(new Handler.Callback() {
				
				@Override
				public boolean handleMessage(Message msg) {
					// what == 505 is the marker set in sendFailureMessage. Otherwise, head code 0
					// means the check passed, 200 means an expired or wrong code, and any other
					// code returns the error bean's JSON. If msg.obj is not an NSMeapHttpResponse,
					// the listener is not called.
					if(msg.what==505){
						listener.response(false,"验证码较验失败");
					}else if(msg.obj instanceof NSMeapHttpResponse){
						NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
						if(response.getHead().getCode().getValue().intValue()==0)
							listener.response(true,response.getBody().getResponseBean().toJson());
						else if(response.getHead().getCode().getValue().intValue()==200)
							listener.response(false, "验证码过期或错误");
						else
							listener.response(false, response.getBody().getErrorBean().toJson());
					}
			        return false;
				}
			});


	        try 
	        {
	        	NSMeapHttpClient client = new NSMeapHttpClient(context);
	        	client.post(httpRequest, new NSMeapDataBeanHttpResponseHandler(httpRequest,context)
	        	{
	        		@Override
	        		public void onSuccess(int responseKind, Header[] headers,Object object) 
	        		{
	        			super.onSuccess(responseKind, headers,object);
	        			NSMeapLogger.i("AuthCode validate Success :: " + object.toString());
	        			Message msg = mHandler.obtainMessage();
	        			// responseKind is copied into what, and only the 505 value is treated
	        			// specially above.
	        			msg.what = responseKind;
	        			msg.obj = object;
	        			mHandler.sendMessage(msg);
	        		}

	        		@Override
	        		protected void sendFailureMessage(Exception error, String content) 
	        		{
	        			super.sendFailureMessage(error, content);
	        			NSMeapLogger.e("AuthCode validate  Failure :: " + content);
	        			Message msg = mHandler.obtainMessage();
	        			msg.what = 505;
	        			msg.obj = error;
	        			mHandler.sendMessage(msg);
	        		}
	        	});
			} 
	        catch (Exception e) 
	        {
	        	e.printStackTrace();
	        	// A failure to create or post the request is reported synchronously, with the
	        	// exception message.
	        	listener.response(false, e.getMessage());
			}
		}
		
	}
}
