/*
 * Fetches an EmptyViewModel straight from the Koin scope of the given component callbacks.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.melrario.camera.posm.onboarding

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import viewmodel.EmptyViewModel

/** Resolves [EmptyViewModel] from the Koin scope of the given callbacks. */
internal class PosmOnboardingScopeLookup(
    private val callbacks: ComponentCallbacks,
) : () -> EmptyViewModel {
    /**
     * A plain scope lookup with no qualifier or parameters, which goes through no view model
     * store.
     */
    override fun invoke(): EmptyViewModel =
        callbacks.getKoinScope().get<EmptyViewModel>(EmptyViewModel::class, null, null)
}
