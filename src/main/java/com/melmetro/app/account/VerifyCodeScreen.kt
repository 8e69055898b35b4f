package com.melmetro.app.account

import com.melmetro.app.registration.EnterCodeScreen

/**
 * The screen where the user enters the code sent to the phone, under the name the phone
 * verification flow and the screen registry use; it is the registration flow's code screen.
 */
class VerifyCodeScreen : EnterCodeScreen()
