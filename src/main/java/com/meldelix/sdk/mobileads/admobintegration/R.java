package com.meldelix.sdk.mobileads.admobintegration;

public final class R{
    private R(){}
    public static final class string {
        public static int app_name = 2131886245;

        private string(){}
    }
}
