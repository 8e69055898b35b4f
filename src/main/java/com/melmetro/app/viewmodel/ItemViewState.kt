/*
 * Mutable display state for one list item; sortOrder and maxLines default to -1, and reading
 * clientRecord before it is assigned throws.
 */
package com.melmetro.app.viewmodel

import analytics.EventData
import com.melmetro.app.R

class ItemViewState {
    var title: String? = null
    var subtitle: String? = null
    var iconResId: Int? = null
    var visible = true
    var sortOrder = -1
    var backgroundColorRes = R.color.white
    var maxLines = -1
    var primaryText: String? = null
    var secondaryText: String? = null
    var footerText: String? = null
    var selected = false

    lateinit var clientRecord: EventData
}
