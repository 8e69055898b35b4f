/*
 * Gathers the single image capture tutorial's top-level composables behind one object so callers
 * reach them by property. Each property reads its top-level value once, when the object is first
 * accessed.
 */
package com.melmetro.productdetail

/**
 * Shared composable lambdas used by the single image capture tutorial.
 */
object SingleImageCaptureTutorialLambdas {
    val pagerLambda = PagerLambda

    val tutorialSlot2 = TutorialSlot2

    val tutorialSlot3 = TutorialSlot3

    val tutorialSlot4 = TutorialSlot4

    val tutorialSlot5 = TutorialSlot5

    val tutorialSlot6 = TutorialSlot6

    val tutorialSlot7 = TutorialSlot7

    /**
     * The scan lambdas take the places that slots 8 and 9 would have in the numbering.
     */
    val scanButtonLambda = ScanButtonLambda

    val scanColumnLambda = ScanColumnLambda

    val tutorialSlot10 = TutorialSlot10

    val tutorialSlot11 = TutorialSlot11

    val tutorialSlot12 = TutorialSlot12

    val tutorialSlot13 = TutorialSlot13

    val tutorialSlot14 = TutorialSlot14

    val tutorialSlot15 = TutorialSlot15
}
