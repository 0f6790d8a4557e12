package com.telnotra.qrcode;

public final class R {
    public static final class color {
        public static final int possible_result_points = 2131624147;
        public static final int result_view = 2131624168;
        public static final int viewfinder_mask = 2131624224;
    }

    public static final class drawable {
        public static final int capture = 2130837742;
        public static final int scan_line = 2130838152;
        public static final int scan_mask = 2130838153;
        public static final int title_back_focused = 2130838388;
        public static final int title_back_normal = 2130838389;
        public static final int title_back_pressed = 2130838390;
        public static final int title_bg_alpha = 2130838391;
    }

    public static final class id {
        public static final int about_version_code = 2131689472;
        public static final int auto_focus = 2131689477;
        public static final int bottom_mask = 2131689963;
        public static final int button1 = 2131689955;
        public static final int button_back = 2131689966;
        public static final int capture_containter = 2131689958;
        public static final int capture_crop_layout = 2131689961;
        public static final int capture_preview = 2131689959;
        public static final int capture_scan_line = 2131689962;
        public static final int decode = 2131689479;
        public static final int decode_failed = 2131689480;
        public static final int decode_succeeded = 2131689481;
        public static final int encode_failed = 2131689482;
        public static final int encode_succeeded = 2131689483;
        public static final int gridview = 2131689486;
        public static final int include1 = 2131689954;
        public static final int launch_product_query = 2131689489;
        public static final int left_mask = 2131689964;
        public static final int preview_view = 2131689767;
        public static final int qrcode_bitmap = 2131689957;
        public static final int quit = 2131689495;
        public static final int result = 2131689956;
        public static final int restart_preview = 2131689496;
        public static final int return_scan_result = 2131689497;
        public static final int right_mask = 2131689965;
        public static final int search_book_contents_failed = 2131689500;
        public static final int search_book_contents_succeeded = 2131689501;
        public static final int split = 2131689503;
        public static final int textview_title = 2131689967;
        public static final int top_mask = 2131689960;
        public static final int viewfinder_view = 2131689768;
        public static final int webview = 2131689507;
    }

    public static final class layout {
        public static final int activity_qr_capture = 2130968670;
        public static final int activity_qr_main = 2130968671;
        public static final int activity_qr_scan = 2130968672;
        public static final int activity_qr_title = 2130968673;
    }

    public static final class raw {
        public static final int beep = 2131165184;
        public static final int realm_properties = 2131165186;
    }

    public static final class string {
        public static final int app_name = 2131230740;
        public static final int hello_world = 2131231374;
        public static final int menu_settings = 2131230786;
        public static final int scan_text = 2131231669;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131492877;
        public static final int AppTheme = 2131492921;
    }
}
