/*
 * Pairs a chain's name with the URL of its logo.
 */
package dorlavel

data class LocationInfo2(
    val chainName: String,
    val chainLogoUrl: String
)
