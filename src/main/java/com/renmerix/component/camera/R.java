package com.renmerix.component.camera;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static final int bg_bar=0x7f020000;
        public static final int btn_camera=0x7f020003;
        public static final int ic_action_search=0x7f02001d;
        public static final int ic_launcher=0x7f02001e;
        public static final int switch_camera=0x7f02002a;
    }
    public static final class id {
        public static final int camera_barframe=0x7f060057;
        public static final int camera_button_switch=0x7f060059;
        public static final int camera_button_take=0x7f060058;
        public static final int camera_previewframe=0x7f06005a;
        public static final int menu_settings=0x7f060080;
    }
    public static final class layout {
        public static final int camera_activity=0x7f03000b;
    }
    public static final class menu {
        public static final int activity_main=0x7f090000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int hello_world=0x7f040001;
        public static final int menu_settings=0x7f040002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050001;
        public static final int AppTheme=0x7f050000;
    }
}
