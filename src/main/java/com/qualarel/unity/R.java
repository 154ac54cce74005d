package com.qualarel.unity;

public final class R {
    private R() {
    }

    public static final class layout {
        public static int native_share_grid_view = 2131558685;
        public static int native_share_grid_element = 2131558684;
        public static int native_share_custom_dialog_holder = 2131558683;

        private layout() {}
    }

    public static final class id {
        public static int native_share_app_icon = 2131362599;
        public static int native_share_app_name = 2131362600;
        public static int native_share_grid_view_holder = 2131362601;

        private id() {}
    }

    public static final class style {
        public static int Theme_NativeShareTransparent = 2131952306;

        private style() {}
    }
}
