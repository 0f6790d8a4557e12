package com.baoyz.swipemenulistviewsample;

public final class R {
    public static final class drawable {
        public static final int ic_action_about = 2130837857;
        public static final int ic_action_discard = 2130837858;
        public static final int ic_action_favorite = 2130837859;
        public static final int ic_action_good = 2130837860;
        public static final int ic_action_important = 2130837861;
        public static final int ic_action_share = 2130837862;
        public static final int ic_delete = 2130837867;
        public static final int swipemenu_launcher = 2130838357;
    }

    public static final class id {
        public static final int button1 = 2131689955;
        public static final int button2 = 2131690460;
        public static final int iv_icon = 2131690318;
        public static final int listView = 2131689778;
        public static final int tv_name = 2131690319;
    }

    public static final class layout {
        public static final int activity_list = 2130968640;
        public static final int activity_main = 2130968644;
        public static final int item_list_app = 2130968811;
    }

    public static final class string {
        public static final int app_name = 2131230740;
        public static final int hello_world = 2131231374;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131492877;
        public static final int AppTheme = 2131492921;
    }
}
