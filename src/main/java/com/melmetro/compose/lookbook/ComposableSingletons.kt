/*
 * Holds ready-made composable lambdas for previews of the branded lookbook, the quiz, the quiz
 * result and the lookbook tile. Each lambda is built once through composableLambdaInstance with
 * its own integer key and kept in an object property. Most lambdas come in pairs: the first
 * renders one piece of content from fixed sample text or sample data, and the next passes it as
 * the content argument to SurfaceKt.b or Material3SurfaceKt.a. Every body runs in the same order:
 * a guard on changed and composer.c(), then an optional r0 call, then the content, then an
 * optional q0 call. When the guard fails, only composer.o() runs.
 */
package com.melmetro.compose.lookbook

import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material.MaterialTheme
import androidx.compose.material.SurfaceKt
import androidx.compose.material.TextKt
import androidx.compose.material3.SurfaceKt as Material3SurfaceKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.melmetro.compose.theme.nineExtraBoldWhite
import model.ImageModel
import model.sampleTile
import sampledata.LookbookSampleData

// Composable lambda singletons used by the branded lookbook previews.
object `ComposableSingletons$BrandedLookbookV2Kt` {
  /**
   * Renders brandedHeadline with one fixed sentence. The integer 2143943267 is this lambda's key,
   * and the same value is passed to r0 below, so both places must change together.
   */
  val `lambda-1`: Function2<Composer, Int, Unit> = composableLambdaInstance(2143943267, false,
      { composer: Composer, changed: Int ->
    if ((changed and 11) != 2 || !composer.c()) {
      // The r0 call here and the q0 call after the content are both gated by c0(). Keep both calls
      // or neither.
      if (ComposerKt.c0()) {
        // The string names the enclosing object and the lambda, so it must stay in step with the
        // property name if either is renamed.
        ComposerKt.r0(2143943267, changed, -1,
            "com.melmetro.compose.lookbook.ComposableSingletons\$BrandedLookbookV2Kt.lambda-1.<anonymous> (BrandedLookbookV2.kt:507)")
      }

      // The trailing 6 accompanies a single literal argument. The same pattern appears for the
      // other one-string helpers in this document.
      brandedHeadline("The best morning pancakes for you and your dear ones", composer, 6)
      if (ComposerKt.c0()) {
        ComposerKt.q0()
      }
    } else {
      // Runs only when changed and 11 equals 2 and composer.c() returns true. For example, changed
      // 2 or 6 gives 2 (6 is 0b110 and 11 is 0b1011), so composer.c() decides. Changed 3 gives 3,
      // so the content above runs without asking the composer.
      composer.o()
    }
  })

  /**
   * Wraps lambda-1 as the content of Material3SurfaceKt.a, with Color.Companion.w() as the only
   * non-null, non-zero argument before the content.
   */
  val `lambda-2`: Function2<Composer, Int, Unit> = composableLambdaInstance(-1557149538, false,
      { composer: Composer, changed: Int ->
    if ((changed and 11) != 2 || !composer.c()) {
      if (ComposerKt.c0()) {
        ComposerKt.r0(-1557149538, changed, -1,
            "com.melmetro.compose.lookbook.ComposableSingletons\$BrandedLookbookV2Kt.lambda-2.<anonymous> (BrandedLookbookV2.kt:506)")
      }

      // The lambda-1 reference is read only when this body runs, after the object's initializer
      // has finished. The declaration order therefore does not leave it null here.
      Material3SurfaceKt.a(null, null, Color.Companion.w(), 0L, 0.0f, 0.0f, null,
          `ComposableSingletons$BrandedLookbookV2Kt`.`lambda-1`,
          composer, 12583296,
          123)
      if (ComposerKt.c0()) {
        ComposerKt.q0()
      }
    } else {
      composer.o()
    }
  })

  /**
   * Renders brandedActionButton labelled Learn more, with an ImageModel built from literal
   * arguments rather than sample data.
   */
  val `lambda-3`: Function2<Composer, Int, Unit> = composableLambdaInstance(-491493677, false,
      { composer: Composer, changed: Int ->
    if ((changed and 11) != 2 || !composer.c()) {
      if (ComposerKt.c0()) {
        ComposerKt.r0(-491493677, changed, -1,
            "com.melmetro.compose.lookbook.ComposableSingletons\$BrandedLookbookV2Kt.lambda-3.<anonymous> (BrandedLookbookV2.kt:528)")
      }

      // The 4144 and 5 follow this exact argument list, in which the first and third arguments are
      // null. Passing values there means revisiting both integers.
      brandedActionButton(null, "Learn more", null, ImageModel("", "Image"), composer, 4144, 5)
      if (ComposerKt.c0()) {
        ComposerKt.q0()
      }
    } else {
      composer.o()
    }
  })

  /**
   * Mirrors lambda-2 but wraps lambda-3. Both Material3 wrappers pass the same 12583296 and 123,
   * so they stay identical apart from the content they reference.
   */
  val `lambda-4`: Function2<Composer, Int, Unit> = composableLambdaInstance(1412390840, false,
      { composer: Composer, changed: Int ->
    if ((changed and 11) != 2 || !composer.c()) {
      if (ComposerKt.c0()) {
        ComposerKt.r0(1412390840, changed, -1,
            "com.melmetro.compose.lookbook.ComposableSingletons\$BrandedLookbookV2Kt.lambda-4.<anonymous> (BrandedLookbookV2.kt:527)")
      }

      Material3SurfaceKt.a(null, null, Color.Companion.w(), 0L, 0.0f, 0.0f, null,
          `ComposableSingletons$BrandedLookbookV2Kt`.`lambda-3`,
          composer, 12583296,
          123)
      if (ComposerKt.c0()) {
        ComposerKt.q0()
      }
    } else {
      composer.o()
    }
  })
}

// Composable lambda singletons used by the quiz previews.
object `ComposableSingletons$LookbookQuizKt` {
  /**
   * Renders QuizView with LookbookSampleData.sampleQuiz, so the preview shows whatever that sample
   * quiz holds.
   */
  val `lambda-1`: Function2<Composer, Int, Unit> = composableLambdaInstance(-2101259434, false,
      { composer: Composer, changed: Int ->
    if ((changed and 11) != 2 || !composer.c()) {
      if (ComposerKt.c0()) {
        ComposerKt.r0(-2101259434, changed, -1,
            "com.melmetro.compose.lookbook.ComposableSingletons\$LookbookQuizKt.lambda-1.<anonymous> (LookbookQuiz.kt:146)")
      }

      // The null first and third arguments go with the 64 and 5 that follow. Filling them in means
      // updating both integers.
      QuizView(null, LookbookSampleData.sampleQuiz, null, composer, 64, 5)
      if (ComposerKt.c0()) {
        ComposerKt.q0()
      }
    } else {
      composer.o()
    }
  })

  val `lambda-2`: Function2<Composer, Int, Unit> = composableLambdaInstance(1267929114, false,
      { composer: Composer, changed: Int ->
    if ((changed and 11) != 2 || !composer.c()) {
      if (ComposerKt.c0()) {
        ComposerKt.r0(1267929114, changed, -1,
            "com.melmetro.compose.lookbook.ComposableSingletons\$LookbookQuizKt.lambda-2.<anonymous> (LookbookQuiz.kt:145)")
      }

      // The padding argument is 24.0f here but 0.0f in the other quiz and result wrappers. The
      // last two integers also differ (1769862 and 26 here, 1573254 and 58 elsewhere); keep them
      // in step with the arguments passed.
      SurfaceKt.b(SizeKt.h(Modifier.Companion, 0.0f, 1, null), null, Color.Companion.w(), 0L, null,
          24.0f,
          `ComposableSingletons$LookbookQuizKt`.`lambda-1`,
          composer, 1769862,
          26)
      if (ComposerKt.c0()) {
        ComposerKt.q0()
      }
    } else {
      composer.o()
    }
  })

  /**
   * Renders a single Option for the first answer of the sample quiz.
   */
  val `lambda-3`: Function2<Composer, Int, Unit> = composableLambdaInstance(-220147151, false,
      { composer: Composer, changed: Int ->
    if ((changed and 11) != 2 || !composer.c()) {
      if (ComposerKt.c0()) {
        ComposerKt.r0(-220147151, changed, -1,
            "com.melmetro.compose.lookbook.ComposableSingletons\$LookbookQuizKt.lambda-3.<anonymous> (LookbookQuiz.kt:156)")
      }

      // Reading answers[0] throws if sampleQuiz has no answers, so the sample data must keep at
      // least one answer for this preview to render.
      Option(null, 0, LookbookSampleData.sampleQuiz.answers[0], null,
          composer, 560,
          9)
      if (ComposerKt.c0()) {
        ComposerKt.q0()
      }
    } else {
      composer.o()
    }
  })

  /**
   * Wraps lambda-3 with the same modifier, color and integers as the quiz result wrappers. Only
   * the referenced content differs.
   */
  val `lambda-4`: Function2<Composer, Int, Unit> = composableLambdaInstance(1807937525, false,
      { composer: Composer, changed: Int ->
    if ((changed and 11) != 2 || !composer.c()) {
      if (ComposerKt.c0()) {
        ComposerKt.r0(1807937525, changed, -1,
            "com.melmetro.compose.lookbook.ComposableSingletons\$LookbookQuizKt.lambda-4.<anonymous> (LookbookQuiz.kt:155)")
      }

      SurfaceKt.b(SizeKt.h(Modifier.Companion, 0.0f, 1, null), null, Color.Companion.w(), 0L, null, 0.0f,
          `ComposableSingletons$LookbookQuizKt`.`lambda-3`,
          composer, 1573254,
          58)
      if (ComposerKt.c0()) {
        ComposerKt.q0()
      }
    } else {
      composer.o()
    }
  })
}

// Composable lambda singletons used by the quiz result previews.
object `ComposableSingletons$LookbookQuizResultKt` {
  /**
   * Renders quizCorrectView with the fixed count 3 as its only value argument.
   */
  val `lambda-1`: Function2<Composer, Int, Unit> = composableLambdaInstance(1881954725, false,
      { composer: Composer, changed: Int ->
    if ((changed and 11) != 2 || !composer.c()) {
      if (ComposerKt.c0()) {
        ComposerKt.r0(1881954725, changed, -1,
            "com.melmetro.compose.lookbook.ComposableSingletons\$LookbookQuizResultKt.lambda-1.<anonymous> (LookbookQuizResult.kt:120)")
      }

      quizCorrectView(3, composer, 6)
      if (ComposerKt.c0()) {
        ComposerKt.q0()
      }
    } else {
      composer.o()
    }
  })

  /**
   * Wraps lambda-1 for the result preview. The call is argument for argument the same as lambda-4
   * in this object and lambda-4 in the quiz object, apart from the content reference.
   */
  val `lambda-2`: Function2<Composer, Int, Unit> = composableLambdaInstance(282753889, false,
      { composer: Composer, changed: Int ->
    if ((changed and 11) != 2 || !composer.c()) {
      if (ComposerKt.c0()) {
        ComposerKt.r0(282753889, changed, -1,
            "com.melmetro.compose.lookbook.ComposableSingletons\$LookbookQuizResultKt.lambda-2.<anonymous> (LookbookQuizResult.kt:119)")
      }

      SurfaceKt.b(SizeKt.h(Modifier.Companion, 0.0f, 1, null), null, Color.Companion.w(), 0L, null,
          0.0f,
          `ComposableSingletons$LookbookQuizResultKt`.`lambda-1`,
          composer, 1573254,
          58)
      if (ComposerKt.c0()) {
        ComposerKt.q0()
      }
    } else {
      composer.o()
    }
  })

  /**
   * Renders quizIncorrectView, which receives only the composer and 0, because no value arguments
   * are given.
   */
  val `lambda-3`: Function2<Composer, Int, Unit> = composableLambdaInstance(92942688, false,
      { composer: Composer, changed: Int ->
    if ((changed and 11) != 2 || !composer.c()) {
      if (ComposerKt.c0()) {
        ComposerKt.r0(92942688, changed, -1,
            "com.melmetro.compose.lookbook.ComposableSingletons\$LookbookQuizResultKt.lambda-3.<anonymous> (LookbookQuizResult.kt:130)")
      }

      quizIncorrectView(composer, 0)
      if (ComposerKt.c0()) {
        ComposerKt.q0()
      }
    } else {
      composer.o()
    }
  })

  /**
   * Wraps lambda-3, so the incorrect-answer content sits in the same surface setup as the
   * correct-answer preview.
   */
  val `lambda-4`: Function2<Composer, Int, Unit> = composableLambdaInstance(859231260, false,
      { composer: Composer, changed: Int ->
    if ((changed and 11) != 2 || !composer.c()) {
      if (ComposerKt.c0()) {
        ComposerKt.r0(859231260, changed, -1,
            "com.melmetro.compose.lookbook.ComposableSingletons\$LookbookQuizResultKt.lambda-4.<anonymous> (LookbookQuizResult.kt:129)")
      }

      SurfaceKt.b(SizeKt.h(Modifier.Companion, 0.0f, 1, null), null, Color.Companion.w(), 0L, null, 0.0f,
          `ComposableSingletons$LookbookQuizResultKt`.`lambda-3`,
          composer, 1573254,
          58)
      if (ComposerKt.c0()) {
        ComposerKt.q0()
      }
    } else {
      composer.o()
    }
  })
}

// Composable lambda singletons used by the lookbook tile previews.
object `ComposableSingletons$LookbookTileKt` {
  /**
   * Renders the VIEWED label as plain text with padding of 8.dp and 4.dp.
   */
  val `lambda-1`: Function2<Composer, Int, Unit> = composableLambdaInstance(646716954, false,
      { composer: Composer, changed: Int ->
    if ((changed and 11) != 2 || !composer.c()) {
      if (ComposerKt.c0()) {
        ComposerKt.r0(646716954, changed, -1,
            "com.melmetro.compose.lookbook.ComposableSingletons\$LookbookTileKt.lambda-1.<anonymous> (LookbookTile.kt:147)")
      }

      // The style comes from passing a value read from MaterialTheme through nineExtraBoldWhite.
      // The label therefore follows whatever theme surrounds the call instead of a fixed style.
      val textStyle = nineExtraBoldWhite(MaterialTheme.a.c(composer, MaterialTheme.b))
      // Only the text, the modifier and textStyle are non-default. The 54, 0 and 65532 that follow
      // go with that choice, so supplying another argument means changing them too.
      TextKt.c("VIEWED", PaddingKt.l(Modifier.Companion, 8.dp, 4.dp),
          0L, 0L, null, null, null, 0L, null, null,
          0L, 0, false, 0, 0, null, textStyle, composer, 54,
          0, 65532)
      if (ComposerKt.c0()) {
        ComposerKt.q0()
      }
    } else {
      composer.o()
    }
  })

  /**
   * Renders lookbookTile from sampleTile(), which is called again each time this body runs rather
   * than once for the object.
   */
  val `lambda-2`: Function2<Composer, Int, Unit> = composableLambdaInstance(-1439435879, false,
      { composer: Composer, changed: Int ->
    if ((changed and 11) != 2 || !composer.c()) {
      if (ComposerKt.c0()) {
        ComposerKt.r0(-1439435879, changed, -1,
            "com.melmetro.compose.lookbook.ComposableSingletons\$LookbookTileKt.lambda-2.<anonymous> (LookbookTile.kt:161)")
      }

      lookbookTile(sampleTile(), null, composer, 8, 2)
      if (ComposerKt.c0()) {
        ComposerKt.q0()
      }
    } else {
      composer.o()
    }
  })

  /**
   * Wraps lambda-2. Unlike the quiz wrappers, the tile wrappers pass null and 0L instead of a
   * modifier and a color, together with 1572864 and 63.
   */
  val `lambda-3`: Function2<Composer, Int, Unit> = composableLambdaInstance(110210653, false,
      { composer: Composer, changed: Int ->
    if ((changed and 11) != 2 || !composer.c()) {
      if (ComposerKt.c0()) {
        ComposerKt.r0(110210653, changed, -1,
            "com.melmetro.compose.lookbook.ComposableSingletons\$LookbookTileKt.lambda-3.<anonymous> (LookbookTile.kt:160)")
      }

      SurfaceKt.b(null, null, 0L, 0L, null, 0.0f,
          `ComposableSingletons$LookbookTileKt`.`lambda-2`,
          composer, 1572864,
          63)
      if (ComposerKt.c0()) {
        ComposerKt.q0()
      }
    } else {
      composer.o()
    }
  })

  /**
   * Renders sponsorTitle with a fixed sponsor line.
   */
  val `lambda-4`: Function2<Composer, Int, Unit> = composableLambdaInstance(154980897, false,
      { composer: Composer, changed: Int ->
    if ((changed and 11) != 2 || !composer.c()) {
      if (ComposerKt.c0()) {
        ComposerKt.r0(154980897, changed, -1,
            "com.melmetro.compose.lookbook.ComposableSingletons\$LookbookTileKt.lambda-4.<anonymous> (LookbookTile.kt:171)")
      }

      sponsorTitle("presented by Brand", composer, 6)
      if (ComposerKt.c0()) {
        ComposerKt.q0()
      }
    } else {
      composer.o()
    }
  })

  /**
   * Wraps lambda-4 with the same arguments as every other tile wrapper.
   */
  val `lambda-5`: Function2<Composer, Int, Unit> = composableLambdaInstance(1704627429, false,
      { composer: Composer, changed: Int ->
    if ((changed and 11) != 2 || !composer.c()) {
      if (ComposerKt.c0()) {
        ComposerKt.r0(1704627429, changed, -1,
            "com.melmetro.compose.lookbook.ComposableSingletons\$LookbookTileKt.lambda-5.<anonymous> (LookbookTile.kt:170)")
      }

      SurfaceKt.b(null, null, 0L, 0L, null, 0.0f,
          `ComposableSingletons$LookbookTileKt`.`lambda-4`,
          composer, 1572864,
          63)
      if (ComposerKt.c0()) {
        ComposerKt.q0()
      }
    } else {
      composer.o()
    }
  })

  /**
   * Renders adTitle with a fixed headline.
   */
  val `lambda-6`: Function2<Composer, Int, Unit> = composableLambdaInstance(-97312732, false,
      { composer: Composer, changed: Int ->
    if ((changed and 11) != 2 || !composer.c()) {
      if (ComposerKt.c0()) {
        ComposerKt.r0(-97312732, changed, -1,
            "com.melmetro.compose.lookbook.ComposableSingletons\$LookbookTileKt.lambda-6.<anonymous> (LookbookTile.kt:183)")
      }

      adTitle("A morning stroll in the park", composer, 6)
      if (ComposerKt.c0()) {
        ComposerKt.q0()
      }
    } else {
      composer.o()
    }
  })

  /**
   * Wraps lambda-6. If the surface arguments of one tile wrapper change, the other four still pass
   * the old set unless they are changed as well.
   */
  val `lambda-7`: Function2<Composer, Int, Unit> = composableLambdaInstance(-1651197216, false,
      { composer: Composer, changed: Int ->
    if ((changed and 11) != 2 || !composer.c()) {
      if (ComposerKt.c0()) {
        ComposerKt.r0(-1651197216, changed, -1,
            "com.melmetro.compose.lookbook.ComposableSingletons\$LookbookTileKt.lambda-7.<anonymous> (LookbookTile.kt:182)")
      }

      SurfaceKt.b(null, null, 0L, 0L, null, 0.0f,
          `ComposableSingletons$LookbookTileKt`.`lambda-6`,
          composer, 1572864,
          63)
      if (ComposerKt.c0()) {
        ComposerKt.q0()
      }
    } else {
      composer.o()
    }
  })

  /**
   * Renders kickText with the fixed text 1 kick, so any plural handling elsewhere is not exercised
   * by this preview.
   */
  val `lambda-8`: Function2<Composer, Int, Unit> = composableLambdaInstance(-1619300906, false,
      { composer: Composer, changed: Int ->
    if ((changed and 11) != 2 || !composer.c()) {
      if (ComposerKt.c0()) {
        ComposerKt.r0(-1619300906, changed, -1,
            "com.melmetro.compose.lookbook.ComposableSingletons\$LookbookTileKt.lambda-8.<anonymous> (LookbookTile.kt:195)")
      }

      kickText("1 kick", composer, 6)
      if (ComposerKt.c0()) {
        ComposerKt.q0()
      }
    } else {
      composer.o()
    }
  })

  /**
   * Wraps lambda-8 in the shared tile surface setup.
   */
  val `lambda-9`: Function2<Composer, Int, Unit> = composableLambdaInstance(1749887642, false,
      { composer: Composer, changed: Int ->
    if ((changed and 11) != 2 || !composer.c()) {
      if (ComposerKt.c0()) {
        ComposerKt.r0(1749887642, changed, -1,
            "com.melmetro.compose.lookbook.ComposableSingletons\$LookbookTileKt.lambda-9.<anonymous> (LookbookTile.kt:194)")
      }

      SurfaceKt.b(null, null, 0L, 0L, null, 0.0f,
          `ComposableSingletons$LookbookTileKt`.`lambda-8`,
          composer, 1572864,
          63)
      if (ComposerKt.c0()) {
        ComposerKt.q0()
      }
    } else {
      composer.o()
    }
  })

  /**
   * Renders typeLabel with the fixed label VIDEO.
   */
  val `lambda-10`: Function2<Composer, Int, Unit> = composableLambdaInstance(-1157418999, false,
      { composer: Composer, changed: Int ->
    if ((changed and 11) != 2 || !composer.c()) {
      if (ComposerKt.c0()) {
        ComposerKt.r0(-1157418999, changed, -1,
            "com.melmetro.compose.lookbook.ComposableSingletons\$LookbookTileKt.lambda-10.<anonymous> (LookbookTile.kt:207)")
      }

      typeLabel("VIDEO", composer, 6)
      if (ComposerKt.c0()) {
        ComposerKt.q0()
      }
    } else {
      composer.o()
    }
  })

  /**
   * Wraps lambda-10 and is the last pair in this object. Each wrapper's key and the key passed to
   * its r0 call must stay distinct from those of the other lambdas.
   */
  val `lambda-11`: Function2<Composer, Int, Unit> = composableLambdaInstance(208210885, false,
      { composer: Composer, changed: Int ->
    if ((changed and 11) != 2 || !composer.c()) {
      if (ComposerKt.c0()) {
        ComposerKt.r0(208210885, changed, -1,
            "com.melmetro.compose.lookbook.ComposableSingletons\$LookbookTileKt.lambda-11.<anonymous> (LookbookTile.kt:206)")
      }

      SurfaceKt.b(null, null, 0L, 0L, null, 0.0f,
          `ComposableSingletons$LookbookTileKt`.`lambda-10`,
          composer, 1572864,
          63)
      if (ComposerKt.c0()) {
        ComposerKt.q0()
      }
    } else {
      composer.o()
    }
  })
}
