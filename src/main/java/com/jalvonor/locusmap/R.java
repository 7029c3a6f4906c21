package com.jalvonor.locusmap;

public final class R {
    private R() {}
    public static final class drawable {
        private drawable() {}
        public static final int blue=0x7f010000;
        public static final int btn_show_layers=0x7f010001;
        public static final int end=0x7f010002;
        public static final int file=0x7f010003;
        public static final int gpx=0x7f010004;
        public static final int ic_launcher=0x7f010005;
        public static final int icon_geo=0x7f010006;
        public static final int marker=0x7f010007;
        public static final int mylocation=0x7f010008;
        public static final int record=0x7f010009;
        public static final int start=0x7f01000a;
        public static final int warn=0x7f01000b;
    }
    public static final class id {
        private id() {}
        public static final int LinearLayout1=0x7f020000;
        public static final int bmapView=0x7f020001;
        public static final int button_about=0x7f020002;
        public static final int button_nomap=0x7f020003;
        public static final int button_quit=0x7f020004;
        public static final int button_server=0x7f020005;
        public static final int button_set=0x7f020006;
        public static final int button_start=0x7f020007;
        public static final int button_stop=0x7f020008;
        public static final int editText=0x7f020009;
        public static final int imageButton_clear=0x7f02000a;
        public static final int imageButton_location=0x7f02000b;
        public static final int imageView_icon=0x7f02000c;
        public static final int linearLayout=0x7f02000d;
        public static final int linearLayout_info=0x7f02000e;
        public static final int listView=0x7f02000f;
        public static final int normal=0x7f020010;
        public static final int preferences=0x7f020011;
        public static final int radioGroup1=0x7f020012;
        public static final int satellite=0x7f020013;
        public static final int scrollView=0x7f020014;
        public static final int textView1=0x7f020015;
        public static final int textView2=0x7f020016;
        public static final int textView_alt=0x7f020017;
        public static final int textView_alt_max=0x7f020018;
        public static final int textView_copyright=0x7f020019;
        public static final int textView_distance=0x7f02001a;
        public static final int textView_duration=0x7f02001b;
        public static final int textView_info=0x7f02001c;
        public static final int textView_name=0x7f02001d;
        public static final int textView_size=0x7f02001e;
        public static final int textView_speed_avg=0x7f02001f;
        public static final int textView_speed_max=0x7f020020;
        public static final int textView_time=0x7f020021;
        public static final int textView_time_end=0x7f020022;
        public static final int textView_time_start=0x7f020023;
        public static final int textView_upload=0x7f020024;
        public static final int textView_version=0x7f020025;
    }
    public static final class layout {
        private layout() {}
        public static final int activity_current=0x7f030000;
        public static final int activity_gpxlist=0x7f030001;
        public static final int activity_history=0x7f030002;
        public static final int activity_menu=0x7f030003;
        public static final int activity_nomap=0x7f030004;
        public static final int item=0x7f030005;
    }
    public static final class string {
        private string() {}
        public static final int app_name=0x7f040000;
    }
    public static final class xml {
        private xml() {}
        public static final int preferences=0x7f050000;
    }
}
