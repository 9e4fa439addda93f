package com.braterix.conncountlib;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}
        public static final int layoutManager      = 0x7f0300d8;
        public static final int reverseLayout      = 0x7f030114;
        public static final int spanCount          = 0x7f03012b;
        public static final int stackFromEnd       = 0x7f030131;
    }

    public static final class color {
        private color() {}
        public static final int yiba_onlinedevice_bg = 0x7f05009a;
    }

    public static final class dimen {
        private dimen() {}
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f06007b;
    }

    public static final class drawable {
        private drawable() {}
        public static final int bg_column           = 0x7f07005e;
        public static final int device               = 0x7f070097;
        public static final int yiba_wifi_back       = 0x7f070126;
        public static final int yiba_wifi_connect_loading = 0x7f07012a;
        public static final int yiba_wifi_loading2   = 0x7f07013a;
    }

    public static final class id {
        private id() {}
        public static final int deivce_ip        = 0x7f080080;
        public static final int deivce_mac       = 0x7f080081;
        public static final int device_name      = 0x7f080085;
        public static final int online_device_list   = 0x7f0800d7;
        public static final int online_device_number = 0x7f0800d8;
        public static final int pb_device        = 0x7f0800dc;
        public static final int yiba_close       = 0x7f08018b;
        public static final int item_touch_helper_previous_elevation = 0x7f0800ad;
        public static final int divider          = 0x7f080089;
        public static final int root_layout      = 0x7f0800eb;
    }

    public static final class layout {
        private layout() {}
        public static final int activity_online_device = 0x7f0b0023;
        public static final int yiba_item_device       = 0x7f0b008a;
    }

    public static final class string {
        private string() {}
        public static final int yiba_my_device       = 0x7f0e009f;
        public static final int yiba_online_device   = 0x7f0e00a8;
        public static final int yiba_unknown_device  = 0x7f0e00d3;
    }

    public static final class styleable {
        private styleable() {}
        public static final int[] RecyclerView = {
            16842948, 16842993, 0x7f0300aa, 0x7f0300ab, 0x7f0300ac, 0x7f0300ad, 0x7f0300ae, 0x7f0300d8, 0x7f030114,
            0x7f03012b, 0x7f030131
        };
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_fastScrollEnabled = 2;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
        public static final int RecyclerView_layoutManager = 7;
        public static final int RecyclerView_reverseLayout = 8;
        public static final int RecyclerView_spanCount = 9;
        public static final int RecyclerView_stackFromEnd = 10;
    }
}
