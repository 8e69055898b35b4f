package app.config

import app.injection.AppConfig

/**
 * The API client's credentials. The id is the app key of this build; the secret is not shipped in
 * source and stays a placeholder that the API stand-in accepts.
 */
object ClientConfig {
    const val CLIENT_ID: String = AppConfig.APP_KEY
    const val CLIENT_SECRET: String = "CLIENT_SECRET_PLACEHOLDER"
}
