/*
 * Models settings-screen rows as a closed set of immutable variants: a dropdown choosing one
 * string, a clickable row with an optional icon, and a switch with nullable callbacks.
 */
package com.melmetro.compose.settings

import androidx.compose.ui.graphics.vector.ImageVector

sealed class SettingItem {
    data class DropdownSetting(
        val name: String,
        val menuItems: List<String>,
        val selectedItem: String,
        val onSelected: ((selectedItem: String)->Unit)? = null,
    ) : SettingItem()

    data class IconSetting(
        val name: String,
        val icon: ImageVector? = null,
        val onClick: (()->Unit)? = null,
    ) : SettingItem()

    /**
     * Because checked is a val, showing a new state after onCheckedChange takes a new instance
     * from the caller.
     */
    data class SwitchButtonSetting(
        val name: String,
        val icon: ImageVector? = null,
        val checked: Boolean = false,
        val onCheckedChange: ((checked: Boolean)-> Unit)? = null,
    ) : SettingItem()
}
