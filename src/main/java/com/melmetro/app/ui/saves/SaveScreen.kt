/*
 * Declares the saves screen as an AppScreen subclass that overrides its view-creation hook and its
 * initialization from ScreenGlobals and string parameters.
 */
package com.melmetro.app.ui.saves

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.screens.AppScreen

class SaveScreen : AppScreen() {

    override fun createScreen(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        TODO("not implemented")
    }

    override fun init(screenGlobals: ScreenGlobals, params: MutableMap<String, String>?) {
        TODO("not implemented")
    }
}
