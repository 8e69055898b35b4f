package com.melmetro.app.activities

/**
 * An full sized Activity used to launch a multi screen congratulations flow.
 */

class CongratulationsActivity : MultiScreenActivity() {

    /**
     * Returning false leaves navigation unlocked for this flow.
     */
    override fun isNavigationLocked(): Boolean {
        return false
    }

}
