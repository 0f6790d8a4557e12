package com.alritro.plugin;

/**
 * 这是宿主为了解决宿主所有页面需要用到的资源id值而实现；
 */
public final class R {

    public static final class string {
        public static final int ERR_APPTOKEN_REQUEST_OVERRUN = 2131231024;
        public static final int ERR_APPTOKEN_UNKNOWN = 2131231025;
        public static final int ERR_APPTOKEN_VERIFY = 2131231026;
        public static final int ERR_CIPHER_REQUIRED = 2131231027;
        public static final int ERR_COMPRESSION_FAILED = 2131231028;
        public static final int ERR_DECOMPRESSION_FAILED = 2131231029;
        public static final int ERR_DECRYPTION_FAILED = 2131231030;
        public static final int ERR_ENCRYPTION_FAILED = 2131231031;
        public static final int ERR_FILE_NOT_EXISTS = 2131231032;
        public static final int ERR_FILE_STATUS_EXCPT = 2131231033;
        public static final int ERR_FILE_VERIFY_FAIL = 2131231034;
        public static final int ERR_FORMAT_INCORRECT = 2131231035;
        public static final int ERR_ILLEGAL_CLIENT = 2131231036;
        public static final int ERR_ILLEGAL_RESPONSE = 2131231037;
        public static final int ERR_INTERNAL_NETWORK = 2131231038;
        public static final int ERR_INTERNAL_RESPONSE = 2131231039;
        public static final int ERR_INTERNAL_SERIALIZATION = 2131231040;
        public static final int ERR_INVALID_PARAMETER = 2131231041;
        public static final int ERR_INVALID_SIGN = 2131231042;
        public static final int ERR_LOGGED_REQUIRED = 2131231043;
        public static final int ERR_NO_RESPOND = 2131231044;
        public static final int ERR_REG_DEVICE_DUPLICATE = 2131231045;
        public static final int ERR_REG_VERIFY_FAIL = 2131231046;
        public static final int ERR_REQUEST = 2131231047;
        public static final int ERR_REQUEST_ABORTED = 2131231048;
        public static final int ERR_REQUEST_CONTENT = 2131231049;
        public static final int ERR_REQUEST_OVERRUN = 2131231050;
        public static final int ERR_RESPONSE_SIGN = 2131231051;
        public static final int ERR_RESPONSE_TIMEOUT = 2131231052;
        public static final int ERR_SERVICE_DEPRECATED = 2131231053;
        public static final int ERR_SERVICE_DRIVEN = 2131231054;
        public static final int ERR_SERVICE_INTERNAL_EXCEPTION = 2131231055;
        public static final int ERR_SERVICE_INVOKE_OVERRUN = 2131231056;
        public static final int ERR_SERVICE_INVOKE_QTS_OVERRUN = 2131231057;
        public static final int ERR_SERVICE_NOT_FOUND = 2131231058;
        public static final int ERR_SESSION_REQUEST_OVERRUN = 2131231059;
        public static final int ERR_SSL_REQUIRED = 2131231060;
        public static final int ERR_UNKONW_CIPHER_ALGORITHM = 2131231061;
        public static final int ERR_UNKONW_COMPRESSION_ALGORITHM = 2131231062;
        public static final int ERR_UNKONW_HANDLER = 2131231063;
        public static final int ERR_UNKOWN_METHOD = 2131231064;
        public static final int ERR_UNKOWN_SIGNER = 2131231065;
        public static final int ERR_UPLOAD_HANDLER = 2131231066;
        public static final int unnormal_error_code = 2131231009;
        public static final int wrong_response_code = 2131231011;
        public static final int app_name = 2131230740;
        public static final int address_list_is_the_newest_version = 2131230864;
        public static final int close_stream_failed = 2131230886;
        public static final int company_not_exist = 2131230887;
        public static final int data_exception = 2131230888;
        public static final int data_parse_failed = 2131230889;
        public static final int download_department_file = 2131230907;
        public static final int download_department_file_failed = 2131230908;
        public static final int download_file_failed = 2131230909;
        public static final int download_statistic_information = 2131230910;
        public static final int download_user_file_ = 2131230911;
        public static final int init_department_information = 2131230915;
        public static final int init_user__information = 2131230916;
        public static final int init_user_extra_information = 2131230917;
        public static final int insert_department_data_exception = 2131230918;
        public static final int insert_into_local_database_exception = 2131230919;
        public static final int io_exception = 2131230920;
        public static final int leading_in_department_information = 2131230923;
        public static final int leading_in_user_extra_information = 2131230924;
        public static final int leading_in_user_information = 2131230925;
        public static final int login_user_center_failed = 2131230926;
        public static final int modify_local_userinfo_failed = 2131230927;
        public static final int net_work_bad = 2131230928;
        public static final int network_exception = 2131230929;
        public static final int parse_failed = 2131230931;
        public static final int password_error = 2131230932;
        public static final int read_file_failed = 2131230943;
        public static final int request_server_failed = 2131230944;
        public static final int response_body_is_null = 2131230945;
        public static final int server_exception = 2131230946;
        public static final int user_not_exist = 2131231010;
        public static final int company_cannot_find = 2131231216;
        public static final int hello_blank_fragment = 2131231373;
        public static final int login_state_timeout = 2131231448;
        public static final int request_code_failed = 2131231653;
        public static final int setting_pwd_failed = 2131231703;
        public static final int user_info_cannot_find = 2131231984;
        public static final int username_password_error = 2131231990;
    }

    public static final class drawable {
		public static final int background = 2130837601;
		public static final int shape_progressbar_mini = 2130838180;
		public static final int shape_progressbar_bg = 2130838179;
		public static final int uc_launcher = 2130838406;
	}


    public static final class array {
	    public static final int fileEndingAndroid = 2131296256;
	    public static final int fileEndingAudio = 2131296257;
	    public static final int fileEndingExcel = 2131296258;
	    public static final int fileEndingHtml = 2131296259;
	    public static final int fileEndingImage = 2131296260;
	    public static final int fileEndingPdf = 2131296261;
	    public static final int fileEndingPpt = 2131296262;
	    public static final int fileEndingRar = 2131296263;
	    public static final int fileEndingVideo = 2131296264;
	    public static final int fileEndingWord = 2131296265;
	    public static final int fileEndingZip = 2131296266;
	    public static final int fileEndWithTxt = 2131296271;
	}
    
    public static final class style {
		public static final int AppTheme = 2131492921;
		public static final int AppBaseTheme = 2131492877;
		public static final int StyleProgressBarMini = 2131493074;
	}
}
