/*
 * Keeps the bound tenant's flag, id, name, contact and alias, plus message filter settings, in a
 * private SharedPreferences file behind one shared instance. getInstance must run with a Context
 * before any instance method, since they all read the static preferences it sets. Setters write
 * with apply, so getters see the change at once while the disk write happens in the background.
 * String getters return an empty string for a key that was never set.
 */
package com.alritro.nest.bind.net;

import android.content.Context;
import android.content.SharedPreferences;

public class TenantSP {

    private static final String FILENAME = "tenant";

    private static final String SP_KEY_BIND_TENANT_BOUND = "bindTenantBound";
    private static final String SP_KEY_BIND_TENANT_ID = "bindTenantId";
    private static final String SP_KEY_BIND_TENANT_NAME = "bindTenantName";
    private static final String SP_KEY_BIND_TENANT_CONTACT = "bindTenantContact";
    private static final String SP_KEY_BIND_TENANT_ALIAS = "bindTenantAlias";
    private static final String SP_KEY_FILTER_SCOPE = "filterScope";
    private static final String SP_KEY_FILTER_CONTENT = "filterContent";

    /**
     * Values for the filter scope; FILTER_BOTH stands for message and email together, as
     * shouldFilterMessage reads it.
     */
    public static int FILTER_NONE = 0;
    public static int FILTER_MESSAGE = 1;
    public static int FILTER_EMAIL = 2;
    public static int FILTER_BOTH = 3;


    private static TenantSP mTenantSp;
    private static SharedPreferences mShare;

    private TenantSP() {

    }

    public static TenantSP getInstance(Context context) {
        // Only the first call creates the instance and opens the file; later calls ignore their
        // context and reuse what is stored.
        if (mTenantSp == null || mShare == null) {
            mTenantSp = new TenantSP();
            // MODE_PRIVATE keeps the file readable only by this app.
            mShare = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        }
        return mTenantSp;
    }

    public void setBindTenantBound(boolean b) {
        mShare.edit().putBoolean(SP_KEY_BIND_TENANT_BOUND, b).apply();
    }

    public boolean getBindTenantBound() {
        return mShare.getBoolean(SP_KEY_BIND_TENANT_BOUND, false);
    }

    public void setBindTenantId(String id) {
        mShare.edit().putString(SP_KEY_BIND_TENANT_ID, id).apply();
    }

    public String getBindTenantId() {
        return mShare.getString(SP_KEY_BIND_TENANT_ID, "");
    }

    public void setBindTenantName(String name) {
        mShare.edit().putString(SP_KEY_BIND_TENANT_NAME, name).apply();
    }

    public String getBindTenantName() {
        return mShare.getString(SP_KEY_BIND_TENANT_NAME, "");
    }

    public void setBindTenantContact(String contacts) {
        mShare.edit().putString(SP_KEY_BIND_TENANT_CONTACT, contacts).apply();
    }

    public String getBindTenantContact() {
        return mShare.getString(SP_KEY_BIND_TENANT_CONTACT, "");
    }

    public void setBindTenantAlias(String alias) {
        mShare.edit().putString(SP_KEY_BIND_TENANT_ALIAS, alias).apply();
    }

    public String getBindTenantAlias() {
        return mShare.getString(SP_KEY_BIND_TENANT_ALIAS, "");
    }

    public void setFilterScope(int scope) {
        mShare.edit().putInt(SP_KEY_FILTER_SCOPE, scope).apply();
    }

    public boolean shouldFilterMessage() {
        // An unset scope reads as 0, FILTER_NONE, giving false; for example scope 3 returns true
        // and scope 2 returns false.
        int scope = mShare.getInt(SP_KEY_FILTER_SCOPE, 0);
        return scope == FILTER_MESSAGE || scope == FILTER_BOTH;
    }

    public void setFilterContent(String filterContent) {
        mShare.edit().putString(SP_KEY_FILTER_CONTENT, filterContent).apply();
    }

    public String getFilterContent() {
        return mShare.getString(SP_KEY_FILTER_CONTENT, "");
    }

}
