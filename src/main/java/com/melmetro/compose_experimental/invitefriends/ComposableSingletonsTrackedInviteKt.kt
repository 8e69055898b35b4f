/*
 * Holds eight composable lambdas, each built once from its own singleton object and shared from
 * then on. Lambdas 2, 4, 6 and 8 each place the lambda numbered one below inside a Surface, so
 * those four are the outer entry points. Reading a field returns the same instance every time,
 * with no new allocation per composition.
 */
package com.melmetro.compose_experimental.invitefriends

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object ComposableSingletonsTrackedInviteKt {
    /**
     * Each instance gets a fixed integer key and false as its tracked flag. The key equals the one
     * its invoke passes to traceEventStart, so a changed key here should be changed there too.
     */
    val lambda1: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1683513476, false, ComposableSingletonsTrackedInviteKt1) as Function2<Composer, Int, Unit>
    val lambda2: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1851770263, false, ComposableSingletonsTrackedInviteKt2) as Function2<Composer, Int, Unit>
    val lambda3: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1315457030, false, ComposableSingletonsTrackedInviteKt3) as Function2<Composer, Int, Unit>
    val lambda4: Function2<Composer, Int, Unit> =
        composableLambdaInstance(759896757, false, ComposableSingletonsTrackedInviteKt4) as Function2<Composer, Int, Unit>
    val lambda5: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1705716480, false, ComposableSingletonsTrackedInviteKt5) as Function2<Composer, Int, Unit>
    val lambda6: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1768636069, false, ComposableSingletonsTrackedInviteKt6) as Function2<Composer, Int, Unit>
    val lambda7: Function2<Composer, Int, Unit> =
        composableLambdaInstance(940790467, false, ComposableSingletonsTrackedInviteKt7) as Function2<Composer, Int, Unit>
    val lambda8: Function2<Composer, Int, Unit> =
        composableLambdaInstance(120175720, false, ComposableSingletonsTrackedInviteKt8) as Function2<Composer, Int, Unit>
}
