package com.obnevex.unity.android;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int ic_launcher = 2131231160;

        private drawable() {
        }
    }

    public static final class layout {
        public static int main = 2131558621;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 2131886245;

        private string() {
        }
    }
}
