package com.nordenex.component.video;

public final class R {
    public static final class drawable {
        public static final int ic_action_search=0x7f02001d;
        public static final int ic_launcher=0x7f02001e;
    }
    public static final class id {
        public static final int progress_small=0x01010000;
        public static final int videoview_loading=0x7f060056;
        public static final int videoview_videoplayer=0x7f060055;
    }
    public static final class layout {
        public static final int activity_video_player=0x7f03000a;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int hello_world=0x7f040001;
        public static final int menu_settings=0x7f040002;
        public static final int title_activity_video_player=0x7f040003;
    }
    public static final class style {
        public static final int AppTheme=0x7f050000;
    }
}
