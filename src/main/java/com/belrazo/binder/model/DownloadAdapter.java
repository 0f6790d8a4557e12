package com.belrazo.binder.model;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

/**
 * Turns the core's answers to a download (a property that is a local file path) into the
 * listener's calls: progress while pending, the path under the key when done, or the error.
 */
public class DownloadAdapter implements MxBinderSdk.OnResponseListener {
    private final String key;
    private final EntityBase.OnDownloadListener listener;

    public DownloadAdapter(String key, EntityBase.OnDownloadListener listener) {
        this.key = key;
        this.listener = listener;
    }

    @Override
    public void onResponse(JsonResponse response, String requestId) {
        if (listener == null) {
            return;
        }
        JsonResponseData data = response.getDatas();
        switch (response.getCodeType()) {
            case PENDING:
                listener.onProgressUpdate(requestId, data.longValueWithKey("bytes_received"),
                        data.longValueWithKey("bytes_total"));
                break;
            case SUCCESS:
                listener.onComplete(requestId, data.stringValueWithKey(key));
                break;
            default:
                listener.onError(requestId, response.getErrorCode(), response.getErrorDescription());
                break;
        }
    }
}
