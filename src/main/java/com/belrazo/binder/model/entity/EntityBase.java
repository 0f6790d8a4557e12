/*
 * Base for binder entities identified by an object id and an item id, whose properties are fetched
 * by key from MxBinderSdk. Each typed getter returns a default (0, false or null) when no SDK is
 * set, reads straight from the SDK when caching is off, and otherwise serves or fills a per-key
 * map. setCacheEnabled toggles caching and empties that map on every call, while
 * getPropertyValueAsync sends a RETRIEVE_PROPERTY request for a single key. Equality uses the
 * runtime class plus both ids, and hashing uses both ids.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public abstract class EntityBase {
    protected MxBinderSdk mBinderSdk;
    protected String mObjectId;
    protected String mId;
    /**
     * Off by default, so reads go to the SDK every time until setCacheEnabled(true) is called.
     */
    private boolean cacheEnabled = false;
    /**
     * Keyed by property name only, so while caching is on each key should be read through one
     * typed getter, because the stored object is cast back to that getter's type.
     */
    private Map<String, Object> propertyCache = new HashMap<>();

    public interface OnDownloadListener {
        void onProgressUpdate(String requestId, long recerived, long total);
        void onError(String requestId, int errorCode, String errorDescription);
        void onComplete(String requestId, String filePath);
    }

    public EntityBase(MxBinderSdk binderSdk, String object, String id) {
        mBinderSdk = binderSdk;
        mObjectId = object;
        mId = id;
    }

    public EntityBase() {
        // Uses the SDK from SdkFactory with empty object and item ids, which setObjectId and setId
        // can fill in later.
        this("", "");
    }

    public EntityBase(String objectId) {
        this(objectId, "");
    }

    public EntityBase(String objectId, String itemId) {
        this(SdkFactory.getBinderSdk(), objectId, itemId);
    }

    public String getObjectId() {
        return mObjectId;
    }

    public void setObjectId(String objectId) {
        mObjectId = objectId;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    protected int getPropertyIntValue(String key) {
        int value;

        if(mBinderSdk == null) {
            value = 0;
        } else if(cacheEnabled) {
            if(propertyCache.containsKey(key)) {
                value = (int) propertyCache.get(key);
            } else {
                value = mBinderSdk.getPropertyIntValue(mObjectId, mId, key);
                propertyCache.put(key, value);
            }
        } else {
            value = mBinderSdk.getPropertyIntValue(mObjectId, mId, key);
        }

        return value;
    }

    protected long getPropertyLongValue(String key) {
        long value;

        if(mBinderSdk == null) {
            value = 0;
        } else if(cacheEnabled) {
            if(propertyCache.containsKey(key)) {
                value = (long) propertyCache.get(key);
            } else {
                value = mBinderSdk.getPropertyLongValue(mObjectId, mId, key);
                propertyCache.put(key, value);
            }
        } else {
            value = mBinderSdk.getPropertyLongValue(mObjectId, mId, key);
        }

        return value;
    }

    protected String getProperty(String key) {
        String str;

        if(mBinderSdk == null) {
            str = null;
        } else if(cacheEnabled) {
            // containsKey separates a cached null string from an uncached key, so a null result is
            // not fetched again.
            if(propertyCache.containsKey(key)) {
                str = (String) propertyCache.get(key);
            } else {
                str = mBinderSdk.getPropertyStringValue(mObjectId, mId, key);
                propertyCache.put(key, str);
            }
        } else {
            str = mBinderSdk.getPropertyStringValue(mObjectId, mId, key);
        }

        return str;
    }

    protected boolean getPropertyBoolValue(String key){
        boolean value;

        if(mBinderSdk == null) {
            value = false;
        } else if(cacheEnabled) {
            if(propertyCache.containsKey(key)) {
                value = (boolean) propertyCache.get(key);
            } else {
                value = mBinderSdk.getPropertyBoolValue(mObjectId, mId, key);
                propertyCache.put(key, value);
            }
        } else {
            value = mBinderSdk.getPropertyBoolValue(mObjectId, mId, key);
        }

        return value;
    }

    protected void getPropertyValueAsync(String key, String requestId, MxBinderSdk.OnResponseListener callback) {
        // With no SDK nothing is sent and the callback is never invoked.
        if(mBinderSdk != null) {
            JsonRequest req = new JsonRequest("RETRIEVE_PROPERTY");
            req.setRequestId(requestId);
            req.setObjectId(mObjectId);
            req.setItemId(mId);
            req.addDataItem("properties", Arrays.asList(key));
            // Progress reporting is requested only when there is a listener to receive it.
            if(callback != null) {
                req.setReportProgress(true);
            }
            mBinderSdk.sendRequest(req, callback);
        }

    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("EntityBase{");
        sb.append("mId='").append(mId).append('\'');
        sb.append(", mObjectId='").append(mObjectId).append('\'');
        sb.append('}');
        return sb.toString();
    }

    protected boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public void setCacheEnabled(boolean enabled) {
        this.cacheEnabled = enabled;
        // The map is cleared on both enable and disable, so values cached earlier are never served
        // after the cache is switched back on.
        propertyCache.clear();
    }

    @Override
    public boolean equals(Object o) {
        boolean result;
        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else {
            EntityBase that = (EntityBase) o;
            result = new EqualsBuilder().append(mId, that.mId).append(mObjectId, that.mObjectId).isEquals();
        }
        return result;
    }

    @Override
    public int hashCode() {
        // The hash omits the class, so same-id entities of different classes share a hash but
        // still compare unequal.
        return new HashCodeBuilder(17, 37).append(mId).append(mObjectId).toHashCode();
    }

    protected ArrayList<String> getPropertyStringArrayValue(String key) {
        ArrayList<String> array;

        if (mBinderSdk == null) {
            array = null;
        } else if (cacheEnabled) {
            if (propertyCache.containsKey(key)) {
                // The cached list is returned as stored, so callers share one instance while
                // caching is on.
                array = (ArrayList<String>) propertyCache.get(key);
            } else {
                array = mBinderSdk.getPropertyStringArrayValue(mObjectId, mId, key);
                propertyCache.put(key, array);
            }
        } else {
            array = mBinderSdk.getPropertyStringArrayValue(mObjectId, mId, key);
        }

        return array;
    }

}
