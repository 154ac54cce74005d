package io.bidmachine.rendering;

public final class R{
    private R(){}
    public static final class anim {
        public static int bm_bottom_sheet_slide_in = 2130771999;
        public static int bm_bottom_sheet_slide_out = 2130772000;

        private anim(){}
    }

    public static final class color {
        public static int bm_privacy_title_color = 2131099725;
        public static int bm_privacy_footer_title_color = 2131099721;
        public static int bm_privacy_subtitle_color = 2131099724;
        public static int bm_privacy_footer_text_color = 2131099720;
        public static int bm_privacy_button_bg_color = 2131099716;
        public static int bm_privacy_button_text_color = 2131099719;
        public static int bm_privacy_icon_ripple_color = 2131099722;
        public static int bm_privacy_button_ripple_color = 2131099718;
        public static int bm_privacy_button_icon_color = 2131099717;
        public static int bm_privacy_sheet_bg_color = 2131099723;

        private color(){}
    }

    public static final class dimen {
        public static int bm_bottom_sheet_round_radius = 2131165276;

        private dimen(){}
    }

    public static final class drawable {
        public static int bm_bg_ripple_circle = 2131230958;
        public static int bm_bg_privacy_divider_small = 2131230956;
        public static int bm_bg_privacy_button = 2131230954;
        public static int bm_ic_close = 2131230959;
        public static int bm_bg_privacy_sheet = 2131230957;
        public static int bm_bg_privacy_divider = 2131230955;

        private drawable(){}
    }

    public static final class id {
        public static int bmPrivacySheetSubtitle = 2131362170;
        public static int bmPrivacySheetActionButtonsContainer = 2131362165;
        public static int bmPrivacySheetFooterTitle = 2131362169;
        public static int bmPrivacySheetClose = 2131362166;
        public static int bmPrivacySheetTitle = 2131362171;
        public static int bmPrivacySheetFooterContainer = 2131362167;
        public static int bmPrivacySheetFooterText = 2131362168;

        private id(){}
    }

    public static final class integer {
        public static int bm_bottom_sheet_slide_duration = 2131427331;

        private integer(){}
    }

    public static final class layout {
        public static int bm_privacy_sheet = 2131558553;

        private layout(){}
    }

    public static final class style {
        public static int Bm_BottomSheetDialog = 2131951891;
        public static int Bm_Animation_BottomSheetDialog = 2131951890;
        private style(){}
    }
}
