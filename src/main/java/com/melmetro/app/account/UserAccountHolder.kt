/*
 * Singleton holder for the account data source and the profile manager. `initialize` must run
 * before either property is read, since both are lateinit.
 */
package com.melmetro.app.account

import com.melmetro.app.application.ProfileInfoManager
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class UserAccountHolder @Inject constructor() {
    lateinit var userAccountDataSource: UserAccountDataSource
    lateinit var profileInfo: ProfileInfoManager

    fun initialize(userAccountDataSource: UserAccountDataSource, profileInfo: ProfileInfoManager){
        this.userAccountDataSource = userAccountDataSource
        this.profileInfo = profileInfo
    }

}
