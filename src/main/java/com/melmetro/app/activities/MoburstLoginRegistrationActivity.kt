/*
 * Adds a dismissible login/registration screen that centres the toolbar title and waits for the
 * "firstUseScreensFinished" notification. On that event it stops listening, opens HomeActivity
 * with FLAG_ACTIVITY_CLEAR_TOP and finishes itself. handleOnDestroy removes the observer and
 * cleans up the first-use controller.
 */
package com.melmetro.app.activities

import android.content.Intent
import android.view.Gravity
import com.melmetro.app.R
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.widget.SKTextView

class MoburstLoginRegistrationActivity : LoginRegistrationActivity() {
    override fun isDismissible(): Boolean {
        return true
    }

    override fun handleOnCreate() {
        super.handleOnCreate()

        val tv: SKTextView = findViewById(R.id.tool_bar_title)!!
        tv.gravity = Gravity.CENTER
        // Registration happens after the base create, so the activity receives the event only once
        // it is set up.
        screenGlobals.notificationCenter?.addObserver(this, "firstUseScreensFinished", false)
    }

    override fun handleOnDestroy() {
        super.handleOnDestroy()
        screenGlobals.notificationCenter?.removeObserver(this)
        screenGlobals.firstUseControllerV2?.cleanup()
    }

    override fun onNotification(event: String?, args: HashMap<String, Any>?) {
        when (event) {
            "firstUseScreensFinished" -> {
                // The observer is removed before leaving, so a repeated event cannot start
                // HomeActivity twice.
                screenGlobals.notificationCenter?.removeObserver(this)
                val homeIntent = Intent(this, HomeActivity::class.java)
                // CLEAR_TOP brings an existing HomeActivity forward and finishes any activities
                // above it.
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(homeIntent)
                finish()
            }
        }
    }
}
