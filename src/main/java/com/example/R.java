package com.example;

public final class R {

    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int ic_notification = 0x7f050008;
        public static int ic_launcher_background = 0x7f050006;
        public static int ic_launcher_foreground = 0x7f050007;
    }

    public static final class color {
        private color() {}
        public static int brand_primary  = 0x7f030004;
        public static int brand_secondary = 0x7f030005;
        public static int brand_background = 0x7f030003;
        public static int brand_surface = 0x7f030006;
        public static int white = 0x7f03000d;
        public static int black = 0x7f030002;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f0a0002;
        public static int accessibility_service_description = 0x7f0a0000;
    }

    public static final class xml {
        private xml() {}
        public static int accessibility_service_config = 0x7f0d0000;
        public static int backup_rules = 0x7f0d0001;
        public static int data_extraction_rules = 0x7f0d0002;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f090000;
        public static int ic_launcher_round = 0x7f090001;
    }

    public static final class style {
        private style() {}
        public static int Theme_MyApplication = 0x7f0b000a;
    }
}
