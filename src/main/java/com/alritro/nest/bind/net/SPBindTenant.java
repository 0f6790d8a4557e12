/*
 * Stores whether the device is bound to a tenant, and which tenant id, in a private
 * SharedPreferences file. BindTenantSP is a lazily created singleton. Each getter returns its
 * default, false or an empty string, when its key was never written.
 */
package com.alritro.nest.bind.net;

import android.content.Context;
import android.content.SharedPreferences;

public class SPBindTenant {

	/** 文件名称 */
	public static String FILENAME = "imusername";
	
	/**key相关*/
	public static final String SP_KEY_BIND_TENANT = "bindTenant";
	public static final String SP_KEY_BIND_TENANT_ID = "bindTenantId";
	
	public static class BindTenantSP {
		
		private static BindTenantSP mUtil;
		private static SharedPreferences mShare;
		private Context context;

		private BindTenantSP(Context context) {
			this.context = context;
		}

		public static BindTenantSP getInstance(Context context) {
			// Both statics are created together on the first call and reused afterwards, so any
			// context passed on later calls is not used.
			if (mUtil == null || mShare == null) {
				mUtil = new BindTenantSP(context);
				mShare = context.getSharedPreferences(
						FILENAME, Context.MODE_PRIVATE);
			}
			return mUtil;
		}

		public void setBindTenant(boolean bindTenant) {
			// apply changes the in-memory value at once and writes it to disk in the background.
			mShare.edit().putBoolean(SP_KEY_BIND_TENANT, bindTenant).apply();
		}
		
		public boolean getBindTenant() {
			return mShare.getBoolean(SP_KEY_BIND_TENANT, false);
		}
		
		public void setBindTenantId(String tenantId) {
			mShare.edit().putString(SP_KEY_BIND_TENANT_ID, tenantId).apply();
		}
		
		public String getBindTenantId() {
			return mShare.getString(SP_KEY_BIND_TENANT_ID, "");
		}
	}
}
