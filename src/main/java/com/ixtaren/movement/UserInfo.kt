package com.ixtaren.movement

/**
 * Values the app tells the SDK about its user, the user id among them.
 */
class UserInfo : HashMap<String, String>() {

    fun setUserId(userId: String) {
        put(KEY_USER_ID, userId)
    }

    fun getUserId(): String? = get(KEY_USER_ID)

    companion object {
        const val KEY_USER_ID = "userId"
    }
}
