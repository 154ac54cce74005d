package com.obnevex.empires.resources;

public final class R {
    private R() {
    }

    public static final class color {
        public static int push_notification_color = 2131100334;

        private color() {
        }
    }

    public static final class drawable {
        public static int notify_icon_small = 2131231238;
        public static int push_notification_icon = 2131231246;

        private drawable() {
        }
    }

    public static final class string {
        public static int facebook_application_id = 2131886376;

        private string() {
        }
    }

    public static final class xml{
        public static int network_security_config = 2132082694;

        private xml(){}

    }
}
