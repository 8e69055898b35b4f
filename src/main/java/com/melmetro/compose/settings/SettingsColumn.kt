/*
 * Renders a vertical list of settings rows from a list of SettingItem values. Each item is matched
 * by its subtype and drawn as an icon row, a switch row or a dropdown menu, and its optional
 * callback is wrapped in a lambda that never is null. The preview builds a sample list and shows
 * it inside the theme on a white surface.
 */
package com.melmetro.compose.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import com.melmetro.compose.common.ExposedDropdownMenu
import com.melmetro.compose.theme.MelmetroTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.CreditCard

@Composable
fun SettingsColumn(
  modifier : Modifier = Modifier,
  list : List<SettingItem> = emptyList()) {

  Column(
    modifier = modifier,
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {
    // Each element becomes one row, in list order. An empty list gives an empty Column.
    list.forEach { setting ->
      when(setting) {
        is SettingItem.IconSetting -> SettingsItem(
          text = setting.name,
          icon = setting.icon,
          onClick = remember(setting) { { setting.onClick?.invoke() } }
        )
        is SettingItem.SwitchButtonSetting -> SettingsSwitchItem(
            text = setting.name,
            icon = setting.icon,
            checked = setting.checked,
            onCheckedChange = remember(setting) {
              { checked: Boolean -> setting.onCheckedChange?.invoke(checked) }
            }
          )
        is SettingItem.DropdownSetting -> ExposedDropdownMenu(
          label = setting.name,
          items = setting.menuItems,
          selected = setting.selectedItem,
          onValueChange = remember(setting) {
            { selectedItem: String -> setting.onSelected?.invoke(selectedItem) }
          }
        )
      }
    }
  }
}

@Preview(name = "Settings Column (480w)", widthDp = 480)
@Composable
private fun SettingsColumnPreview480() {
  val pagerItems = listOf(
    SettingItem.IconSetting(
      name = "eReceipts",
      icon = Icons.Default.Receipt
    ),
    SettingItem.IconSetting(
      name = "Linked cards",
      icon = Icons.Default.CreditCard
    ),
    SettingItem.IconSetting(
      name = "My saves",
      icon = Icons.Default.Favorite
    ),
    SettingItem.SwitchButtonSetting(
      name = "Sounds",
      checked = true,
    )
  )

  MelmetroTheme {
    val myColor = Color.White

    Surface(color = myColor) {
      SettingsColumn(
        list = pagerItems,
      )
    }
  }
}
