package com.melmetro.app.account

/**
 * The set-a-new-password screen under its second registry key ("reset password" links that
 * carry the screen key rather than the legacy one); it is [ResetPasswordScreen].
 */
class ResetPasswordScreen2 : ResetPasswordScreen()
