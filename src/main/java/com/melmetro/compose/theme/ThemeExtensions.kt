package com.melmetro.compose.theme

import androidx.compose.material.Colors
import androidx.compose.material.Surface
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Role colors the screens read from MaterialTheme.colors; each maps onto the palette in AppColors.kt.
val Colors.surfaceBackground: Color
    get() = surface

val Colors.sheetBackground: Color
    get() = White

val Colors.textPrimary: Color
    get() = Gray7

val Colors.textSecondary: Color
    get() = Gray5

val Colors.titleText: Color
    get() = Gray7

val Colors.melmetroRed: Color
    get() = Red

val Colors.lightGray: Color
    get() = Gray1

val Colors.darkNavy: Color
    get() = MelmetroDarkBlue

val Colors.brandLightBlue: Color
    get() = MelmetroLightBlue

val Colors.fabBackground: Color
    get() = Navy

val Colors.cameraPreviewBackground: Color
    get() = Color.Black

// Role text styles the screens read from MaterialTheme.typography, in the app's default family.
val Typography.header: TextStyle
    get() = TextStyle(color = Gray7, fontWeight = FontWeight.ExtraBold, fontSize = 20.sp, fontFamily = defaultFontFamily)

val Typography.sectionHeader: TextStyle
    get() = TextStyle(color = Gray7, fontWeight = FontWeight.Bold, fontSize = 16.sp, fontFamily = defaultFontFamily)

val Typography.subtitleBold: TextStyle
    get() = TextStyle(color = Gray6, fontWeight = FontWeight.Bold, fontSize = 14.sp, fontFamily = defaultFontFamily)

val Typography.bodyBold: TextStyle
    get() = TextStyle(color = Gray6, fontWeight = FontWeight.Bold, fontSize = 14.sp, fontFamily = defaultFontFamily)

val Typography.bodySmall: TextStyle
    get() = TextStyle(color = Gray5, fontWeight = FontWeight.Normal, fontSize = 12.sp, fontFamily = defaultFontFamily)

val Typography.tooltipTitle: TextStyle
    get() = TextStyle(color = White, fontWeight = FontWeight.Bold, fontSize = 14.sp, fontFamily = defaultFontFamily)

val Typography.storeNameStyle: TextStyle
    get() = TextStyle(color = Gray7, fontWeight = FontWeight.Bold, fontSize = 16.sp, fontFamily = defaultFontFamily)

val Typography.seeBundleStyle: TextStyle
    get() = TextStyle(color = Navy, fontWeight = FontWeight.Bold, fontSize = 14.sp, fontFamily = defaultFontFamily)

val Typography.bundleFooterStyle: TextStyle
    get() = TextStyle(color = Gray5, fontWeight = FontWeight.Medium, fontSize = 12.sp, fontFamily = defaultFontFamily)

val Typography.bonusKickStyle: TextStyle
    get() = TextStyle(color = Purple, fontWeight = FontWeight.ExtraBold, fontSize = 14.sp, fontFamily = defaultFontFamily)

val Typography.reminderTitleStyle: TextStyle
    get() = TextStyle(color = Gray7, fontWeight = FontWeight.Bold, fontSize = 16.sp, fontFamily = defaultFontFamily)

val Typography.reminderContentStyle: TextStyle
    get() = TextStyle(color = Gray6, fontWeight = FontWeight.Normal, fontSize = 14.sp, fontFamily = defaultFontFamily)

val Typography.reminderButtonStyle: TextStyle
    get() = TextStyle(color = Navy, fontWeight = FontWeight.Bold, fontSize = 14.sp, fontFamily = defaultFontFamily)

fun Typography.descriptionStyle(): TextStyle =
    TextStyle(color = Gray5, fontWeight = FontWeight.Normal, fontSize = 14.sp, fontFamily = defaultFontFamily)

/** Design-time wrapper: the app theme with a themed surface behind the previewed content. */
@Composable
fun PreviewWrapper(content: @Composable () -> Unit) {
    MelmetroTheme {
        Surface(content = content)
    }
}
