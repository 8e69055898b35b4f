/*
 * Holds a plain lambda, not a composable one, that returns 3 on every call.
 */
package com.melmetro.productdetail

object ComposableSingletonsSingleImageCaptureTutorialKt7PagerState1 {
    val lambda7 = { 3 }
}
