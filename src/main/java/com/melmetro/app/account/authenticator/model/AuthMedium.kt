package com.melmetro.app.account.authenticator.model

/**
 * Enum corresponding to the supported kinds of authentication media.
 */
enum class AuthMedium(val value: Int) {
    /**
     * INVALID holds 0, so valueOf(0) returns INVALID rather than null.
     */
    INVALID(0),
    EMAIL(1),
    FACEBOOK(2),
    GOOGLE(3),
    AUTH_CODE(4);

    companion object {
        /**
         * Built from values(), so every enum entry is reachable by its value; the values must stay
         * distinct or associateBy keeps only the last entry.
         */
        private val map = values().associateBy(AuthMedium::value)

        // Returns the medium with the given value, or null if none matches.
        @JvmStatic
        fun valueOf(authMedium: Int): AuthMedium? {
            return map[authMedium]
        }
    }
}
