/*
 * Builds a plain TextView for the given Context on each call, as a one-argument function object.
 */
package com.melmetro.productdetail

import android.content.Context
import android.widget.TextView
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal object OfferDetailsFooterTextView : Lambda<TextView>(1), Function1<Context, TextView> {
    override fun invoke(context: Context): TextView = TextView(context)
}
