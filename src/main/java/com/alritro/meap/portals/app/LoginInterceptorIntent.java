/*
 * Handles third-party login requests that arrive by intent, and checks or ends the SSO session
 * over HTTP. isThridOrigin and getLoginIntent both read an NSMSendAuth.Req from the intent extras
 * and accept it only when checkArgs passes and the activity was started for a result, so
 * getCallingPackage is non-null. On acceptance, getLoginIntent answers with the current ticket,
 * expiry and user name, registers the ticket with the token provider, returns the answer to the
 * caller and finishes. checkLoginState and logOut post the ticket stored in the "imusername"
 * preferences asynchronously. They report through ResultCallback, and success means
 * res[0].h[0]["code.i"] equals 0.
 */
package com.alritro.meap.portals.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import com.alritro.UcManager;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.http.NSMeapAsyncHttpResponseHandler;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.portals.server.sdk.NSMMessage.NSMMessage;
import com.alritro.meap.portals.server.sdk.NSMMessage.NSMMessageActivity;
import com.alritro.meap.portals.server.sdk.openapi.NSMSendAuth;
import com.alritro.model.User;
import com.alritro.nest.NSIMService;
import com.alritro.nest.RmadApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginInterceptorIntent {

	/**
	 * The incoming intent; getLoginIntent also writes the response extras back into it before
	 * handing it back as the result.
	 */
	private Intent mIntent;

	public LoginInterceptorIntent(Intent intent) {
		this.mIntent = intent;
	}

	/**
	 * 判断是否是第三方请求
	 */
	public boolean isThridOrigin(Activity activity) {

		NSMSendAuth.Req request = new NSMSendAuth.Req();
		mIntent.getStringExtra("_mmessage_fromPackage");
		// Without extras the request keeps its defaults and goes to checkArgs unfilled.
		if (mIntent.getExtras() != null) {
			request.fromBundle(mIntent.getExtras());

		}
		// 只认以 startActivityForResult 拉起本界面的应用, 不信 intent 里自报的包名
		return request.checkArgs() && activity.getCallingPackage() != null;
	}

	/**
	 * 返回请求登录信息
	 */
	public boolean getLoginIntent(Activity activity) {
		// Stays false unless the request is valid and a calling package exists, so the caller
		// knows whether the activity was finished.
		boolean success = false;
		NSMSendAuth.Req request = new NSMSendAuth.Req();
		//从哪个包请求: 系统给出的调用方, 不是 intent 里自报的包名
		 String apppackeg = activity.getCallingPackage();
		if (mIntent.getExtras() != null) {
			request.fromBundle(mIntent.getExtras());

		}

		if (request.checkArgs() && apppackeg != null) {
		
		NSIMService nsImservice = NSIMService.getInstance(activity);
		Bundle data = new Bundle();

		NSMSendAuth.Resp resp = new NSMSendAuth.Resp();
		// Response carries the live SSO ticket, its timeout and user name, and echoes the
		// request's transaction so the caller can pair reply with request.
		resp.accsscetoken=nsImservice.getSSoTicket();
		resp.errCode = 0;
			resp.expireDate = nsImservice.getTimeOut();
		resp.transaction = request.transaction;
		resp.userName=nsImservice.getUserName();
		// The same Bundle goes into mIntent, the message send and returnResult, so all three carry
		// identical fields.
		resp.toBundle(data);
		mIntent.putExtras(data);

			// Adds "<ticket>/" and "<ticket>/#" patterns so the provider's query and getType can
			// match URIs built from this ticket; this must happen before the caller queries the
			// provider.
			NSMealAppTokenDataContentProvider.addURI(nsImservice
					.getSSoTicket());
		NSMMessage.send(activity,  apppackeg, data);
			NSMMessageActivity.returnResult(activity, mIntent,apppackeg, data);
		activity.finish();
			success = true;
		}

		return success;
	}

	public interface InterfaceCheckLoginListener {

		public void onCheck();

		public void onFail();

		public void onSccusse();
	}

	/**
	 * Builds a checkSSOTicket request with the stored nid, or "" if none is stored, and the given
	 * ticket, then posts it synchronously.
	 */
	private Message syncRequestSSOUserInfo(String ssoToken,
			RmadApplication application) {
		SharedPreferences loginPref = application.getSharedPreferences(
				"imusername", 0);
		String usernid = loginPref.getString("nid", "");
		NSMeapLogger.i("w.w usernid :: " + usernid);
		NSMeapHttpRequest meapHttpRequest = new NSMeapHttpRequest();
		meapHttpRequest
				.getHead()
				.setInteface(
						StringEndpoint
								.get("com.alritro.meap.gome.IGomeService"))
				.setMethod("checkSSOTicket")
				.setDeviceId(AppUtil.getDeviceId(application));
		NSMeapHttpRequest.RequestBody body = meapHttpRequest.getBody();
		body.putParameter("companyAlias", "gome");
		body.putParameter("userId", usernid);
		body.putParameter("SSOTicket", ssoToken);
		// Type 4 only shows up as arg1 of the error Message if the post throws.
		return syncSendMessageToServer(meapHttpRequest, body,
				4, application);
	}

	/**
	 * Returns SyncPost's Message; if it throws, returns a Message with what=505, obj set to the
	 * exception and arg1 set to type.
	 */
	private Message syncSendMessageToServer(
			NSMeapHttpRequest mNSMeapHttpRequest,
			NSMeapHttpRequest.RequestBody mRequestBody, int type,
			RmadApplication application) {
		Message mMessage = null;

		try {
			NSMeapHttpClient mNSMeapHttpClient = new NSMeapHttpClient(
					application);

			mMessage = mNSMeapHttpClient.SyncPost(mNSMeapHttpRequest);
		} catch (Exception mException) {
			mMessage = new Message();
			mMessage.what = 505;
			mMessage.obj = mException;
			mMessage.arg1 = type;
			mException.printStackTrace();
		}

		return mMessage;
	}

	/**
	 *  .检查是否已经登陆
	 * @param context
	 * @param callback
	 */

	public  void checkLoginState(final Context context,
			final ResultCallback  callback) {
		final  SharedPreferences loginPref = 
				context.getSharedPreferences("imusername", 0);
		NSMeapHttpRequest meapHttpRequest = new NSMeapHttpRequest();
		meapHttpRequest
				.getHead()
				.setInteface(
						StringEndpoint
								.get("com.alritro.meap.api.sso.service.ISsoAPIService"))
				.setMethod("checkTicket")
				.setDeviceId(AppUtil.getDeviceId(context));
		NSMeapHttpRequest.RequestBody body = meapHttpRequest.getBody();
		// An absent ticket is sent as "", which the server then judges.
		body.putParameter("ssoTicket",
				loginPref.getString("ssoticket", ""));
		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(meapHttpRequest,
					new NSMeapAsyncHttpResponseHandler(meapHttpRequest,
							context) {

						@Override
						public void onSuccess(int arg0,
								org.apache.http.Header[] arg1, String arg2) {
							super.onSuccess(arg0, arg1, arg2);
							try {
								// Expected shape is {"res":[{"h":[{"code.i":n}]}]}; only the first
								// element of each array is read.
								JSONObject recMsgJson = new JSONObject(arg2);
								JSONArray recMsgResJsonArray = recMsgJson
										.getJSONArray("res");

								JSONObject jsonObject = (JSONObject) recMsgResJsonArray.get(0);
								JSONObject headJson = (JSONObject) jsonObject
										.getJSONArray("h").get(0);
								int errCode = headJson.getInt("code.i");

								if (0 == errCode) {
									// A failed user lookup is only printed; the callback still
									// gets true, with user null.
									User user = null;
									try {
										user = UcLibrayDBUtils.getInstance(
												context).getUser(
												UcManager.getInstance(context)
														.getUserNid());
									} catch (Exception e) {
										e.printStackTrace();
									}
										callback.onResult(true, user, loginPref.getString("ssoticket", ""));
								

								} else {
									callback.onResult(false, null,null);
								}
							} catch (JSONException e) {
								callback.onResult(false, null,null);
								e.printStackTrace();

							} catch (Exception e) {
								callback.onResult(false, null,null);
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(Exception arg0, String arg1) {
							// The callback sees the failure before the base handler runs.
							callback.onResult(false, null,null);
							super.onFailure(arg0, arg1);
						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *  注销登陆 
	 * @param context
	 * @param callback
	 */
	public  void logOut(final Context context,
			final ResultCallback  callback) {
		final  SharedPreferences loginPref = 
				context.getSharedPreferences("imusername", 0);
		NSMeapHttpRequest meapHttpRequest = new NSMeapHttpRequest();
		meapHttpRequest
				.getHead()
				.setInteface(
						StringEndpoint
								.get("c.n.m.auth.ILogin"))
				.setMethod("loginout")
				.setDeviceId(AppUtil.getDeviceId(context));
		NSMeapHttpRequest.RequestBody body = meapHttpRequest.getBody();
		body.putParameter("SSOTicket",
				loginPref.getString("ssoticket", ""));
		NSMeapHttpClient client = new NSMeapHttpClient(context);
		try {
			client.post(meapHttpRequest,
					new NSMeapAsyncHttpResponseHandler(meapHttpRequest,
							context) {

						@Override
						public void onSuccess(int arg0,
								org.apache.http.Header[] arg1, String arg2) {
							super.onSuccess(arg0, arg1, arg2);
							try {
								JSONObject recMsgJson = new JSONObject(arg2);
								JSONArray recMsgResJsonArray = recMsgJson
										.getJSONArray("res");

								JSONObject jsonObject = (JSONObject) recMsgResJsonArray.get(0);
								JSONObject headJson = (JSONObject) jsonObject
										.getJSONArray("h").get(0);
								int errCode = headJson.getInt("code.i");

								// Logout success carries no user or ticket.
								if (0 == errCode) {
									 
										callback.onResult(true, null,null);
									
								} else {
									callback.onResult(false, null,null);
								}
							} catch (JSONException e) {
								callback.onResult(false, null, null);
								e.printStackTrace();

							}

						}

						@Override
						public void onFailure(Exception arg0, String arg1) {
							callback.onResult(false, null, null);
							super.onFailure(arg0, arg1);
						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	
	}
	/**
	 * 登录检查回调
	 */
	public  static interface ResultCallback {

		/**
		 * result is true only when the server code is 0; user and sso are filled only by
		 * checkLoginState's success path.
		 */
		public void onResult(boolean result, User user, String sso);

	}
}
