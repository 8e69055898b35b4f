/*
 * Holds the app's fixed palette as top-level Color constants and reaches them three ways: Colors
 * extension properties, AppColors members, and AppColors functions that take a Colors and forward
 * to those extensions. Each literal is ARGB with an FF alpha, so every color is opaque. Only
 * fabContainerColor and getActionButtonColor read a field of the passed Colors (primary); every
 * other path ends in a constant. Several names hold equal values as separate constants, so editing
 * one leaves the others unchanged.
 */
package com.melmetro.compose.theme

import androidx.compose.material.Colors
import androidx.compose.ui.graphics.Color

val Green = Color(0xFF2B8523)
val Accent = Color(0xFF64F0E6)
val White = Color(0xFFFFFFFF)

// Gray scale (0-7)
val Gray0 = Color(0xFFF0F0F0)
val Gray1 = Color(0xFFDBDDE4)
val Gray2 = Color(0xFFBEC0C9)
val Gray3 = Color(0xFFA1A2AE)
val Gray4 = Color(0xFF848593)
val Gray5 = Color(0xFF676877)
val Gray6 = Color(0xFF4A4A5C)
val Gray6New = Color(0xFF2D3237)
val Gray7 = Color(0xFF2D2D41)

// Blue shades
val LightBlue = Color(0xFF00BFF2)
val Navy = Color(0xFF0478BD)

val Red = Color(0xFFD63D40)
val Orange = Color(0xFFC0541A)

val Pink = Color(0xFFEBF7FC)
val Rose = Color(0xFFAF3CF0)
val Teal = Color(0xFF009BD7)
val RoseAlt = Color(0xFFAF3CF0)
val Purple = Color(0xFF805DC3)
val Lavender = Color(0xFFCFEFEF)

val Steel = Color(0xFF19B1B1)
val Cream = Color(0xFFFAE6D3)
val Sand = Color(0xFFE68223)
val Blush = Color(0xFFE0712F)
val Forest = Color(0xFF009E95)
val Smoke = Color(0xFFA05AD2)
val Ink = Color(0xFF1ED282)

/**
 * NewGray5 and NewGray6 hold the same value as Gray6, and NewBlue6 the same as Navy, but each is
 * declared on its own.
 */
val NewGray5 = Color(0xFF4A4A5C)
val NewGray6 = Color(0xFF4A4A5C)
val NewBlue6 = Color(0xFF0478BD)
val NewBlue5 = Color(0xFFBEC0C9)
val NewGray4 = Color(0xFF8C96A0)
val MelmetroDarkBlue = Color(0xFF0655A3)
val MelmetroLightBlue = Color(0xFF7FDFF8)
/**
 * Tangerine and Crimson read Orange and Red, which are declared above. Top-level vals initialise
 * in file order, so these must stay below the constants they copy, or they would read an
 * uninitialised value.
 */
val Tangerine = Orange
val Crimson = Red

// Theme-aware accessors; light and dark themes use the same values.
val Colors.black: Color
   get() = if (isLight) Color.Black else Color.Black

val Colors.white: Color
   get() = if (isLight) White else White

val Colors.green: Color
   get() = if (isLight) Green else Green

val Colors.gray0: Color
   get() = if (isLight) Gray0 else Gray0

val Colors.gray1: Color
   get() = if (isLight) Gray1 else Gray1

val Colors.gray2: Color
   get() = if (isLight) Gray2 else Gray2

val Colors.gray3: Color
   get() = if (isLight) Gray3 else Gray3

val Colors.gray4: Color
   get() = if (isLight) Gray4 else Gray4

val Colors.gray5: Color
   get() = if (isLight) Gray5 else Gray5

val Colors.gray6: Color
   get() = if (isLight) Gray6 else Gray6

val Colors.gray6New: Color
   get() = if (isLight) Gray6New else Gray6New

val Colors.gray7: Color
   get() = if (isLight) Gray7 else Gray7

val Colors.lightBlue: Color
   get() = if (isLight) LightBlue else LightBlue

val Colors.red: Color
   get() = if (isLight) Red else Red

val Colors.orange: Color
   get() = if (isLight) Orange else Orange

val Colors.purple: Color
   get() = if (isLight) Purple else Purple

val Colors.newBlue6: Color
   get() = if (isLight) NewBlue6 else NewBlue6

val Colors.newGray4: Color
   get() = if (isLight) NewGray4 else NewGray4

val Colors.newMelmetroDarkBlue: Color
   get() = if (isLight) MelmetroDarkBlue else MelmetroDarkBlue

val Colors.newMelmetroLightBlue: Color
   get() = if (isLight) MelmetroLightBlue else MelmetroLightBlue

/**
 * The palette under one name, as the screens read it: plain values (AppColors.navy) and the
 * theme-aware accessors above taking the Colors they resolve against (AppColors.getWhite(colors)).
 */
object AppColors {
   val green = Green
   val accent = Accent
   val white = White
   val gray0 = Gray0
   val gray1 = Gray1
   val gray2 = Gray2
   val gray3 = Gray3
   /**
    * Fully qualified because, inside this object, the bare name Gray4 resolves to the member on
    * the next line rather than to the top-level constant.
    */
   val gray4 = com.melmetro.compose.theme.Gray4
   /**
    * Without the JvmName, this getter and gray4's would both compile to getGray4 and clash on the
    * JVM.
    */
   @get:JvmName("getGray4Upper") val Gray4 = com.melmetro.compose.theme.Gray4
   val gray5 = Gray5
   val gray6 = Gray6
   val gray6New = Gray6New
   val gray7 = Gray7
   val lightBlue = LightBlue
   val navy = Navy
   val red = Red
   val orange = Orange
   val pink = Pink
   /**
    * Same pattern as gray4: a qualified name, plus a renamed getter, lets rose and Rose coexist.
    */
   val rose = com.melmetro.compose.theme.Rose
   @get:JvmName("getRoseUpper") val Rose = com.melmetro.compose.theme.Rose
   val teal = Teal
   val roseAlt = RoseAlt
   val purple = Purple
   val lavender = Lavender
   val steel = Steel
   val cream = Cream
   val sand = Sand
   val newGray4 = NewGray4
   val newGray5 = NewGray5
   val newGray6 = NewGray6
   val newBlue5 = NewBlue5
   val newBlue6 = NewBlue6
   val melmetroDarkBlue = MelmetroDarkBlue
   val melmetroLightBlue = MelmetroLightBlue

   // Tab titles are drawn in the secondary text gray.
   val tabTitle = Gray5

   fun gray1(): Color = Gray1
   fun textColor(): Color = Gray6

   /**
    * These no-argument functions would share JVM signatures with the getters of navy, red and
    * gray6, so JvmName renames them. Kotlin callers still write getNavy().
    */
   @JvmName("navyColor") fun getNavy(): Color = Navy
   @JvmName("redColor") fun getRed(): Color = Red
   @JvmName("gray6Color") fun getGray6(): Color = Gray6

   /**
    * Forwards to the Colors.white extension, so with the current accessors it returns White for
    * whatever Colors is passed.
    */
   fun getWhite(colors: Colors): Color = colors.white
   fun getGreen(colors: Colors): Color = colors.green
   fun getGray1(colors: Colors): Color = colors.gray1
   fun getGray4(colors: Colors): Color = colors.gray4
   fun getGray6(colors: Colors): Color = colors.gray6
   fun getGray6New(colors: Colors): Color = colors.gray6New
   fun getGray7(colors: Colors): Color = colors.gray7
   fun getRed(colors: Colors): Color = colors.red
   fun getPurple(colors: Colors): Color = colors.purple
   fun getNewBlue6(colors: Colors): Color = colors.newBlue6
   fun getNewGray4(colors: Colors): Color = colors.newGray4

   // The receipt scan FAB: primary-coloured disc with a white icon on it.
   fun fabContainerColor(colors: Colors): Color = colors.primary
   fun fabContentColor(colors: Colors): Color = colors.white

   // Capture screen: filled action buttons and the close cross over the camera preview.
   fun getActionButtonColor(colors: Colors): Color = colors.primary
   fun getCloseButtonColor(colors: Colors): Color = colors.white
}

// Brand blues and the accent the reward bubbles burst in.
val Colors.brandDarkBlue: Color
   get() = MelmetroDarkBlue

/**
 * Like brandDarkBlue, this skips the isLight check and returns the constant directly.
 */
val Colors.bubbleAccent: Color
   get() = Accent

val Colors.pink: Color
   get() = if (isLight) Pink else Pink

/**
 * The getter is renamed, so Java sees it as AppColorsKt.getInkColor(). It is not a Colors
 * extension, so callers need no Colors.
 */
@get:JvmName("getInkColor")
val ink: Color
   get() = Ink

val Colors.newGray6: Color
   get() = if (isLight) NewGray6 else NewGray6
