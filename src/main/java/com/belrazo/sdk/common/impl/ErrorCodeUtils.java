/*
 * Translates error codes from lower layers into the SDK's small code set, 0 through 10, and maps
 * those SDK codes to fixed English messages. Callers elsewhere in this code first convert a raw
 * code with one of the convertToSDKErrorCode overloads, then pass the result to
 * convertToSDKErrorMessage, so the two kinds of switch must agree on what each SDK code means. Any
 * unlisted input falls back to 0, "Unknown error".
 */
package com.belrazo.sdk.common.impl;

import com.belrazo.meetsdk.SessionError;

public class ErrorCodeUtils {

    /**
     * Maps integer codes from request callbacks. For example, 404 becomes 7, which the message
     * switch turns into "Some object related with the request is invalid", and 408 becomes 5,
     * "Request timeout". This overload never yields 10.
     */
    public static int convertToSDKErrorCode(int errorCode) {
        // Convert to sdk error
        int result;
        switch (errorCode) {
            case 10201:
                result = 1;
                break;
            case 3000:
                result = 2;
                break;
            case 403:
                result = 3;
                break;
            // Several distinct inputs share one SDK code; everything in this group becomes 4, the
            // plan-limit code.
            case 100:
            case 110:
            case 120:
            case 130:
            case 150:
            case 160:
            case 170:
            case 413:
                result = 4;
                break;
            case 404:
            case 406:
            case 409:
            case 60010:
            case 60020:
                result = 7;
                break;
            case 412:
                result = 8;
                break;
            case 400:
                result = 9;
                break;
            case 401:
                result = 6;
                break;
            case 408:
                result = 5;
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }

    /**
     * Expects an SDK code, not a raw one. A raw value such as 404 falls through to the default and
     * reads "Unknown error".
     */
    public static String convertToSDKErrorMessage(int errorCode) {
        // Convert to sdk error
        String result;
        switch (errorCode) {
            case 0:
                result = "Unknown error";
                break;
            case 1:
                result = "No account is linked yet";
                break;
            case 2:
                result = "No network connection";
                break;
            case 3:
                result = "No permission for the request";
                break;
            case 4:
                result = "Exceed limit of the user\u2019s plan";
                break;
            case 5:
                result = "Request timeout";
                break;
            case 6:
                result = "Invalid account info";
                break;
            case 7:
                result = "Some object related with the request is invalid";
                break;
            case 8:
                result = "The precondition of the request is not satisfied";
                break;
            case 9:
                result = "The request is not valid which typically means parameter error";
                break;
            case 10:
                result = "The request is not supported by the device or declined by the user";
                break;
            default:
                result = "Unknown error";
                break;
        }
        return result;
    }

    /**
     * Maps a meeting-session error by its numeric code. 0x00000001 returns 0, the same as the
     * default branch, and 10 is produced only here. Throws on a null sessionError, because
     * getErrorCode is called unconditionally.
     */
    public static int convertToSDKErrorCode(SessionError sessionError) {
        // Convert to sdk error
        int result;
        switch (sessionError.getErrorCode()) {
            case 0x00000001:
                result = 0;
                break;
            case 0x00000002:
                result = 9;
                break;
            case 0x00000004:
            case 0x00000003:
                result = 2;
                break;
            case 0x00000102:
            case 0x00000202:
            case 0x00000203:
                result = 8;
                break;
            case 0x00000104:
            case 0x00000303:
            case 0x00000307:
                result = 7;
                break;
            case 0x00000204:
            case 0x00000302:
                result = 3;
                break;
            case 0x00000403:
            case 0x00000503:
                result = 10;
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }
}
