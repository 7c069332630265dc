/*
 * Builds the app's single light Material 3 theme. Named palette colors feed a private color
 * scheme, and a private set of text styles is defined beside it. BestellungTheme hands both to
 * MaterialTheme, so composables inside content read them from MaterialTheme.
 */
package de.vallatec.bestellung.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * These are public top-level values, so other UI code can use them directly. Highlight is not
 * mapped into the scheme, so it is reachable only by name.
 */
val Paper = Color(0xFFF7F4EE)
val Ink = Color(0xFF1A1F1C)
val Stamp = Color(0xFF1F6B4A)
val StampDark = Color(0xFF143D2E)
val Line = Color(0xFFD9D3C7)
val HeaderWash = Color(0xFFE7EFEA)
val Highlight = Color(0xFFF4C95D)

/**
 * Color roles not set here keep the lightColorScheme defaults.
 */
private val scheme = lightColorScheme(
    primary = Stamp,
    onPrimary = Color.White,
    secondary = StampDark,
    onSecondary = Color.White,
    background = Paper,
    onBackground = Ink,
    surface = Color.White,
    onSurface = Ink,
    surfaceVariant = HeaderWash,
    outline = Line,
)

/**
 * Title and body styles fix their color to Ink. The label styles set no color, so the surrounding
 * content color applies, for example white onPrimary text on a Stamp button.
 */
private val typography = Typography(
    titleLarge = TextStyle(color = Ink, fontWeight = FontWeight.SemiBold, fontSize = 22.sp, lineHeight = 28.sp),
    titleMedium = TextStyle(color = Ink, fontWeight = FontWeight.SemiBold, fontSize = 18.sp, lineHeight = 24.sp),
    bodyLarge = TextStyle(color = Ink, fontSize = 16.sp, lineHeight = 22.sp),
    bodyMedium = TextStyle(color = Ink, fontSize = 14.sp, lineHeight = 20.sp),
    labelLarge = TextStyle(fontWeight = FontWeight.SemiBold, fontSize = 15.sp, lineHeight = 20.sp),
    labelMedium = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.Medium, lineHeight = 16.sp),
)

/** Wendet Farbschema und Typografie der App auf [content] an. */
@Composable
fun BestellungTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = scheme, typography = typography, content = content)
}
