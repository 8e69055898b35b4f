/*
 * Builds a new plain TextView for each context it is given.
 */
package com.melmetro.compose.lookbook

import android.content.Context
import android.widget.TextView

private object RecipeViewTextFactory : (Context) -> TextView {
    override fun invoke(context: Context): TextView = TextView(context)
}
