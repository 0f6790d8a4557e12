package com.belrazo.isdk.protocol;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The core's answer to a request: its code (success, error or still pending), the error code and
 * description, and the data. getDatas gives the data as one JsonResponseData.
 */
public class JsonResponse {

    public enum ResponseCodeType {
        SUCCESS, PENDING, ERROR
    }

    private final JSONObject json;
    private final ResponseCodeType codeType;

    public JsonResponse(String text) {
        JSONObject parsed;
        try {
            parsed = new JSONObject(text == null || text.isEmpty() ? "{}" : text);
        } catch (JSONException e) {
            parsed = new JSONObject();
        }
        json = parsed;
        String code = json.optString("code", "ERROR");
        ResponseCodeType type;
        try {
            type = ResponseCodeType.valueOf(code);
        } catch (IllegalArgumentException e) {
            type = ResponseCodeType.ERROR;
        }
        codeType = type;
    }

    public ResponseCodeType getCodeType() {
        return codeType;
    }

    public String getRequestId() {
        return json.optString("id", null);
    }

    public int getErrorCode() {
        return json.optInt("error_code", codeType == ResponseCodeType.ERROR ? -1 : 0);
    }

    public String getErrorDescription() {
        return json.optString("error_description", "");
    }

    public boolean isRequestSuccess() {
        return codeType == ResponseCodeType.SUCCESS;
    }

    /**
     * A request is done once it is no longer pending: it succeeded or failed.
     */
    public boolean isRequestDone() {
        return codeType != ResponseCodeType.PENDING;
    }

    public boolean isRequestPending() {
        return codeType == ResponseCodeType.PENDING;
    }

    public JsonResponseData getDatas() {
        JSONObject data = json.optJSONObject("data");
        return new JsonResponseData(data != null ? data : new JSONObject());
    }

    /**
     * A list of strings at the top of the response (such as the ids under "data").
     */
    public String[] stringArrayValueWithKey(String key) {
        return new JsonResponseData(json).stringArrayValueWithKey(key).toArray(new String[0]);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
