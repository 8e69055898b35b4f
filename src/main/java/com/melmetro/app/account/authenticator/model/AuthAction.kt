package com.melmetro.app.account.authenticator.model

/**
 * Enum corresponding to the possible actions of the authenticator.
 */
enum class AuthAction {
    REGISTER,
    LOGIN,
    /**
     * The order of these entries fixes their ordinal values.
     */
    CONNECT;
}
