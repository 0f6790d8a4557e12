package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.Arrays;
import java.util.UUID;

/** An element drawn on a page (a shape, text, a signature field), as SVG. */
public class BinderPageElement extends EntityBase {

    public String getSvgTag() {
        return super.getProperty("svg_tag");
    }

    /** The element's type; a sign field's is one of SignUtils' types. */
    public int getType() {
        return super.getPropertyIntValue("type");
    }

    /** The same element as a signature field. */
    public BinderSignatureElement toSignatureElement() {
        BinderSignatureElement element = new BinderSignatureElement();
        element.setObjectId(mObjectId);
        element.setId(mId);
        return element;
    }

    /** The local path of the element's resource of that name (an image a field shows), from the core. */
    public void fetchResourcePath(final String name, final Interactor.Callback<String> callback) {
        JsonRequest req = new JsonRequest("RETRIEVE_PROPERTY");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(mObjectId);
        req.setItemId(mId);
        req.addDataItem("properties", Arrays.asList(name));
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    String path = response.getDatas().stringValueWithKey(name);
                    if (path == null || path.isEmpty()) {
                        callback.onError(404, "No resource " + name);
                    } else {
                        callback.onCompleted(path);
                    }
                } else if (response.isRequestDone()) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }
}
