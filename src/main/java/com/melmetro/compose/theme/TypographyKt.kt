/*
 * Defines the app's Compose text styles: three font families built from bundled font resources, a
 * Material Typography that overrides six slots, a variant of it with a smaller button, and many
 * Typography extension functions that each return a fixed TextStyle. None of the extensions reads
 * its Typography receiver, so each gives the same result whichever Typography it is called on, and
 * every call builds a new TextStyle. All extensions take their font from defaultFontFamily, while
 * typography and typographyAlt name openSansFontFamily directly. Repointing defaultFontFamily
 * therefore changes only the extension styles.
 */
package com.melmetro.compose.theme

import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp
import com.melmetro.compose.R

/**
 * Each Font entry ties a resource to the weight Compose will ask for. A style that requests a
 * weight not listed in its family is drawn with the nearest listed face, so a family with four
 * faces serves every other weight from one of those four.
 */
internal val montserratFontFamily = FontFamily(
    Font(R.font.montserrat_bold, FontWeight.Black),
    Font(R.font.montserrat_medium, FontWeight.Medium),
    Font(R.font.montserrat_black, FontWeight.Bold),
    Font(R.font.montserrat_light, FontWeight.Light)
)

internal val ralewayFontFamily = FontFamily(
    Font(R.font.raleway_black, FontWeight.Black),
    Font(R.font.raleway_medium, FontWeight.Medium),
    Font(R.font.raleway_bold, FontWeight.Bold),
    Font(R.font.raleway_light, FontWeight.Light)
)

/**
 * Has six weights, the most of the three families, and covers every weight the styles below
 * request except Black.
 */
internal val openSansFontFamily = FontFamily(
    Font(R.font.open_sans_extra_bold, FontWeight.ExtraBold),
    Font(R.font.open_sans_medium, FontWeight.Medium),
    Font(R.font.open_sans_bold, FontWeight.Bold),
    Font(R.font.open_sans_light, FontWeight.Light),
    Font(R.font.open_sans_regular, FontWeight.Normal),
    Font(R.font.open_sans_semi_bold, FontWeight.SemiBold)
)

/**
 * Alias read by every extension style below. Pointing it at another family restyles all of them
 * but leaves typography and typographyAlt on openSansFontFamily.
 */
internal val defaultFontFamily = openSansFontFamily

/**
 * Slots not passed here, such as h1 to h3, subtitle1, subtitle2, body1 and overline, keep
 * Material's built-in defaults with the platform default font rather than openSansFontFamily.
 */
val typography = Typography(
    h4 = TextStyle(
        fontWeight = FontWeight.Bold,
        fontSize = 18.sp,
        fontFamily = openSansFontFamily
    ),
    h5 = TextStyle(
        fontWeight = FontWeight.Bold,
        fontSize = 14.sp,
        fontFamily = openSansFontFamily
    ),
    h6 = TextStyle(
        fontWeight = FontWeight.Normal,
        fontSize = 12.sp,
        fontFamily = openSansFontFamily
    ),
    body2 = TextStyle(
        fontWeight = FontWeight.Medium,
        fontSize = 14.sp,
        fontFamily = openSansFontFamily
    ),
    caption = TextStyle(
        fontWeight = FontWeight.Bold,
        fontSize = 14.sp,
        fontFamily = openSansFontFamily
    ),
    button = TextStyle(
        fontWeight = FontWeight.Bold,
        fontSize = 18.sp,
        fontFamily = openSansFontFamily
    )
)

// Same as [typography] but with a smaller button style.
val typographyAlt = typography.copy(
    button = TextStyle(
        fontWeight = FontWeight.Bold,
        fontSize = 14.sp,
        fontFamily = openSansFontFamily
    )
)

/**
 * Design-time preview only. It renders through MelmetroTheme, so it shows whatever typography that
 * theme installs.
 */
@Composable
@Preview(name = "Typography")
fun TypographyPreview() = MelmetroTheme {
    ComposableSingletonsTypographyKt.surfaceSample()
}

/**
 * Navy, bold, 14 sp. It matches typographyAlt's button slot in size and weight, but it adds a
 * fixed color and takes its font from defaultFontFamily.
 */
fun Typography.textButtonSmall(): TextStyle =
    TextStyle(
        color = AppColors.navy,
        fontWeight = FontWeight.Bold,
        fontSize = 14.sp,
        fontFamily = defaultFontFamily
    )

fun Typography.textButtonBig(): TextStyle =
    TextStyle(
        color = AppColors.navy,
        fontWeight = FontWeight.Bold,
        fontSize = 16.sp,
        fontFamily = defaultFontFamily
    )

/**
 * Returns a style equal in every field to textButtonBig's, so both give 16 sp bold navy text.
 */
fun Typography.textButtonLarge(): TextStyle =
    TextStyle(
        color = AppColors.navy,
        fontWeight = FontWeight.Bold,
        fontSize = 16.sp,
        fontFamily = defaultFontFamily
    )

fun Typography.sixteenMediumGray4(): TextStyle =
    TextStyle(
        color = AppColors.gray4,
        fontWeight = FontWeight.Medium,
        fontSize = 16.sp,
        fontFamily = defaultFontFamily
    )

/**
 * No color is set, so Color.Unspecified lets the color passed by the caller or the surrounding
 * content color apply. twelveMedium, fourteenExtraBold and sixteenExtraBold leave color open in
 * the same way.
 */
fun Typography.twelveExtraBold(): TextStyle =
    TextStyle(
        fontWeight = FontWeight.ExtraBold,
        fontSize = 12.sp,
        fontFamily = defaultFontFamily
    )

fun Typography.twelveMediumGray5(): TextStyle =
    TextStyle(
        color = AppColors.gray5,
        fontWeight = FontWeight.Medium,
        fontSize = 12.sp,
        fontFamily = defaultFontFamily
    )

fun Typography.twelveExtraBoldDarkBlue(): TextStyle =
    TextStyle(
        color = AppColors.melmetroDarkBlue,
        fontWeight = FontWeight.ExtraBold,
        fontSize = 12.sp,
        fontFamily = defaultFontFamily
    )

fun Typography.titleBig(): TextStyle =
    TextStyle(
        color = AppColors.gray6,
        fontWeight = FontWeight.Bold,
        fontSize = 24.sp,
        fontFamily = defaultFontFamily
    )

fun Typography.titleBigWhite(): TextStyle =
    TextStyle(
        color = AppColors.white,
        fontWeight = FontWeight.Bold,
        fontSize = 24.sp,
        fontFamily = defaultFontFamily
    )

fun Typography.inputFieldLight(): TextStyle =
    TextStyle(
        color = AppColors.gray5,
        fontWeight = FontWeight.Medium,
        fontSize = 14.sp,
        fontFamily = defaultFontFamily
    )

fun Typography.inputFieldLabels(): TextStyle =
    TextStyle(
        color = AppColors.gray5,
        fontWeight = FontWeight.Bold,
        fontSize = 14.sp,
        fontFamily = defaultFontFamily
    )

/**
 * Same color and size as inputFieldLabels but SemiBold instead of Bold, so the two differ only in
 * weight.
 */
fun Typography.inputFieldLabels14Heavy(): TextStyle =
    TextStyle(
        color = AppColors.gray5,
        fontWeight = FontWeight.SemiBold,
        fontSize = 14.sp,
        fontFamily = defaultFontFamily
    )

fun Typography.body(): TextStyle =
    TextStyle(
        color = AppColors.gray6,
        fontWeight = FontWeight.Normal,
        fontSize = 16.sp,
        fontFamily = defaultFontFamily
    )

/**
 * Red, SemiBold, 12 sp. confirmation uses the same size and weight in green, so the two styles
 * differ only in color.
 */
fun Typography.error(): TextStyle =
    TextStyle(
        color = AppColors.red,
        fontWeight = FontWeight.SemiBold,
        fontSize = 12.sp,
        fontFamily = defaultFontFamily
    )

fun Typography.dialogTitle(): TextStyle =
    TextStyle(
        color = AppColors.newGray5,
        fontSize = 18.sp,
        fontWeight = FontWeight.ExtraBold,
        fontFamily = defaultFontFamily
    )

fun Typography.twelveMediumGray7(): TextStyle =
    TextStyle(
        color = AppColors.gray7,
        fontWeight = FontWeight.Medium,
        fontSize = 12.sp,
        fontFamily = defaultFontFamily
    )

fun Typography.twelveMedium(): TextStyle =
    TextStyle(
        fontWeight = FontWeight.Medium,
        fontSize = 12.sp,
        fontFamily = defaultFontFamily
    )

fun Typography.extraInfo(): TextStyle =
    TextStyle(
        color = AppColors.gray6,
        fontWeight = FontWeight.SemiBold,
        fontSize = 14.sp,
        fontFamily = defaultFontFamily
    )

fun Typography.confirmation(): TextStyle =
    TextStyle(
        color = AppColors.green,
        fontWeight = FontWeight.SemiBold,
        fontSize = 12.sp,
        fontFamily = defaultFontFamily
    )

/**
 * The brush takes the place of a solid color. A Brush.linearGradient given only a color list runs
 * from the top-left to the bottom-right of the drawn text, blending evenly from teal to roseAlt
 * along that diagonal.
 */
fun Typography.lightToDarkBlueGradient(): TextStyle =
    TextStyle(
        brush = Brush.linearGradient(
            listOf(
                AppColors.teal,
                AppColors.roseAlt
            )
        ),
        fontWeight = FontWeight.Bold,
        fontSize = 16.sp,
        fontFamily = defaultFontFamily
    )

/**
 * Requests FontWeight.Black, which openSansFontFamily has no face for, so the nearest face it has,
 * ExtraBold, draws this text.
 */
fun Typography.twentyHeavyWhite(): TextStyle =
    TextStyle(
        color = AppColors.white,
        fontWeight = FontWeight.Black,
        fontSize = 20.sp,
        fontFamily = defaultFontFamily
    )

/**
 * Normal weight, whereas navigationBarTitleWhite is Medium, so the two differ in weight as well as
 * color.
 */
fun Typography.navigationBarTitle(): TextStyle =
    TextStyle(
        color = AppColors.gray6,
        fontWeight = FontWeight.Normal,
        fontSize = 18.sp,
        fontFamily = defaultFontFamily
    )

fun Typography.navigationBarTitleWhite(): TextStyle =
    TextStyle(
        color = AppColors.white,
        fontWeight = FontWeight.Medium,
        fontSize = 18.sp,
        fontFamily = defaultFontFamily
    )

fun Typography.sectionTitle(): TextStyle =
    TextStyle(
        color = AppColors.gray6,
        fontWeight = FontWeight.Bold,
        fontSize = 18.sp,
        fontFamily = defaultFontFamily
    )

fun Typography.tabTitles(): TextStyle =
    TextStyle(
        color = AppColors.tabTitle,
        fontWeight = FontWeight.Normal,
        fontSize = 12.sp,
        fontFamily = defaultFontFamily
    )

fun Typography.fourteenMediumBlue(): TextStyle =
    TextStyle(
        color = AppColors.navy,
        fontWeight = FontWeight.Medium,
        fontSize = 14.sp,
        fontFamily = defaultFontFamily
    )

fun Typography.fourteenMediumGray4(): TextStyle =
    TextStyle(
        color = AppColors.gray4,
        fontWeight = FontWeight.Medium,
        fontSize = 14.sp,
        fontFamily = defaultFontFamily
    )

fun Typography.sixteenMediumNewGray4(): TextStyle =
    TextStyle(
        color = AppColors.newGray4,
        fontWeight = FontWeight.Medium,
        fontSize = 16.sp,
        fontFamily = defaultFontFamily
    )

fun Typography.sixteenMediumWhite(): TextStyle =
    TextStyle(
        color = AppColors.white,
        fontWeight = FontWeight.Medium,
        fontSize = 16.sp,
        fontFamily = defaultFontFamily
    )

fun Typography.eighteenNormalWhite(): TextStyle =
    TextStyle(
        color = AppColors.white,
        fontWeight = FontWeight.Normal,
        fontSize = 18.sp,
        fontFamily = defaultFontFamily
    )

fun Typography.eighteenBlueMedium(): TextStyle =
    TextStyle(
        color = AppColors.navy,
        fontWeight = FontWeight.Medium,
        fontSize = 18.sp,
        fontFamily = defaultFontFamily
    )

/**
 * Uses the Compose constant Color.White rather than AppColors.white, as twentyExtraBoldWhite does.
 * A change to the app palette's white therefore does not reach this style or the other Color.White
 * styles below.
 */
fun Typography.fourteenExtraBoldWhite(): TextStyle =
    TextStyle(
        color = Color.White,
        fontWeight = FontWeight.ExtraBold,
        fontSize = 14.sp,
        fontFamily = defaultFontFamily
    )

fun Typography.fourteenExtraBold(): TextStyle =
    TextStyle(
        fontWeight = FontWeight.ExtraBold,
        fontSize = 14.sp,
        fontFamily = defaultFontFamily
    )

fun Typography.tenExtraBoldWhite(): TextStyle =
    TextStyle(
        color = Color.White,
        fontWeight = FontWeight.ExtraBold,
        fontSize = 10.sp,
        fontFamily = defaultFontFamily
    )

/**
 * At 9 sp this is the smallest fixed size in the file. Sizes in sp scale with the user's font-size
 * setting, so this text grows on devices set to larger text.
 */
fun Typography.nineExtraBoldWhite(): TextStyle =
    TextStyle(
        color = Color.White,
        fontWeight = FontWeight.ExtraBold,
        fontSize = 9.sp,
        fontFamily = defaultFontFamily
    )

fun Typography.fourteenBoldBlue(): TextStyle =
    TextStyle(
        color = AppColors.navy,
        fontWeight = FontWeight.Bold,
        fontSize = 14.sp,
        fontFamily = defaultFontFamily
    )

fun Typography.sixteenExtraBold(): TextStyle =
    TextStyle(
        fontWeight = FontWeight.ExtraBold,
        fontSize = 16.sp,
        fontFamily = defaultFontFamily
    )

fun Typography.sixteenExtraBoldWhite(): TextStyle =
    TextStyle(
        color = Color.White,
        fontWeight = FontWeight.ExtraBold,
        fontSize = 16.sp,
        fontFamily = defaultFontFamily
    )

fun Typography.sixteenExtraBoldBlue(): TextStyle =
    TextStyle(
        color = AppColors.navy,
        fontWeight = FontWeight.ExtraBold,
        fontSize = 16.sp,
        fontFamily = defaultFontFamily
    )

fun Typography.twentyExtraBoldWhite(): TextStyle =
    TextStyle(
        color = AppColors.white,
        fontWeight = FontWeight.ExtraBold,
        fontSize = 20.sp,
        fontFamily = defaultFontFamily
    )

fun Typography.twentyExtraBoldBlue(): TextStyle =
    TextStyle(
        color = AppColors.gray6,
        fontWeight = FontWeight.Bold,
        fontSize = 20.sp,
        fontFamily = defaultFontFamily
    )

fun Typography.twentyMediumGray6(): TextStyle =
    TextStyle(
        color = AppColors.gray6,
        fontWeight = FontWeight.Medium,
        fontSize = 20.sp,
        fontFamily = defaultFontFamily
    )

/**
 * At 46 sp this is the largest fixed size in the file.
 */
fun Typography.fortySixExtraBoltWhite(): TextStyle =
    TextStyle(
        color = AppColors.white,
        fontWeight = FontWeight.ExtraBold,
        fontSize = 46.sp,
        fontFamily = defaultFontFamily
    )

fun Typography.twentyEightExtraBoldNewBlue6(): TextStyle =
    TextStyle(
        color = AppColors.newBlue6,
        fontWeight = FontWeight.ExtraBold,
        fontSize = 28.sp,
        fontFamily = defaultFontFamily
    )

fun Typography.subsectionOrBannerTitle(): TextStyle =
    TextStyle(
        color = AppColors.gray6,
        fontWeight = FontWeight.Bold,
        fontSize = 16.sp,
        fontFamily = defaultFontFamily
    )

fun Typography.fourteenMediumGray6(): TextStyle =
    TextStyle(
        color = AppColors.gray6,
        fontWeight = FontWeight.Medium,
        fontSize = 14.sp,
        fontFamily = defaultFontFamily
    )

fun Typography.subtitle(): TextStyle =
    TextStyle(
        color = AppColors.gray5,
        fontWeight = FontWeight.SemiBold,
        fontSize = 16.sp,
        fontFamily = defaultFontFamily
    )

/**
 * Sets only weight and family and leaves fontSize and color unspecified, so the style is meant to
 * be merged into another. For example, body().merge(light()) keeps body's 16 sp size and gray6
 * color and changes only the weight to Light.
 */
fun Typography.light(): TextStyle =
    TextStyle(
        fontWeight = FontWeight.Light,
        fontFamily = defaultFontFamily
    )
