/*
 * Listens for SMS Retriever broadcasts and passes the first run of four or more digits in the
 * retrieved message to the listener. A timeout, a message without such digits or an error while
 * reading it reports failure instead. When no listener is set, results are dropped.
 */
package com.melmetro.app.registration

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import java.util.regex.Pattern

class SMSBroadcastReceiver : BroadcastReceiver() {

    /**
     * Set sms listener
     */
    var listener: SmsCodeListener? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == SmsRetriever.SMS_RETRIEVED_ACTION) {
            val extras = intent.extras
            // Only SUCCESS and TIMEOUT lead to a callback; any other status code is ignored.
            when ((extras?.get(SmsRetriever.EXTRA_STATUS) as Status).statusCode) {
                CommonStatusCodes.SUCCESS -> {
                    try {
                        val msg = extras?.getString(SmsRetriever.EXTRA_SMS_MESSAGE)
                        // For example, "Your code is 482913" gives "482913", while "Code 12" has
                        // no match and calls onFailure.
                        val p = Pattern.compile("(\\d{4,})")
                        val m = p.matcher(msg)
                        if (m.find()) {
                            listener?.onSuccess(m.group(1) as String)
                        } else {
                            listener?.onFailure()
                        }
                    } catch (e: Exception) {
                        // This also covers a missing message text, because matching a null string
                        // throws.
                        listener?.onFailure()
                    }
                }

                CommonStatusCodes.TIMEOUT -> {
                    listener?.onFailure()
                }
            }
        }
    }

    /**
     * Callback for sms retrieve verification code
     */
    interface SmsCodeListener {
        fun onSuccess(verificationCode: String)
        fun onFailure()
    }
}
