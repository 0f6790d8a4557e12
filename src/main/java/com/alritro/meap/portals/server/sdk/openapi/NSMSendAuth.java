/*
 * Defines the Bundle keys and the two message types of an authorization exchange between
 * applications. Req is written by the requester with toBundle, read back with fromBundle, and then
 * checkArgs decides whether to act on it; Resp goes the other way using the same keys for command
 * type and transaction. The sender's package travels under KEY_FROM_PACKAGE, which NSMMessage and
 * NSMMessageActivity add themselves.
 */
package com.alritro.meap.portals.server.sdk.openapi;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * 第三方应用授权登录：Req 为第三方应用发来的授权请求，Resp 为返回给它的登录凭证，二者都以 Bundle 在应用间传递
 */
public final class NSMSendAuth {

	/** 命令类型：授权登录 */
	public static final int COMMAND_SENDAUTH = 1;

	/** 请求方应用包名 */
	public static final String KEY_FROM_PACKAGE = "_mmessage_fromPackage";
	public static final String KEY_COMMAND_TYPE = "_nsmapi_command_type";
	public static final String KEY_TRANSACTION = "_nsmapi_transaction";
	public static final String KEY_REQ_SCOPE = "_nsmapi_sendauth_req_scope";
	public static final String KEY_REQ_STATE = "_nsmapi_sendauth_req_state";
	public static final String KEY_RESP_ERRCODE = "_nsmapi_sendauth_resp_errcode";
	public static final String KEY_RESP_ERRSTR = "_nsmapi_sendauth_resp_errstr";
	public static final String KEY_RESP_TOKEN = "_nsmapi_sendauth_resp_token";
	public static final String KEY_RESP_EXPIRE_DATE = "_nsmapi_sendauth_resp_expire_date";
	public static final String KEY_RESP_USER_NAME = "_nsmapi_sendauth_resp_user_name";

	/**
	 * Private constructor: only the constants and nested classes are used.
	 */
	private NSMSendAuth() {
	}

	/**
	 * 授权请求
	 */
	public static class Req {
		/** 请求标识，原样带回响应 */
		public String transaction;
		/** 申请的授权范围 */
		public String scope;
		/** 请求方自定的状态，原样带回响应 */
		public String state;
		/**
		 * Set only by fromBundle, so checkArgs returns false on a request built locally that never
		 * went through fromBundle.
		 */
		private int commandType;

		public int getType() {
			return COMMAND_SENDAUTH;
		}

		public void toBundle(Bundle bundle) {
			bundle.putInt(KEY_COMMAND_TYPE, getType());
			bundle.putString(KEY_TRANSACTION, transaction);
			bundle.putString(KEY_REQ_SCOPE, scope);
			bundle.putString(KEY_REQ_STATE, state);
		}

		public void fromBundle(Bundle bundle) {
			// A bundle without the type key gives 0, which never equals COMMAND_SENDAUTH, so
			// checkArgs rejects it.
			commandType = bundle.getInt(KEY_COMMAND_TYPE, 0);
			transaction = bundle.getString(KEY_TRANSACTION);
			scope = bundle.getString(KEY_REQ_SCOPE);
			state = bundle.getString(KEY_REQ_STATE);
		}

		/**
		 * 是否为有效的授权请求：命令类型为授权且带有请求标识
		 */
		public boolean checkArgs() {
			// Example: type 1 with transaction "t1" passes; type 1 with an empty transaction
			// fails.
			return commandType == getType() && !TextUtils.isEmpty(transaction);
		}
	}

	/**
	 * 授权响应
	 */
	public static class Resp {
		/** 0 表示成功 */
		public int errCode;
		public String errStr;
		/** 对应请求的标识 */
		public String transaction;
		/** 登录凭证(ssoTicket) */
		public String accsscetoken;
		/** 凭证过期时间 */
		public long expireDate;
		public String userName;

		public int getType() {
			return COMMAND_SENDAUTH;
		}

		public void toBundle(Bundle bundle) {
			bundle.putInt(KEY_COMMAND_TYPE, getType());
			bundle.putString(KEY_TRANSACTION, transaction);
			bundle.putInt(KEY_RESP_ERRCODE, errCode);
			bundle.putString(KEY_RESP_ERRSTR, errStr);
			bundle.putString(KEY_RESP_TOKEN, accsscetoken);
			bundle.putLong(KEY_RESP_EXPIRE_DATE, expireDate);
			bundle.putString(KEY_RESP_USER_NAME, userName);
		}

		public void fromBundle(Bundle bundle) {
			transaction = bundle.getString(KEY_TRANSACTION);
			// Missing keys give 0, null and 0L; the command type is not read back, so this
			// checkArgs does not look at it.
			errCode = bundle.getInt(KEY_RESP_ERRCODE);
			errStr = bundle.getString(KEY_RESP_ERRSTR);
			accsscetoken = bundle.getString(KEY_RESP_TOKEN);
			expireDate = bundle.getLong(KEY_RESP_EXPIRE_DATE);
			userName = bundle.getString(KEY_RESP_USER_NAME);
		}

		public boolean checkArgs() {
			// Valid when it reports an error, or on success when it carries a token: errCode 0
			// with a null token fails, and errCode -1 with no token passes.
			return errCode != 0 || !TextUtils.isEmpty(accsscetoken);
		}
	}
}
