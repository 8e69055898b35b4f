/*
 * An overlay built from the sign-in-fail layout, where both the got-it button and the
 * forgot-password link dismiss it; the link first sets tapToDismiss on spec. createView stores the
 * inflated view in contentView, which buildView returns, so buildView needs createView to have run
 * or the lateinit read throws.
 */
package com.melmetro.app.launch

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.melmetro.app.R
import app.overlay6.AbstractOverlay

class SignInFailDialog : AbstractOverlay() {
	override fun getLayoutResId(): Int {
		return R.layout.moburst_sign_in_fail_overlay
	}

	override fun createView(context: Context): View {
		val view = super.createView(context) as ViewGroup

		val button = view.findViewById<View?>(R.id.got_it_button)
		button?.setOnClickListener { dismiss() }
		val forgotPasswordButton = view.findViewById<View?>(R.id.forgot_password_link)
		forgotPasswordButton?.setOnClickListener {
			spec?.tapToDismiss = true
			dismiss()
		}

		contentView = view

		return view
	}

	override fun buildView(): View? {
		return contentView
	}

	lateinit var contentView: ViewGroup
}
