/*
 * Holds the single string key used to store or look up an email value.
 */
package app.args

object EmailKeys {
    const val emailKey = "email_key"
}
