package com.melmetro.compose.foursquare

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.lookbook.model.FourSquareViewState
import sampledata.SampleData

/** Shared composable lambdas of the FourSquare debug screen. */
object `ComposableSingletons$FourSquareDebugKt` {
    /** Section header for the list of recent visits. */
    @JvmField
    public val `lambda-1`: @Composable (LazyItemScope.() -> Unit) = {
        FourSquareHeader("Recent Visits")
    }

    /** Preview of the debug view filled with sample stores. */
    @JvmField
    public val `lambda-2`: @Composable () -> Unit = {
        FourSquareDebugView(
            state = FourSquareViewState(visits = SampleData.sampleStores)
        )
    }
}
