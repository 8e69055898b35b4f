/*
 * Asks for READ_PHONE_STATE as the last step of a flow, shown as step 4 of 4, and logs whether the
 * user grants it. init reads the params into hideProgressBar and isSignIn and fetches the
 * first-use controller, and onCreateView reads those flags, so init must run first for them to
 * take effect. The permission outcome arrives as PERMISSION_RESULT_EVENT from the notification
 * center; the screen registers for it in onCreateView and unregisters in onDestroy. Tapping allow
 * either opens the system request or, once the permission is held, moves on: to
 * MoburstSignInScreen in sign-in mode, or else to the first-use controller's onAllScreensShown.
 */
package com.melmetro.app.launch

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import analytics.EventData
import com.melmetro.app.R
import com.melmetro.app.activities.MoburstLoginRegistrationActivity
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.widget.MultiScreenProgressBar
import com.melmetro.app.widget.SKButton
import com.melmetro.app.widget.SKTextView
import androidx.core.content.ContextCompat

class PhonePermissionScreen : AppScreen(), INotificationObserver {

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		getScreenGlobals().notificationCenter.addObserver(this, PERMISSION_RESULT_EVENT, false)
		val root = inflater.inflate(R.layout.moburst_phone_permission_screen, container, false)

		progressBar = root.findViewById(R.id.progress)
		progressBar.setScreenProgress(4, 4)
		if (hideProgressBar) {
			progressBar.setVisibility(View.GONE)
		}

		val allowButton: SKButton = root.findViewById(R.id.allow_button)
		allowButton.setOnClickListener { requestPhonePermission() }

		title = root.findViewById(R.id.title)
		if (isSignIn) {
			title.text = context?.getString(R.string.moburst_phone_permission_title_two)
		}

		return root
	}

	override fun onNotification(event: String?, params: HashMap<String, Any>?) {
		if (PERMISSION_RESULT_EVENT == event) {
			val details = params
			// Log whether the system permission dialog was accepted
			if (details != null && details[PERMISSION_REQUEST_CODE_KEY] == REQUEST_CODE) {
				if (details[PERMISSION_RESULT_KEY] == PackageManager.PERMISSION_GRANTED) {
					getEventLogger().logEvent(EventData(451, 8))
				} else {
					getEventLogger().logEvent(EventData(451, 9))
				}
			}
		}
	}

	lateinit var progressBar: MultiScreenProgressBar
	lateinit var title: SKTextView

	/**
	 * The result handler only logs, so after granting, the user moves on with a later tap that
	 * finds the permission already held. If there is no base activity, nothing is requested.
	 */
	fun requestPhonePermission() {
		if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			this.getEventLogger().logEvent(EventData(451, 35))
			val activity = getBaseActivity()
			if (activity != null) {
				ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.READ_PHONE_STATE),
					REQUEST_CODE
				)
			}
		} else {
			if (isSignIn) {
				this.goToScreen(
					MoburstSignInScreen::class.java, getParams())
				this.removeScreen()
			} else {
				firstUseController.onAllScreensShown()
			}
		}
	}

	override fun init(screenGlobals: ScreenGlobals, params: MutableMap<String, String>?) {
		firstUseController = screenGlobals.firstUseControllerV2

		if (params != null) {
			// equals on a nullable String returns false for a missing key, so absent params leave
			// both flags false.
			if (params[HIDE_PROGRESS_BAR_KEY].equals(HIDE_PROGRESS_BAR_VALUE)) {
				hideProgressBar = true
			}
			if (params[IS_SIGN_IN_KEY] != null && params[IS_SIGN_IN_KEY].equals(IS_SIGN_IN_VALUE)) {
				isSignIn = true
			}
		}
	}

	override fun onDestroy() {
		getScreenGlobals().notificationCenter.removeObserver(this)
		super.onDestroy()
	}

	/**
	 * Back navigation is allowed only in sign-in mode.
	 */
	override fun onBackPressed(): AppScreen.BackPressedState {
		if (isSignIn) {
			return AppScreen.BackPressedState.PERFORM_SCREEN_BACK
		}
		return AppScreen.BackPressedState.DONT_GO_BACK
	}

	lateinit var firstUseController: FirstUseControllerV2
	var hideProgressBar: Boolean = false
	var isSignIn: Boolean = false

	override fun onScreenDidShow() {
		getBaseActivity()?.updateHeaderForScreen(PhonePermissionScreen::class.java)

		setNextButtonText(context?.getString(R.string.registration_v4_screen_submit_button_title))

		// Marks the host activity as completed in sign-in mode and as not completed otherwise;
		// hosts of any other type are left unchanged.
		if (isSignIn) {
			if (activity is MoburstLoginRegistrationActivity) {
				(activity as MoburstLoginRegistrationActivity).completed = true
			}
		} else {
			if (activity is MoburstLoginRegistrationActivity) {
				(activity as MoburstLoginRegistrationActivity).completed = false
			}
		}

		super.onScreenDidShow()
	}

	companion object {
		const val REQUEST_CODE: Int = 100
		const val HIDE_PROGRESS_BAR_KEY: String = "hide_progress_bar_key"
		const val HIDE_PROGRESS_BAR_VALUE: String = "hide_progress_bar_key_value"
		const val PERMISSION_RESULT_EVENT: String = "permission_result_event"
		const val PERMISSION_REQUEST_CODE_KEY: String = "permission_request_code"
		const val PERMISSION_RESULT_KEY: String = "permission_result"
		const val IS_SIGN_IN_KEY: String = "is_sign_in_key"
		const val IS_SIGN_IN_VALUE: String = "is_sign_in_value"
	}
}
