/*
 * Holds string keys under which dialog email, retailer, image URL and mode arguments are stored.
 */
package app.args

object DialogArgs {
    const val argEmail = "ARG_EMAIL_PARAM"
    const val argRetailer = "ARG_RETAILER_PARAM"
    const val argImageUrl = "ARG_IMAGE_URL_PARAM"
    const val argMode = "ARG_MODE_PARAM"
}
