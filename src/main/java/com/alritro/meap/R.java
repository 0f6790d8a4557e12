package com.alritro.meap;

/**
 * 类名称：R
 * 功能描述：项目资源类
 */
public final class R {

    // 视图id: the app's own (com.alritro.rmad.R.id), which aapt numbers
    public static final class id {
        public static final int title = com.alritro.rmad.R.id.title;

        public static final int icon = com.alritro.rmad.R.id.icon;
    }

    //文件格式字符串组的引用    
    public static final class array {
        public static final int fileEndingAudio = 0x7f090001;

        public static final int fileEndingExcel = 0x7f090002;

        public static final int fileEndingHtml = 0x7f090003;

        public static final int fileEndingImage = 0x7f090004;

        public static final int fileEndingPdf = 0x7f090005;

        public static final int fileEndingPpt = 0x7f090006;

        public static final int fileEndingVideo = 0x7f090008;

        public static final int fileEndingWord = 0x7f090009;

        public static final int fileEndWithTxt = 0x7f09000f;
    }
    
    //错误描述资源的引用
    public static final class string {
        public static final int ERR_REQUEST_ABORTED = 0x7f080148;

        public static final int ERR_SERVICE_DEPRECATED = 0x7f08014d;

        public static final int ERR_SSL_REQUIRED = 0x7f080154;

        public static final int ERR_UNKOWN_METHOD = 0x7f080158;

        public static final int ERR_UNKOWN_SIGNER = 0x7f080159;

        public static final int ERR_UNKONW_CIPHER_ALGORITHM = 0x7f080155;

        public static final int ERR_UNKONW_COMPRESSION_ALGORITHM = 0x7f080156;

        public static final int ERR_UNKONW_HANDLER = 0x7f080157;

        public static final int ERR_UPLOAD_HANDLER = 0x7f08015a;

        public static final int ERR_FORMAT_INCORRECT = 0x7f08013b;

        public static final int ERR_FILE_NOT_EXISTS = 0x7f080138;

        public static final int ERR_FILE_STATUS_EXCPT = 0x7f080139;

        public static final int ERR_FILE_VERIFY_FAIL = 0x7f08013a;

        /**
         * uniqueDeviceId 重复。设备注册保存 uniqueDeviceId 时发现该字段已存在。
         */
        public static final int ERR_REG_DEVICE_DUPLICATE = 0x7f080145;
        /******************** MEAP服务端响应错误描述 *********************/
        /**
         * 未知的应用令牌异常
         */
        public static final int ERR_APPTOKEN_UNKNOWN = 0x7f080131;
        
        /**
         * 应用令牌校验不通过
         */
        public static final int ERR_APPTOKEN_VERIFY = 0x7f080132;
        
        /**
         * 客户端请求过期
         */
        public static final int ERR_REQUEST_OVERRUN = 0x7f08014a;
        
        /**
         * 参数非法
         */
        public static final int ERR_INVALID_PARAMETER = 0x7f080141;
        
        /**
         * 请求内容异常
         */
        public static final int ERR_REQUEST_CONTENT = 0x7f080149;
        
        /**
         * 签名无效
         */
        public static final int ERR_INVALID_SIGN = 0x7f080142;
        
        /**
         * 强制要求Msg加密传输
         */
        public static final int ERR_CIPHER_REQUIRED = 0x7f080133;
        
        /**
         * 压缩执行异常
         */
        public static final int ERR_COMPRESSION_FAILED = 0x7f080134;
        
        /**
         * 解压缩执行异常
         */
        public static final int ERR_DECOMPRESSION_FAILED = 0x7f080135;
        
        /**
         * 解密执行异常
         */
        public static final int ERR_DECRYPTION_FAILED = 0x7f080136;
        
        /**
         * 加密执行异常
         */
        public static final int ERR_ENCRYPTION_FAILED = 0x7f080137;
        
        /**
         * 强制要求已登录
         */
        public static final int ERR_LOGGED_REQUIRED = 0x7f080143;
        
        /**
         * 应用令牌请求过载
         */
        public static final int ERR_APPTOKEN_REQUEST_OVERRUN = 0x7f080130;
        
        /**
         * 会话请求过载
         */
        public static final int ERR_SESSION_REQUEST_OVERRUN = 0x7f080153;
        
        /**
         * 注册校验失败
         */
        public static final int ERR_REG_VERIFY_FAIL = 0x7f080146;
        
        /**
         * 服务未找到
         */
        public static final int ERR_SERVICE_NOT_FOUND = 0x7f080152;
        
        /**
         * 服务返回驱动异常
         */
        public static final int ERR_SERVICE_DRIVEN = 0x7f08014e;
        
        /**
         * 服务访问过载
         */
        public static final int ERR_SERVICE_INVOKE_OVERRUN = 0x7f080150;
        
        /**
         * 服务TPS过载
         */
        public static final int ERR_SERVICE_INVOKE_QTS_OVERRUN = 0x7f080151;
        
        /**
         * 服务内部异常
         */
        public static final int ERR_SERVICE_INTERNAL_EXCEPTION = 0x7f08014f;
        
        /**
         * 服务未响应
         */
        public static final int ERR_NO_RESPOND = 0x7f080144;
        
        /**
         * 非法的客户端
         */
        public static final int ERR_ILLEGAL_CLIENT = 0x7f08013c;
        
        /**
         * 响应超时
         */
        public static final int ERR_RESPONSE_TIMEOUT = 0x7f08014c;
        
        /**
         * 非法的响应
         */
        public static final int ERR_ILLEGAL_RESPONSE = 0x7f08013d;
        
        /**
         * 内部错误(响应)
         */
        public static final int ERR_INTERNAL_RESPONSE = 0x7f08013f;
        
        /**
         * 响应签名异常
         */
        public static final int ERR_RESPONSE_SIGN = 0x7f08014b;
        
        /**
         * 内部错误(序列化)
         */
        public static final int ERR_INTERNAL_SERIALIZATION = 0x7f080140;
        
        /**
         * 内部错误(网络)
         */
        public static final int ERR_INTERNAL_NETWORK = 0x7f08013e;
        
        /**
         * 请求错误
         */
        public static final int ERR_REQUEST = 0x7f080147;
    }
}
