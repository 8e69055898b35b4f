/*
 * Declares the abstract callbacks through which a screen built on AppScreen receives each change
 * in email-linking state. Most of them take nullable values, so each implementation decides how an
 * absent value is handled.
 */
package app.pelmedor

import com.microblink.digital.TokenCredentials
import com.melmetro.app.screens.AppScreen

abstract class PelmedorScreenBase : AppScreen() {

    abstract fun onGmailChanged(gmail: String?)
    abstract fun onImapReadyChanged(isImapReady: Boolean?)
    abstract fun onLoadingChanged(isLoading: Boolean)
    abstract fun onLoginChanged(isLogin: Boolean)
    abstract fun onLogoutChanged(isLogout: Boolean?)
    abstract fun onOutlookLoginChanged(isOutlookLogIn: Boolean)
    abstract fun onOutlookReadyChanged(isOutlookReady: Boolean?)
    abstract fun onVerifyChanged(isVerify: Boolean?)
    abstract fun onTokenCredentialsChanged(tokenCredential: TokenCredentials?)

}
