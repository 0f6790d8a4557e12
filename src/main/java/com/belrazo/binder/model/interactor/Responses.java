/*
 * Adapts an SDK response listener to an Interactor.Callback, so each caller supplies only the
 * Reader that turns the answer's data into a result.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

/**
 * Turns a core answer into a callback's call: the result read from the answer's data on success,
 * the error code and description otherwise.
 */
class Responses {

    interface Reader<T> {
        T read(JsonResponseData data);
    }

    /**
     * For requests with no result: success completes the callback with null.
     */
    static MxBinderSdk.OnResponseListener of(final Interactor.Callback<Void> callback) {
        return of(callback, new Reader<Void>() {
            @Override
            public Void read(JsonResponseData data) {
                return null;
            }
        });
    }

    static <T> MxBinderSdk.OnResponseListener of(final Interactor.Callback<T> callback, final Reader<T> reader) {
        return new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Answers not marked done are ignored. A null callback makes every answer ignored,
                // so callers may pass null when they want no outcome.
                if (!response.isRequestDone() || callback == null) {
                    return;
                }
                // The reader runs only on success; on failure it is skipped and the error code and
                // description go to onError.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    callback.onCompleted(reader.read(response.getDatas()));
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        };
    }
}
