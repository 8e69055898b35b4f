package com.microblink.digital;

public final class R {

    /**
     * Cannot create instances of this class.
     */
    private R() {
    }

    public static final class id {

        private id() {
        }

        /**
         * Web view that loads the provider.
         */
        public static final int webView = 2131364665;

        /**
         * Shows the progress icon.
         */
        public static final int progress = 2131363749;

    }

    public static final class layout {

        private layout() {
        }

        /**
         * Layout of the provider setup fragment.
         */

        public static final int fragment_provider_setup = 2131558645;

    }

    public static final class string {

        private string() {
        }

        public static final int digital_2fa_title = 2131952137;

        public static final int digital_app_password = 2131952138;

        public static final int digital_app_password_not_generated = 2131952139;

        public static final int digital_app_version_code = 2131952140;

        public static final int digital_app_version_name = 2131952141;

        public static final int digital_btn_ok_provider = 2131952142;

        public static final int digital_captcha_message = 2131952143;

        public static final int digital_captcha_title = 2131952144;

        public static final int digital_gmail_app_password_message = 2131952145;

        public static final int digital_gmail_two_factor_message = 2131952146;

        public static final int digital_lsa_email_match = 2131952147;

        public static final int digital_wrong_email_title = 2131952148;
    }
}
