/*
 * Holds one user's sign-in details as nullable, mutable fields that can be written through the
 * setter methods or the public properties and read through the matching read methods. No setter
 * checks its input, and firstName can only be set through the constructor or its property.
 */
package account.auth

data class AuthInfo(
    var name: String? = null,
    var firstName: String? = null,
    var email: String? = null,
    var password: String? = null,
    var facebookAccessToken: String? = null,
    var googleSignInIdToken: String? = null,
    var googleEmail: String? = null,
    var authCode: String? = null
) {

    /**
     * A null argument clears any stored Google email.
     */
    fun updateGoogleEmail(googleEmail: String?) {
        this.googleEmail = googleEmail
    }

    /**
     * Unlike updateGoogleEmail, a null argument keeps the current value.
     */
    fun setGoogleEmailIfPresent(emailAddress: String?) {
        emailAddress?.let { email ->
            googleEmail = email
        }
    }

    /**
     * Takes a non-null token, so callers must check for null before calling.
     */
    fun setGoogleSignInIdTokenChecked(signInIdToken: String) {
        googleSignInIdToken = signInIdToken
    }

    /**
     * Like the Google token setter, this takes only a non-null token.
     */
    fun setFacebookAccessTokenChecked(accessToken: String) {
        facebookAccessToken = accessToken
    }

    /**
     * A null argument clears the stored code.
     */
    fun updateAuthCode(authCode: String?) {
        this.authCode = authCode
    }

    /**
     * Null arguments clear the stored values; name is left unchanged.
     */
    fun setEmailAndPassword(email: String?, password: String?) {
        this.email = email
        this.password = password
    }

    /**
     * All three fields are replaced together, so a null argument clears that field.
     */
    fun setNameEmailAndPassword(name: String?, email: String?, password: String?) {
        this.name = name
        this.email = email
        this.password = password
    }

    /**
     * Each read method returns its field directly.
     */
    fun readName(): String? = name

    fun readFirstName(): String? = firstName

    fun readEmail(): String? = email

    fun readPassword(): String? = password

    fun readFacebookAccessToken(): String? = facebookAccessToken

    fun readGoogleSignInIdToken(): String? = googleSignInIdToken

    fun readGoogleEmail(): String? = googleEmail

    fun readAuthCode(): String? = authCode
}
