/*
 * Translates server status codes into localized messages. getErrorCode switches on the code and
 * asks NSMeapSdk.getString for a key spelled like the matching field name, returning an empty
 * string for any code it doesn't list, including 0. The switch uses literal case values, not the
 * fields, so changing a field's value doesn't change which message a code gets. The fields group
 * the codes by hundreds: 100 to 125 for request handling and transport, 200 to 205 for server-side
 * processing, 300 to 304 for call limits, 400 to 403 for file transfer and 500 to 501 for device
 * registration.
 */
package com.alritro.meap.core.net.http.response;

import com.alritro.meap.core.NSMeapSdk;

/**
 * <p>@Description 服务器返回状态码
 *
 */
public class NSMeapResponseCode {
    /**
     * These fields are package-private, static and not final; only the two registration codes
     * below are public.
     */
    static int ERR_NO_RESPOND                               = 100; //服务器无响应    
    static int ERR_RESPONSE_TIMEOUT                         = 101; //服务器 处理超时    
    static int ERR_FORMAT_INCORRECT                         = 102; //格式错误，请确认请求是否正确 
    static int ERR_UNKOWN_METHOD                            = 103; //请求方法异常 
    static int ERR_SERVICE_NOT_FOUND                        = 104; //接口未找到 
    static int ERR_SERVICE_DEPRECATED                       = 105; //接口已过期 
    static int ERR_SSL_REQUIRED                             = 106; //必须使用ssl 请求
    static int ERR_CIPHER_REQUIRED                          = 107; //必须使用cipher方式进行加密传输 
    static int ERR_APPTOKEN_UNKNOWN                         = 108; //非法apptoken，此apptoken无法验证     
    static int ERR_APPTOKEN_VERIFY                          = 109; //apptoken 验证失败或已过期 
    static int ERR_INVALID_SIGN                             = 110; //无效签名信息       
    static int ERR_UNKOWN_SIGNER                            = 111; //未知签名方请检查appKey是否正确     
    static int ERR_SERVICE_INTERNAL_EXCEPTION               = 112; //接口内部异常 
    static int ERR_INVALID_PARAMETER                        = 113; //无效参数 
    static int ERR_LOGGED_REQUIRED                          = 114; //务必带上认证信息 
    static int ERR_REQUEST_ABORTED                          = 115; //非法请求，已阻止     
    static int ERR_REQUEST_CONTENT                          = 116; //内容获取失败，请检查网络或稍候重试   
    static int ERR_DECRYPTION_FAILED                        = 117; //解密失败
    static int ERR_ENCRYPTION_FAILED                        = 118; //加密失败
    static int ERR_UNKONW_CIPHER_ALGORITHM                  = 119; //未知的加密算法
    static int ERR_DECOMPRESSION_FAILED                     = 120; //解压缩失败
    static int ERR_UNKONW_COMPRESSION_ALGORITHM             = 121; //未知的压缩算法
    static int ERR_COMPRESSION_FAILED                       = 122; //压缩失败
    static int ERR_ILLEGAL_CLIENT                           = 123; //非法客户端请求 
    static int ERR_ILLEGAL_RESPONSE                         = 124; //无效的结果返回！  
    static int ERR_RESPONSE_SIGN                            = 125; //返回结果签名失败
    
    
    static int ERR_REQUEST                              = 200; //客户端请求异常  
    static int ERR_SERVICE_DRIVEN                       = 201; //服务处理器启动异常  
    static int ERR_UNKONW_HANDLER                       = 202; //未知服务处理器  
    static int ERR_INTERNAL_NETWORK                     = 203; //网络异常  
    static int ERR_INTERNAL_SERIALIZATION               = 204; //序列化异常  
    static int ERR_INTERNAL_RESPONSE                    = 205; //子项目异常  
    
    
    static int ERR_REQUEST_OVERRUN                      = 300; //服务调用超量  
    static int ERR_APPTOKEN_REQUEST_OVERRUN             = 301; //禁止非授权应用调用  
    static int ERR_SESSION_REQUEST_OVERRUN              = 302; //会话用户调用禁止
    /**
     * 303 carries no description; its message comes from the ERR_SERVICE_INVOKE_OVERRUN key.
     */
    static int ERR_SERVICE_INVOKE_OVERRUN               = 303;
    static int ERR_SERVICE_INVOKE_QTS_OVERRUN           = 304; //服务超量，请升级到付费版本  
    
    /**
     * File codes 400 to 403 cover a missing file, a transfer fault, a failed verification and an
     * upload failure.
     */
    static int ERR_FILE_NOT_EXISTS                      = 400; //文件不存在  
    static int ERR_FILE_STATUS_EXCPT                    = 401; //文件传输异常  
    static int ERR_FILE_VERIFY_FAIL                     = 402; //文件验证失败  
    static int ERR_UPLOAD_HANDLER                       = 403; //文件上传异常  
    

    /**
     * Only these two codes are public, so they are the only ones readable outside this package.
     */
    public static int ERR_REG_DEVICE_DUPLICATE = 500 ;//设备重复注册
    public static int ERR_REG_VERIFY_FAIL = 501 ;//注册验证失败
    /**
     * 根据服务器返回的状态码获取提示信息
     * @param errorCode 状态码
     * @return 提示信息，未知状态码返回空字符串
     */
    public static String getErrorCode(int errorCode) {
        // NSMeapHttpResponse.build tests this empty default with TextUtils.isEmpty to decide
        // whether to fill in a missing error message.
        String errorCodeMessage = "";
        switch (errorCode) {
            // Each case passes the key with the same spelling as its field, so 100 asks for
            // ERR_NO_RESPOND; what comes back for a key the SDK lacks depends on
            // NSMeapSdk.getString.
            case 100:
                errorCodeMessage = NSMeapSdk.getString("ERR_NO_RESPOND");
                break;
            case 101:
                errorCodeMessage = (NSMeapSdk.getString("ERR_RESPONSE_TIMEOUT"));
                break;
            case 102:
                errorCodeMessage = (NSMeapSdk.getString("ERR_FORMAT_INCORRECT"));
                break;
            case 103:
                errorCodeMessage = (NSMeapSdk.getString("ERR_UNKOWN_METHOD"));
                break;
            case 104:
                errorCodeMessage = (NSMeapSdk.getString("ERR_SERVICE_NOT_FOUND"));
                break;
            case 105:
                errorCodeMessage = (NSMeapSdk.getString("ERR_SERVICE_DEPRECATED"));
                break;
            case 106:
                errorCodeMessage = (NSMeapSdk.getString("ERR_SSL_REQUIRED"));
                break;
            case 107:
                errorCodeMessage = (NSMeapSdk.getString("ERR_CIPHER_REQUIRED"));
                break;
            case 108:
                errorCodeMessage = (NSMeapSdk.getString("ERR_APPTOKEN_UNKNOWN"));
                break;
            case 109:
                errorCodeMessage = (NSMeapSdk.getString("ERR_APPTOKEN_VERIFY"));
                break;
            case 110:
                errorCodeMessage = (NSMeapSdk.getString("ERR_INVALID_SIGN"));
                break;
            case 111:
                errorCodeMessage = (NSMeapSdk.getString("ERR_UNKOWN_SIGNER"));
                break;
            case 112:
                errorCodeMessage = (NSMeapSdk.getString("ERR_SERVICE_INTERNAL_EXCEPTION"));
                break;
            case 113:
                errorCodeMessage = (NSMeapSdk.getString("ERR_INVALID_PARAMETER"));
                break;
            case 114:
                errorCodeMessage = (NSMeapSdk.getString("ERR_LOGGED_REQUIRED"));
                break;
            case 115:
                errorCodeMessage = (NSMeapSdk.getString("ERR_REQUEST_ABORTED"));
                break;
            // NSMeapHttpResponse's code constants stop at 115, so codes 116 to 125 are named only
            // here.
            case 116:
                errorCodeMessage = (NSMeapSdk.getString("ERR_REQUEST_CONTENT"));
                break;
            case 117:
                errorCodeMessage = (NSMeapSdk.getString("ERR_DECRYPTION_FAILED"));
                break;
            case 118:
                errorCodeMessage = (NSMeapSdk.getString("ERR_ENCRYPTION_FAILED"));
                break;
            case 119:
                errorCodeMessage = (NSMeapSdk.getString("ERR_UNKONW_CIPHER_ALGORITHM"));
                break;
            case 120:
                errorCodeMessage = (NSMeapSdk.getString("ERR_DECOMPRESSION_FAILED"));
                break;
            case 121:
                errorCodeMessage = (NSMeapSdk.getString("ERR_UNKONW_COMPRESSION_ALGORITHM"));
                break;
            case 122:
                errorCodeMessage = (NSMeapSdk.getString("ERR_COMPRESSION_FAILED"));
                break;
            case 123:
                errorCodeMessage = (NSMeapSdk.getString("ERR_ILLEGAL_CLIENT"));
                break;
            case 124:
                errorCodeMessage = (NSMeapSdk.getString("ERR_ILLEGAL_RESPONSE"));
                break;
            case 125:
                errorCodeMessage = (NSMeapSdk.getString("ERR_RESPONSE_SIGN"));
                break;
            // The 200 group starts here; there is no case between 125 and 200, so a code such as
            // 150 falls to the empty default.
            case 200:
                errorCodeMessage = (NSMeapSdk.getString("ERR_REQUEST"));
                break;
            case 201:
                errorCodeMessage = (NSMeapSdk.getString("ERR_SERVICE_DRIVEN"));
                break;
            case 202:
                errorCodeMessage = (NSMeapSdk.getString("ERR_UNKONW_HANDLER"));
                break;
            case 203:
                errorCodeMessage = (NSMeapSdk.getString("ERR_INTERNAL_NETWORK"));
                break;
            case 204:
                errorCodeMessage = (NSMeapSdk.getString("ERR_INTERNAL_SERIALIZATION"));
                break;
            case 205:
                errorCodeMessage = (NSMeapSdk.getString("ERR_INTERNAL_RESPONSE"));
                break;
            // Limit codes 300 to 304; 304 is the only one without a matching constant in
            // NSMeapHttpResponse.
            case 300:
                errorCodeMessage = (NSMeapSdk.getString("ERR_REQUEST_OVERRUN"));
                break;
            case 301:
                errorCodeMessage = (NSMeapSdk.getString("ERR_APPTOKEN_REQUEST_OVERRUN"));
                break;
            case 302:
                errorCodeMessage = (NSMeapSdk.getString("ERR_SESSION_REQUEST_OVERRUN"));
                break;
            case 303:
                errorCodeMessage = (NSMeapSdk.getString("ERR_SERVICE_INVOKE_OVERRUN"));
                break;
            case 304:
                errorCodeMessage = (NSMeapSdk.getString("ERR_SERVICE_INVOKE_QTS_OVERRUN"));
                break;
            case 400:
                errorCodeMessage = (NSMeapSdk.getString("ERR_FILE_NOT_EXISTS"));
                break;
            case 401:
                errorCodeMessage = (NSMeapSdk.getString("ERR_FILE_STATUS_EXCPT"));
                break;
            case 402:
                errorCodeMessage = (NSMeapSdk.getString("ERR_FILE_VERIFY_FAIL"));
                break;
            case 403:
                errorCodeMessage = (NSMeapSdk.getString("ERR_UPLOAD_HANDLER"));
                break;
            // These cases match the literals 500 and 501 even though public fields
            // ERR_REG_DEVICE_DUPLICATE and ERR_REG_VERIFY_FAIL exist for them.
            case 500:
                errorCodeMessage = (NSMeapSdk.getString("ERR_REG_DEVICE_DUPLICATE"));
                break;
            case 501:
                errorCodeMessage = (NSMeapSdk.getString("ERR_REG_VERIFY_FAIL"));
                break;
        }
        // Messages come back unchanged, so an empty string from getString looks to callers the
        // same as an unknown code.
        return errorCodeMessage;
    }
}
