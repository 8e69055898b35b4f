/*
 * Holds fixed text labels for two debugging screens, each built once as a lambda stored in a field
 * of one of two objects, so every use of a field shares one instance. Every lambda follows the
 * same path: it tests the changed bits and the composer, then either emits one Text with a fixed
 * string or calls o() instead. When c0() is true, the Text call is wrapped in traceEventStart and
 * q0(). Function2 fields take only the composer and changed bits, while ComposableContent fields
 * also receive a RowScope, which fits them to slots inside a row.
 */
package com.melmetro.app.more

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.internal.ComposableLambdaKt
import functions.ComposableContent

/**
 * Composable singletons for
 * [DtpvDebuggingOptionScreen]
 */
object `ComposableSingletons$DtpvDebuggingOptionScreenKt`
{
	// The test (changed and 0xB) != 0x2 chooses drawing whenever other bits are set: changed = 3
	// gives 3 and 0xB = 3, so the label is drawn, while changed = 6 gives 2 and falls through to
	// the composer check.
	@JvmField val apolloEnvLabel: Function2<Composer, Int, Unit> = ComposableLambdaKt.composableLambdaInstance(
		1618085246, false, { composer: Composer?, changed: Int ->
			if ((changed and 0xB) != 0x2 || composer?.c() != true) {
				// Both this trace start and the q0() call after Text sit behind c0(), so when c0()
				// is false neither runs and Text is drawn without tracing.
				if (ComposerKt.c0()) {
					ComposerKt.traceEventStart(1618085246, changed, -1, "com.melmetro.app.more.ComposableSingletons\$DtpvDebuggingOptionScreenKt.lambda-1.<anonymous> (DtpvDebuggingOptionScreen.kt:66)")
				}
				// The string is a literal, so the label never depends on state; composer may be
				// null here, because a null composer makes the outer test true.
				TextKt.Text("Apollo Env", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
				if (ComposerKt.c0()) {
					ComposerKt.q0()
				}
			} else {
				// Reached only when the mask matched and c() returned true, which requires a
				// non-null composer, so this !! cannot throw; no Text is emitted on this path.
				composer!!.o()
			}
		}) as Function2<Composer, Int, Unit>
	// Row-slot labels test the mask 0x51 against 0x10: changed = 0x12 gives 0x10, so the label is
	// skipped if c() is true, while changed = 0x11 gives 0x11 and it is drawn.
	@JvmField val prodApolloEnvButtonLabel: ComposableContent<RowScope, Composer, Int, Unit> = ComposableLambdaKt.composableLambdaInstance(
		1594362770, false, { it: RowScope, composer: Composer?, changed: Int ->
			if ((changed and 0x51) != 0x10 || composer?.c() != true) {
				if (ComposerKt.c0()) {
					ComposerKt.traceEventStart(1594362770, changed, -1, "com.melmetro.app.more.ComposableSingletons\$DtpvDebuggingOptionScreenKt.lambda-2.<anonymous> (DtpvDebuggingOptionScreen.kt:81)")
				}
				TextKt.Text("Prod Apollo Env", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
				if (ComposerKt.c0()) {
					ComposerKt.q0()
				}
			} else {
				composer!!.o()
			}
		}) as ComposableContent<RowScope, Composer, Int, Unit>
	// Same shape as the production label, differing only in its text and its key, which is the
	// same number passed to both composableLambdaInstance and traceEventStart.
	@JvmField val testApolloEnvButtonLabel: ComposableContent<RowScope, Composer, Int, Unit> = ComposableLambdaKt.composableLambdaInstance(
		197794761, false, { it: RowScope, composer: Composer?, changed: Int ->
			if ((changed and 0x51) != 0x10 || composer?.c() != true) {
				if (ComposerKt.c0()) {
					ComposerKt.traceEventStart(197794761, changed, -1, "com.melmetro.app.more.ComposableSingletons\$DtpvDebuggingOptionScreenKt.lambda-3.<anonymous> (DtpvDebuggingOptionScreen.kt:91)")
				}
				TextKt.Text("Test Apollo Env", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
				if (ComposerKt.c0()) {
					ComposerKt.q0()
				}
			} else {
				composer!!.o()
			}
		}) as ComposableContent<RowScope, Composer, Int, Unit>
	// Like the other row labels, the RowScope argument is accepted but the Text call does not
	// depend on it.
	@JvmField val clearApolloEnvButtonLabel: ComposableContent<RowScope, Composer, Int, Unit> = ComposableLambdaKt.composableLambdaInstance(
		921085194, false, { it: RowScope, composer: Composer?, changed: Int ->
			if ((changed and 0x51) != 0x10 || composer?.c() != true) {
				if (ComposerKt.c0()) {
					ComposerKt.traceEventStart(921085194, changed, -1, "com.melmetro.app.more.ComposableSingletons\$DtpvDebuggingOptionScreenKt.lambda-4.<anonymous> (DtpvDebuggingOptionScreen.kt:101)")
				}
				TextKt.Text("Clear Apollo Env", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
				if (ComposerKt.c0()) {
					ComposerKt.q0()
				}
			} else {
				composer!!.o()
			}
		}) as ComposableContent<RowScope, Composer, Int, Unit>
	// Takes no RowScope, so it uses the 0xB mask like apolloEnvLabel rather than the 0x51 mask of
	// the row labels.
	@JvmField val siteIdLabel: Function2<Composer, Int, Unit> = ComposableLambdaKt.composableLambdaInstance(
		1288540761, false, { composer: Composer?, changed: Int ->
			if ((changed and 0xB) != 0x2 || composer?.c() != true) {
				if (ComposerKt.c0()) {
					ComposerKt.traceEventStart(1288540761, changed, -1, "com.melmetro.app.more.ComposableSingletons\$DtpvDebuggingOptionScreenKt.lambda-5.<anonymous> (DtpvDebuggingOptionScreen.kt:114)")
				}
				TextKt.Text("Site ID", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
				if (ComposerKt.c0()) {
					ComposerKt.q0()
				}
			} else {
				composer!!.o()
			}
		}) as Function2<Composer, Int, Unit>
	// A negative key is still just an Int passed through unchanged to composableLambdaInstance and
	// traceEventStart.
	@JvmField val clearSiteIdButtonLabel: ComposableContent<RowScope, Composer, Int, Unit> = ComposableLambdaKt.composableLambdaInstance(
		-1996158611, false, { it: RowScope, composer: Composer?, changed: Int ->
			if ((changed and 0x51) != 0x10 || composer?.c() != true) {
				if (ComposerKt.c0()) {
					ComposerKt.traceEventStart(-1996158611, changed, -1, "com.melmetro.app.more.ComposableSingletons\$DtpvDebuggingOptionScreenKt.lambda-6.<anonymous> (DtpvDebuggingOptionScreen.kt:122)")
				}
				TextKt.Text("Clear Site ID", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
				if (ComposerKt.c0()) {
					ComposerKt.q0()
				}
			} else {
				composer!!.o()
			}
		}) as ComposableContent<RowScope, Composer, Int, Unit>
}

/**
 * Composable singletons for
 * [VastUrlOverrideScreen]
 */
object `ComposableSingletons$VastUrlOverrideScreenKt`
{
	// Plain label for the second screen, built the same way as the labels in the first object but
	// held in its own object.
	@JvmField val vastTagUrlLabel: Function2<Composer, Int, Unit> = ComposableLambdaKt.composableLambdaInstance(
		-1005613854, false, { composer: Composer?, changed: Int ->
			if ((changed and 0xB) != 0x2 || composer?.c() != true) {
				if (ComposerKt.c0()) {
					ComposerKt.traceEventStart(-1005613854, changed, -1, "com.melmetro.app.more.ComposableSingletons\$VastUrlOverrideScreenKt.lambda-1.<anonymous> (VastUrlOverrideScreen.kt:39)")
				}
				TextKt.Text("Vast Tag URL", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
				if (ComposerKt.c0()) {
					ComposerKt.q0()
				}
			} else {
				composer!!.o()
			}
		}) as Function2<Composer, Int, Unit>
	// Row label that shows only the word Clear, with the same skip rule as the other
	// ComposableContent fields.
	@JvmField val clearButtonLabel: ComposableContent<RowScope, Composer, Int, Unit> = ComposableLambdaKt.composableLambdaInstance(
		-840416522, false, { it: RowScope, composer: Composer?, changed: Int ->
			if ((changed and 0x51) != 0x10 || composer?.c() != true) {
				if (ComposerKt.c0()) {
					ComposerKt.traceEventStart(-840416522, changed, -1, "com.melmetro.app.more.ComposableSingletons\$VastUrlOverrideScreenKt.lambda-2.<anonymous> (VastUrlOverrideScreen.kt:52)")
				}
				TextKt.Text("Clear", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
				if (ComposerKt.c0()) {
					ComposerKt.q0()
				}
			} else {
				composer!!.o()
			}
		}) as ComposableContent<RowScope, Composer, Int, Unit>
	// The text carries a fixed suffix, so every use of this field shows the same label.
	@JvmField val testUrlButtonLabel: ComposableContent<RowScope, Composer, Int, Unit> = ComposableLambdaKt.composableLambdaInstance(
		2009315117, false, { it: RowScope, composer: Composer?, changed: Int ->
			if ((changed and 0x51) != 0x10 || composer?.c() != true) {
				if (ComposerKt.c0()) {
					ComposerKt.traceEventStart(2009315117, changed, -1, "com.melmetro.app.more.ComposableSingletons\$VastUrlOverrideScreenKt.lambda-3.<anonymous> (VastUrlOverrideScreen.kt:60)")
				}
				TextKt.Text("Test URL #1", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
				if (ComposerKt.c0()) {
					ComposerKt.q0()
				}
			} else {
				composer!!.o()
			}
		}) as ComposableContent<RowScope, Composer, Int, Unit>
}
