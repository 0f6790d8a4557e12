/*
 * Integer error codes 0 through 10, each paired by its name suffix with a readable English message
 * string.
 */
package com.obvivex.betalksdk.common;

public interface SDKErrorInfo {
    /**
     * As interface fields these are implicitly public static final ints, so callers compare codes
     * by value.
     */
    int SDKErrorCode_Unknown = 0;
    int SDKErrorCode_NotLinked = 1;

    int SDKErrorCode_NoNetwork = 2;
    int SDKErrorCode_NoPermission = 3;
    int SDKErrorCode_ExceedLimit = 4;

    int SDKErrorCode_Timeout = 5;
    int SDKErrorCode_InvalidAccount = 6;
    int SDKErrorCode_InvalidObject = 7;
    int SDKErrorCode_PreconditionNotSatisfied = 8;
    int SDKErrorCode_InvalidRequest = 9;
    int SDKErrorCode_NotSupport = 10;

    /**
     * Each message shares its code's suffix; for example SDKErrorCode_Timeout (5) pairs with
     * SDKErrorMsg_Timeout, "Request timeout".
     */
    String SDKErrorMsg_Unknown = "Unknown error";
    String SDKErrorMsg_NotLinked = "No account is linked yet";
    String SDKErrorMsg_NoNetwork = "No network connection";
    String SDKErrorMsg_NoPermission = "No permission for the request";
    String SDKErrorMsg_ExceedLimit = "Exceed limit of the user\u2019s plan";

    String SDKErrorMsg_Timeout = "Request timeout";
    String SDKErrorMsg_InvalidAccount = "Invalid account info";
    String SDKErrorMsg_InvalidObject = "Some object related with the request is invalid";
    String SDKErrorMsg_PreconditionNotSatisfied = "The precondition of the request is not satisfied";
    String SDKErrorMsg_InvalidRequest = "The request is not valid which typically means parameter error";
    String SDKErrorMsg_NotSupport = "The request is not supported by the device or declined by the user";
}
