/*
 * Runs the delete-account screen, which asks the user to prove their identity in one of three
 * ways, chosen by how the account is connected: Facebook, Google or password. Each path ends with
 * the same step, a DeleteAccountOverlay queued with a Facebook access token, a Google ID token or
 * a password the server has already checked. `init` must run before `createScreen`, because
 * building the screen reads `userAccount`. When an overlay closes with a message, that message is
 * shown as a password error. `onDestroy` cancels pending sign-ins and any password check still in
 * flight.
 */
package com.melmetro.app.account

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.constraintlayout.widget.ConstraintLayout
import com.melmetro.app.R
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.application.dialog.DialogsManager
import com.melmetro.app.controllers.FBConnectController
import com.melmetro.app.controllers.ScreenActionListener
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.SKAPIRetrofit
import com.melmetro.app.fetchers.api.skapi.OverlaySpec
import com.melmetro.app.fetchers.api.skapi.UserValidateCurrentPasswordRequest
import com.melmetro.app.fetchers.api.skapi.UserValidateCurrentPasswordResponse
import com.melmetro.app.registration.GoogleSignInController
import com.melmetro.app.registration.RegistrationCallbacks
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.util.NullUtils
import com.melmetro.app.util.RetrofitUtils
import com.melmetro.app.widget.SKButton
import com.melmetro.app.widget.SKEditText
import com.melmetro.app.widget.SKTextView
import app.api.FetchResultListener
import app.overlay5.DeleteAccountOverlay
import app.overlay6.AbstractOverlay
import app.overlay6.OverlaysManager
import app.overlay.OverlayListener
import app.overlay9.ServiceLocator
import network.ApiResponse2

class DeleteAccountScreen3 : AppScreen(), ScreenActionListener, RegistrationCallbacks, OverlayListener, FetchResultListener {

	companion object {
		/**
		 * Status codes in the password-check response: 1 lets deletion go ahead and 2 means the
		 * password was wrong. The third constant is the minimum password length.
		 */
		const val STATE_FLAG_ONE = 1
		const val STATE_FLAG_TWO = 2
		const val STATE_FLAG_SIX = 6
	}
	// views
	lateinit var mainView: View
	private lateinit var passwordContainer: ConstraintLayout
	private lateinit var passwordEditText: SKEditText
	private lateinit var passwordLabel: SKTextView
	private lateinit var passwordErrorLabel: SKTextView
	private lateinit var deleteEmailAccountButton: SKButton
	private lateinit var deleteFacebookAccountButton: SKButton
	private lateinit var deleteGoogleAccountButton: SKButton

	// util
	private lateinit var fbConnectController: FBConnectController
	private lateinit var googleSignInController: GoogleSignInController
	private lateinit var userAccount: UserAccount
	private var dialogController: DialogsManager? = null

	// Data
	private var passwordValidationRequest: UserValidateCurrentPasswordRequest? = null
	/**
	 * Lets `clearPasswordError` skip redrawing the field when no error is showing.
	 */
	var passwordErrorShown : Boolean = false
	/**
	 * One-shot flag for the email-hinted Google sign-in and for the single retry after a cancel.
	 * Once it is false, the Google button always uses plain `signIn`.
	 */
	private var googleSignInAvailable : Boolean = true

	@SuppressLint("InflateParams")
	override fun createScreen(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		// Inflated with no parent, which is why the lint check is suppressed.
		mainView = inflater.inflate(R.layout.delete_account_screen_v2, null)
		passwordContainer = mainView.findViewById<ConstraintLayout>(R.id.password_container)!!
		passwordLabel = mainView.findViewById<SKTextView>(R.id.password_label)!!
		passwordEditText = mainView.findViewById<SKEditText>(R.id.password_edit_text)!!
		passwordEditText.addTextChangedListener(passwordTextWatcher)
		passwordErrorLabel = mainView.findViewById<SKTextView>(R.id.password_error_label)!!

		deleteEmailAccountButton = mainView.findViewById<SKButton>(R.id.delete_email_account_button)!!
		deleteEmailAccountButton.setOnClickListener(buttonClickListener)
		deleteFacebookAccountButton = mainView.findViewById<SKButton>(R.id.delete_facebook_account_button)!!
		deleteFacebookAccountButton.setOnClickListener(buttonClickListener)
		deleteGoogleAccountButton = mainView.findViewById<SKButton>(R.id.delete_google_account_button)!!
		deleteGoogleAccountButton.setOnClickListener(buttonClickListener)

		// Reads `userAccount`, so `init` must already have run or the lateinit access throws.
		refreshAccountState()
		refreshScreen()
		return mainView
	}

	override fun init(screenGlobals: ScreenGlobals, params: Map<String, String>?) {
		val fbConnectController = screenGlobals.fbConnectController
		val googleSignInController = screenGlobals.googleSignInController
		val userAccount = screenGlobals.userAccount
		val dialogsManager = screenGlobals.dialogsManager
		this.fbConnectController = fbConnectController
		this.googleSignInController = googleSignInController
		this.userAccount = userAccount
		this.dialogController = dialogsManager
	}

	override fun onScreenDidShow() {
		// The delete button is enabled only when the current text meets the minimum length.
		deleteEmailAccountButton.setButtonState(isValidPassword(passwordEditText.editableText))
		// The keyboard opens only for password-only accounts, the one case where the password
		// field is visible.
		if (!userAccount.isFacebookConnected && !userAccount.isGoogleConnected) {
			showKeyboard()
		}
	}

	private fun isValidPassword(s: Editable): Boolean {
		// For example, "abcde" has length 5 and gives false, while "abcdef" has length 6 and gives
		// true.
		return s.length >= STATE_FLAG_SIX
	}

	override fun onDestroy() {
		fbConnectController.cancelLogin()
		googleSignInController.reset()
		// Cancels the password check still in flight so that `onResponse` does not run against a
		// destroyed screen.
		passwordValidationRequest?.let { RetrofitUtils.cancelCallsFor(it) }
		passwordValidationRequest = null
		super.onDestroy()
	}

	override fun onFailure(iAPIObject: IAPIObject?, object2: ApiResponse2?) {}

	override fun onOverlayShown(overlaySpec: OverlaySpec?, abstractOverlay: AbstractOverlay?) {}

	override fun onOverlayDismissed(
		overlaySpec: OverlaySpec?,
		overlay: AbstractOverlay?
	) {
		if (NullUtils.isNull(overlaySpec)) return
		// An overlay that closes with a message, such as a failed deletion, reports that message
		// through the password error label. A null spec or an empty message shows nothing.
		if (!NullUtils.isNullOrEmpty(overlaySpec?.message)) showPasswordError(overlaySpec?.message.toString())
	}

	/**
	 * Facebook login result: the access token goes to the delete overlay.
	 */
	override fun onSelected(accessToken: String) {
		val inputSpec = OverlaySpec()
		inputSpec.overlayType = ServiceLocator.getInstance()
				.getNameForClass(DeleteAccountOverlay::class.java)
		inputSpec.facebookAccessToken = accessToken
		OverlaysManager.getInstance().reset()
		OverlaysManager.getInstance().enqueueWithListener(inputSpec,this@DeleteAccountScreen3)
	}

	override fun onCancelled() {
		// The first cancel starts a plain Google sign-in. Because the flag is cleared, any later
		// cancel does nothing.
		if (googleSignInAvailable) {
			googleSignInAvailable = false
			getBaseActivity()?.let { googleSignInController.signIn(it, this, false) }
		}
	}

	override fun onCredentialsReady(idToken: String?, email: String?) {
		// The flag is cleared even when the token is null, so that result is dropped and later
		// taps use plain `signIn`.
		googleSignInAvailable = false
		if (idToken != null) {
			val inputSpec = OverlaySpec()
			inputSpec.overlayType =
					ServiceLocator.getInstance().getNameForClass(DeleteAccountOverlay::class.java)
			inputSpec.googleIdToken = idToken
			OverlaysManager.getInstance().reset()
			OverlaysManager.getInstance().enqueueWithListener(inputSpec, this)
		}
	}

	private fun isPasswordNotEmpty(): Boolean {
		if (passwordEditText.text.toString().isEmpty()) {
			// A blank message still shows the label and the red field background.
			showPasswordError("")
			return false
		}
		return true
	}

	private fun showPasswordError(message: String) {
		passwordErrorLabel.setText(message)
		passwordErrorLabel.visibility = View.VISIBLE
		passwordEditText.background = resources.getDrawable(R.drawable.error_background_v2, null)
		passwordErrorShown = true
	}

	private fun clearPasswordError() {
		if (passwordErrorShown) {
			passwordErrorLabel.visibility = View.GONE
			passwordEditText.background = resources.getDrawable(R.drawable.edit_text_background_v2, null)
			passwordErrorShown = false
		}
	}

	override fun onResponse(requestObject: IAPIObject?, responseObject: ApiResponse2?) {
		// Only the reply to the latest request counts. Replies to older or unrelated requests are
		// ignored.
		if (requestObject == passwordValidationRequest && responseObject != null) {
			if (responseObject.success) {
				val requestResponse = responseObject.data as UserValidateCurrentPasswordResponse
				if (requestResponse.status!=null ) {
					// Status 2 shows an "incorrect password" error and status 1 moves on to
					// deletion. Any other status, including null, changes nothing on screen.
					if (requestResponse.status == STATE_FLAG_TWO ) {
						showPasswordError(context?.getString(R.string.change_password_screen_v2_incorrect_original_password_error).toString())
					} else if(requestResponse.status ==STATE_FLAG_ONE) {
						val inputSpec = OverlaySpec()
						inputSpec.overlayType = ServiceLocator.getInstance()
								.getNameForClass(DeleteAccountOverlay::class.java)
						// The password the server has just checked goes to the overlay for the
						// actual delete call.
						inputSpec.password = passwordEditText.text.toString()
						OverlaysManager.getInstance().reset()
						OverlaysManager.getInstance().enqueueWithListener(inputSpec,this@DeleteAccountScreen3)
						clearPasswordError()
					}
				}}
			else {
				dialogController?.showError(responseObject)
				// The request is dropped after a failure, so any late reply to it no longer
				// matches.
				passwordValidationRequest = null
			}
		}
	}

	override fun onComplete() {}
	override fun onCancel() {}
	override fun onDismiss() {}

	private var buttonClickListener = View.OnClickListener { v -> onButtonClicked(v) }

	val passwordTextWatcher = (object: TextWatcher {
		override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
		override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
		override fun afterTextChanged(editable: Editable) {
			// The identity check makes the watcher act only on this field's own buffer.
			if (editable === passwordEditText.text){
			clearPasswordError()
			deleteEmailAccountButton.setButtonState(isValidPassword(editable))}
		}
	}
		)

	private fun onButtonClicked(v: View) {
		// Password path: hide the keyboard, clear the old error, then send the check only if the
		// field is not empty. The result arrives in `onResponse`.
		if (v === deleteEmailAccountButton) {
			// hide soft keyboard
			val inputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
			inputMethodManager.hideSoftInputFromWindow(passwordEditText.windowToken, 0)
			clearPasswordError()
			if(isPasswordNotEmpty()) {
				// validate the current password
				passwordValidationRequest = UserValidateCurrentPasswordRequest()
				passwordValidationRequest!!.currentPassword = passwordEditText.text.toString()
				SKAPIRetrofit.userValidateCurrentPassword(passwordValidationRequest, this)

			}
		} else if (v === deleteFacebookAccountButton) {
			fbConnectController.startLogin(activity, this)

		} else if (v === deleteGoogleAccountButton) {
			// When the account email is known and no earlier Google attempt has finished, the
			// sign-in is given that email. Otherwise a plain sign-in runs.
			if (userAccount.getEmail() != null && googleSignInAvailable) {
				getBaseActivity()?.let { googleSignInController.signInWithEmail(it,this, false, userAccount.getEmail()) }
			}else{
				getBaseActivity()?.let { googleSignInController.signIn(it, this, false) }
			}
		}
		// Runs after any button tap, whichever path was taken.
		passwordEditText.clearFocus()
	}

	private fun refreshAccountState() {
		// Facebook takes priority over Google, and Google over password. Exactly one delete button
		// is visible in each case.
		if (userAccount.isFacebookConnected) {
			deleteFacebookAccountButton.visibility = View.VISIBLE
			deleteEmailAccountButton.visibility = View.GONE
			passwordContainer.visibility = View.GONE
			deleteGoogleAccountButton.visibility = View.GONE
		} else if (userAccount.isGoogleConnected) {
			deleteFacebookAccountButton.visibility = View.GONE
			deleteEmailAccountButton.visibility = View.GONE
			passwordContainer.visibility = View.GONE
			deleteGoogleAccountButton.visibility = View.VISIBLE
		} else {
			deleteFacebookAccountButton.visibility = View.GONE
			deleteEmailAccountButton.visibility = View.VISIBLE
			passwordContainer.visibility = View.VISIBLE
			deleteGoogleAccountButton.visibility = View.GONE
		}
		// Called even when the password container is hidden.
		passwordEditText.requestFocus()
	}
}
