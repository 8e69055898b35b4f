package com.microblink.linking

/**
 * Status codes used during the account linking process.
 */
object AccountLinkingCodes {
    /**
     * The code used when the solution to the account linking problem__ is likely to be responded with user input, which is
     * the username, password and|or one time code.
     */
    const val VERIFICATION_NEEDED: Int = 1004

    /**
     * User did not provide credentials used to perform account linking.
     */
    const val MISSING_CREDENTIALS: Int = 1003

    /**
     * Failed to parse the universal script definition
     */
    const val JS_EXECUTION_FAILURE: Int = 1006

    /**
     * The supplied data for js execution is in an unknown format or it is null.
     */
    const val JS_INVALID_DATA: Int = 1005

    /**
     * Failed to load the core blink receipt js script.
     */
    const val JS_CORE_LOAD_FAILURE: Int = 1007

    /**
     * User interaction is completed and user sent the input to the web linking process
     */
    const val USER_INPUT_COMPLETED: Int = 1008

    /**
     * Our javascript script failed to execute
     */
    const val INTERNAL_ERROR: Int = 1009

    /**
     * Could not parse webpage
     */
    const val PARSING_FAILURE: Int = 1050

    /**
     * Invalid user credentials
     */
    const val INVALID_CREDENTIALS: Int = 1051
}
