package com.microblink.core;

@SuppressWarnings("unused")
public final class R {
    private R() {}

    public static final class string {
        public static final int core_app_version_code;
        public static final int core_app_version_name;

        static {
            core_app_version_code = 2131952035;
            core_app_version_name = 2131952036;
        }

        private string() {}
    }
}
