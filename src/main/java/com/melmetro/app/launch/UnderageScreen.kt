/*
 * Shows the underage notice and turns the support email inside the subtitle into an underlined
 * clickable link; a tap on it logs an event and opens a chooser for a mailto intent.
 */
package com.melmetro.app.launch

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import analytics.EventData
import com.melmetro.app.R
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.widget.SKTextView

class UnderageScreen : AppScreen() {
	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		refreshScreen()
		val root = inflater.inflate(R.layout.moburst_underage_screen, container, false)
		subtitle = root.findViewById(R.id.subtitle)
		val spannableString = SpannableString(requireContext().getString(R.string.moburst_underage_subtitle))
		val linkSpan = EmailLinkSpan(requireContext().getColor(R.color.melmetroBlue))
		val link = requireContext().getString(R.string.moburst_underage_customer_support_email)
		// The subtitle text must contain the email string; otherwise indexOf returns -1 and
		// setSpan throws on the negative start.
		val linkStart = spannableString.indexOf(link)
		spannableString.setSpan(linkSpan, linkStart, linkStart + link.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
		subtitle.setText(spannableString, TextView.BufferType.SPANNABLE)
		// Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpan.
		subtitle.movementMethod = LinkMovementMethod.getInstance()
		return root
	}

	lateinit var subtitle: SKTextView

	override fun init(screenGlobals: ScreenGlobals, params: MutableMap<String, String>?) {

	}

	inner class EmailLinkSpan(private val mNormalTextColor: Int) : ClickableSpan() {
		override fun onClick(widget: View) {
			getEventLogger().logEvent(EventData(453, 4))

			// Launch the email app
			val intent = Intent(
				Intent.ACTION_SENDTO,
				Uri.fromParts("mailto", "help@mail.example", null)
			)
			startActivity(Intent.createChooser(intent, "Send email..."))
		}

		override fun updateDrawState(ds: TextPaint) {
			super.updateDrawState(ds)
			ds.color = mNormalTextColor
			ds.isUnderlineText = true
			// Set after the color, because assigning a color also replaces the alpha; 204 of 255
			// is about 80 percent opacity.
			ds.alpha = 204
		}
	}
}
