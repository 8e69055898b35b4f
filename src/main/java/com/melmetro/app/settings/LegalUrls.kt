package com.melmetro.app.settings

/**
 * Constant addresses of the legal pages, used exactly as written.
 */
object LegalUrls {
    const val termsOfServiceUrl = "http://app.example/terms-of-service"
    const val privacyPolicyUrl = "http://app.example/privacy-policy"
    const val copyrightPolicyUrl = "https://www.app.example/copyright-policy"
}
