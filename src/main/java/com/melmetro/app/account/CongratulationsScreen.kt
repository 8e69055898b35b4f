package com.melmetro.app.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melmetro.app.R
import com.melmetro.app.screens.AppScreen

/**
 * A full-page confirmation shown in [com.melmetro.app.activities.CongratulationsActivity]: the
 * title and subtitle come from the params; the button closes the flow.
 */
class CongratulationsScreen : AppScreen() {

    override fun createScreen(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.congratulations_screen, container, false)
        val params = getParams()
        view.findViewById<TextView>(R.id.congratulations_title)?.text = params?.get(PAGE_TITLE)
        view.findViewById<TextView>(R.id.congratulations_subtitle)?.text = params?.get(PAGE_SUBTITLE)
        view.findViewById<View>(R.id.congratulations_done_button)?.setOnClickListener {
            activity?.finish()
        }
        return view
    }

    companion object {
        const val PAGE_TITLE = "PAGE_TITLE"
        const val PAGE_SUBTITLE = "PAGE_SUBTITLE"
        const val ORIGIN_SCREEN = "ORIGIN_SCREEN"
        const val FROM_FIRST_USE = "FROM_FIRST_USE"
    }
}
