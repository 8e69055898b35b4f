package com.microblink.linking;

/**
 * These resources are shared within all the linking flows.
 */
public final class R {

    private R() {
        // Let no one instantiate the R class
    }

    public static final class string {
        public static final int linking_app_version_code;
        public static final int linking_app_version_name;

        static {
            linking_app_version_code = 2131952608;
            linking_app_version_name = 2131952609;
        }

        private string() {
            // Let no one instantiate the string class
        }
    }
}
