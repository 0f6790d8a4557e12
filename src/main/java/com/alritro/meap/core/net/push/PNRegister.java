/*
 * Registers with the push SDK only when the shared-preference flag "meap_shared_pushtoken_new"
 * reads "changed", and handles the SDK's results in pushHandler. After a successful registration,
 * a background thread checks every 10 seconds, for up to 18 rounds, whether the new registration
 * id differs from the stored one, and if so posts a modifyPushId request. After a failed
 * registration, a single retry thread calls SDK.onRegister every 10 seconds until registration
 * succeeds or 18 rounds pass. The volatile fields isFix, isRegiest, count and isRetrying are
 * shared between the handler and these threads and are what end their loops.
 */
package com.alritro.meap.core.net.push;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torlazo.hpe.SDK;
import com.alritro.meap.core.NSMeapSdk;
import com.alritro.meap.core.common.utils.SharedUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.http.NSMeapDataBeanHttpResponseHandler;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.util.NSMeapLogger;

import org.apache.http.Header;

public class PNRegister {
	volatile boolean isFix = true;
	Context mContext;
	volatile boolean isRegiest = true;
	volatile int count = 0;
	volatile boolean isRetrying = false;
	String saveId;
	String newPushToken;

	/**
	 * 构造函数。
	 * 
	 * @param mContext
	 */
	public PNRegister(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * 注册或是判断Pn服务的连接和设置消息回调函数
	 */
	public void PnRegiestConn() {
		String flag = SharedUtil.getString(mContext,
				"meap_shared",
				"meap_shared_pushtoken_new");
		// 仅在标识为新token时重新注册
		if (flag.equals("changed")) {
			// The handler is set before registration starts, so it is in place when a result can
			// arrive.
			CopyOfPNReceiver.setPnHandler(pushHandler);
			SDK.onRegister(mContext);
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs PNRegister, so
	 * that thread must have one, and messages are handled there.
	 */
	Handler pushHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			NSMeapLogger.e("获取推送消息code:" + msg.what);
			switch (msg.what) {
			// 注册结果返回
			case PNConstants.HPNS_MSG_WHAT_REGID:
				int pncode = msg.getData().getInt("code");
				if (pncode == PNConstants.HPNS_CODE_SUCCESS) {
					// Clearing isRegiest ends any running retry loop at its next check, and count
					// is reset so polling gets a full 18 rounds.
					isRegiest = false;
					isFix = true;
					count = 0;
					newPushToken = msg.getData().getString("registration_id");
					NSMeapLogger.d("NSMEAP", "获取新注册的newPushToken:"
							+ newPushToken);
					// Sleeps before each check and exits when a check finds the ids equal, when
					// the server update succeeds, or after 18 rounds (18 × 10 s = 180 s).
					new Thread() {
						@Override
						public void run() {
							while (isFix) {
								try {
									sleep(10000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								checkPushTokenChanged(mContext, newPushToken);
								count++;
								if (count >= 18) {
									isFix = false;
								}
							}
						}
					}.start();

				} else if (!isRetrying) {
					isRetrying = true;
					// 注册失败时每10秒再进行注册一次，最多注册三分钟
					new Thread() {
						@Override
						public void run() {
							while (isRegiest) {
								try {
									sleep(10000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								SDK.onRegister(mContext);
								count++;
								if (count >= 18) {
									isRegiest = false;
								}
							}
							isRetrying = false;
						}
					}.start();
				}

				break;
			// A failure in disposePNMessage is logged and swallowed, so the handler keeps
			// processing later messages.
			case PNConstants.HPNS_MSG_WHAT_NEWMESSAGE:
				DataBean mDataBean = (DataBean) msg.getData().getSerializable(
						"message");
				NSMeapLogger.i("zzDataBean=" + mDataBean);
				try {
					NSMeapSdk.disposePNMessage(mDataBean);
				} catch (Exception e1) {
					e1.printStackTrace();
					NSMeapLogger.e(e1.getMessage());
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 推送id发生了变化时，需要改变服务器中存储的id
	 */
	private void checkPushTokenChanged(Context ctx, final String newPushToken) {
		// 获取先前注册成功后保存的registrationID
		saveId = SharedUtil.getString(ctx, "meap_shared",
				"meap_shared_regid");
		NSMeapLogger.d("NSMEAP", "注册成功--saveId:" + saveId);
		// A stored id equal to the new one needs no server update, so polling stops.
		if (saveId.equals(newPushToken)) {
			isFix = false;
		}
		// An empty stored id means no earlier successful registration, so no request is sent and
		// polling simply runs out its 18 rounds.
		if (!saveId.equals("") && !saveId.equals(newPushToken)) {
			// 获取变化后的新pushToken，给存储起来方便对比
			SharedUtil.putString(ctx, "meap_shared",
					"meap_shared_pushtoken_changed", newPushToken);
			// The request calls modifyPushId on the registration interface, with the new token as
			// the "pushToken" body parameter.
			NSMeapHttpRequest mHttpRequest = NSMeapHttpRequest.get();
			mHttpRequest.getHead()
					.setMethod(StringEndpoint.get("modifyPushId"))
					.setInteface(
							StringEndpoint.get("c.n.m.reg.IReg"));
			mHttpRequest
					.getHead()
					.setReg(
							NSMeapHttpRequest.Reg.mobile);
			mHttpRequest
					.getBody()
					.putParameter("pushToken",
							StringEndpoint.get(newPushToken));
			try {
				NSMeapHttpClient client = new NSMeapHttpClient(ctx);
				NSMeapDataBeanHttpResponseHandler mHandler = new NSMeapDataBeanHttpResponseHandler(
						mHttpRequest, ctx) {
					// Storing the id as the new reference and deleting both flags stops
					// PnRegiestConn from registering again until the flag is set to "changed" once
					// more.
					public void onSuccess(int statusCode, Header[] headers,
							Object object) {
						super.onSuccess(statusCode, headers, object);
						NSMeapLogger.e("onSuccess---pushtoken修改成功!");
						// 保存本次注册返回成功的新id,当id再次发生变化时得以作为参考
						SharedUtil.putString(mContext,
								"meap_shared",
								"meap_shared_regid", newPushToken);
						// 清除已变化的标识
						SharedUtil.deleteString(mContext,
								"meap_shared",
								"meap_shared_pushtoken_changed");
						// 清除当前新注册的标识
						SharedUtil.deleteString(mContext,
								"meap_shared",
								"meap_shared_pushtoken_new");
						// 修改pushtoken成功后，使线程退出循环
						isFix = false;
					}

					@Override
					public void onFailure(Exception error) {
						super.onFailure(error);
						NSMeapLogger.d("onFailure---pushtoken修改失败!" + error);
					}
				};
				// The outcome arrives only through mHandler; a failure leaves isFix set, so the
				// next polling round retries.
				client.post(mHttpRequest, mHandler);
			} catch (Exception e) {
				NSMeapLogger.d("NSMEAP", e.getMessage());
			}
		}
	}
}
