package com.melmetro.compose.common

import android.content.res.Resources
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.Velocity
import kotlin.math.roundToInt

/**
 * Returned values count as consumed: all y delta and velocity are taken here, so a nested child
 * moves only horizontally.
 */
private val fullScrollBlocker =
  object : NestedScrollConnection {
    override suspend fun onPreFling(available: Velocity): Velocity {
      // We don't want child composables to be flung when they are nested. Let the parent handle
      // any flinging.
      return available.copy(x = 0f)
    }

    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
      // We don't want any Scroller composables to react to the y-axis. Let the parent handle any
      // scrolling.
      return available.copy(x = 0f)
    }
  }

/**
 * Mirror of fullScrollBlocker: x is consumed here, and y passes through to a nested child.
 */
private val partialScrollBlocker =
  object : NestedScrollConnection {
    override suspend fun onPreFling(available: Velocity): Velocity {
      // We don't want child composables to be flung when they are nested. Let the parent handle
      // any flinging.
      return available.copy(y = 0f)
    }

    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
      // We don't want any Scroller composables to react to the x-axis. Let the parent handle any
      // scrolling.
      return available.copy(y = 0f)
    }
  }

/**
 * Passing disabled = true attaches the blocker; false returns this modifier unchanged.
 */
fun Modifier.withPartialScrollBlocker(disabled: Boolean = true): Modifier {
  return if (disabled) {
    this.nestedScroll(partialScrollBlocker)
  } else {
    this
  }
}

fun Modifier.withFullScrollBlocker(disabled: Boolean = true): Modifier {
  return if (disabled) {
    this.nestedScroll(fullScrollBlocker)
  } else {
    this
  }
}

/** Converts pixels to dp using the system display density. */
fun Int.pxToDp(): Int {
  // At density 2.75, 100 px gives 36.36, which rounds to 36.
  return Math.round(this / Resources.getSystem().displayMetrics.density)
}

/** Converts dp to pixels using the system display density. */
fun Int.dpToPx(): Int {
  // System resources need no Context; at density 2.75, 10 dp gives 27.5, which rounds up to 28.
  return Math.round(this * Resources.getSystem().displayMetrics.density)
}

/** Converts dp to pixels using the system display density, rounded to the nearest integer. */
fun Float.dpToPxRounded(): Int {
  return (this * Resources.getSystem().displayMetrics.density).roundToInt()
}
