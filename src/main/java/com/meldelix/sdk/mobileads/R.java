package com.meldelix.sdk.mobileads;

public final class R{
    private R(){}

    public static final class drawable {
        public static int timer_circle = 2131231250;
        public static int btn_close_on = 2131230982;
        public static int gray_close_button_off = 2131231111;
        public static int gray_close_button_on = 2131231112;
        public static int progress_color = 2131231245;
        public static int round_shape_button = 2131231247;
        public static int btn_close_off = 2131230981;

        private drawable(){}
    }

    public static final class layout {
        public static int redirect = 2131558723;
        public static int timer = 2131558744;
        public static int power_bar = 2131558705;

        private layout(){}
    }

    public static final class anim {
        public static int timer_rotate = 2130772025;
        public static int fade_in = 2130772017;
        public static int fade_out = 2130772018;

        private anim(){}
    }

    public static final class string {
        public static int app_name = 2131886245;

        private string(){}
    }

    public static final class raw {
        public static int keep = 2131820549;
        public static int w2e_congrats_default = 2131820555;
        public static int w2e_congrats = 2131820554;

        private raw(){}
    }

    public static final class id {
        public static int redirectButton = 2131362666;
        public static int timerLabel = 2131362800;
        public static int timerAnimationView = 2131362799;
        public static int timerAnimationLayout = 2131362798;
        public static int powerBar = 2131362653;

        private id(){}
    }
}
