/*
 * Holds the decoded reply to an authenticate-user call, with Gson mapping the code, message and
 * userInfo fields, each left null when absent.
 */
package com.microblink.linking.order

import com.google.gson.annotations.SerializedName
import com.microblink.linking.internal.UserInfo

internal data class AuthenticateUserResponse(
    @SerializedName(value = "code") val code: Int? = null,
    @SerializedName(value = "message") val message: String? = null,
    @SerializedName(value = "userInfo") val userInfo: UserInfo? = null
) {
    /**
     * A null code, or any code other than 200, counts as failure.
     */
    fun isSuccess(): Boolean {
        return code != null && code == 200
    }

    override fun toString(): String {
        return "AuthenticateUser(code=$code, message=$message, userInfo=$userInfo)"
    }
}
