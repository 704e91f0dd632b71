/*
 * Defines the app's light and dark colours and its type scale, and supplies them through AppTheme.
 * Material roles come from two colour schemes. The extra colour families (success, warning, avatar
 * accents and badge tints) come from two ExtendedColors values placed in composition locals.
 * AppTheme picks the light or dark pair from its dark flag, provides the extended locals, then
 * wraps content in MaterialTheme with the Manrope typography. Code below it reads the extras
 * through extendedColors.
 */
package online.renlenex.app.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import org.jetbrains.compose.resources.Font
import renlenex.app.shared.generated.resources.Res
import renlenex.app.shared.generated.resources.manrope_bold
import renlenex.app.shared.generated.resources.manrope_medium
import renlenex.app.shared.generated.resources.manrope_regular
import renlenex.app.shared.generated.resources.manrope_semibold

/** The brand colour. */
val RenlenexPurple = Color(0xFF5B47D6)

/**
 * Builds a ColorFamily from four ARGB longs, in the order colour, on-colour, container,
 * on-container.
 */
private fun family(color: Long, onColor: Long, container: Long, onContainer: Long) =
    ColorFamily(Color(color), Color(onColor), Color(container), Color(onContainer))

/**
 * avatarAccents repeats the four badge tints, in the order navy, teal, plum, amber.
 */
private val LightExtended = ExtendedColors(
    success = family(0xFF1B7F4B, 0xFFFFFFFF, 0xFFD5F2E0, 0xFF0B3D23),
    warning = family(0xFF9A6200, 0xFFFFFFFF, 0xFFFFE7C2, 0xFF4A2F00),
    avatarAccents = listOf(
        family(0xFF1F3A68, 0xFFFFFFFF, 0xFFDCE5F5, 0xFF1F3A68),
        family(0xFF0F6E6A, 0xFFFFFFFF, 0xFFD2F0EC, 0xFF0F4F4C),
        family(0xFF7A3F7A, 0xFFFFFFFF, 0xFFF1DDF1, 0xFF5A2B5A),
        family(0xFF9A6200, 0xFFFFFFFF, 0xFFFFE7C2, 0xFF6B4300),
    ),
    tints = BadgeTints(
        navy = family(0xFF1F3A68, 0xFFFFFFFF, 0xFFDCE5F5, 0xFF1F3A68),
        teal = family(0xFF0F6E6A, 0xFFFFFFFF, 0xFFD2F0EC, 0xFF0F4F4C),
        plum = family(0xFF7A3F7A, 0xFFFFFFFF, 0xFFF1DDF1, 0xFF5A2B5A),
        amber = family(0xFF9A6200, 0xFFFFFFFF, 0xFFFFE7C2, 0xFF6B4300),
    ),
)

/**
 * The dark set keeps the same layout as the light set, and its avatarAccents again repeat navy,
 * teal, plum and amber in order.
 */
private val DarkExtended = ExtendedColors(
    success = family(0xFF7DD9A4, 0xFF00391E, 0xFF0F5232, 0xFFD5F2E0),
    warning = family(0xFFFFC46B, 0xFF402800, 0xFF5C3D00, 0xFFFFE7C2),
    avatarAccents = listOf(
        family(0xFFAFC6F0, 0xFF0E2446, 0xFF2A4370, 0xFFDCE5F5),
        family(0xFF86D8D1, 0xFF003734, 0xFF0F4F4C, 0xFFD2F0EC),
        family(0xFFE0B3E0, 0xFF421942, 0xFF5A2B5A, 0xFFF1DDF1),
        family(0xFFFFC46B, 0xFF402800, 0xFF5C3D00, 0xFFFFE7C2),
    ),
    tints = BadgeTints(
        navy = family(0xFFAFC6F0, 0xFF0E2446, 0xFF2A4370, 0xFFDCE5F5),
        teal = family(0xFF86D8D1, 0xFF003734, 0xFF0F4F4C, 0xFFD2F0EC),
        plum = family(0xFFE0B3E0, 0xFF421942, 0xFF5A2B5A, 0xFFF1DDF1),
        amber = family(0xFFFFC46B, 0xFF402800, 0xFF5C3D00, 0xFFFFE7C2),
    ),
)

/**
 * All three locals default to the light values, so code composed outside AppTheme still gets
 * colours, always light ones. Being static, a change in the provided value recomposes everything
 * under the provider.
 */
val LocalExtendedColors = staticCompositionLocalOf { LightExtended }
val LocalBadgeTints = staticCompositionLocalOf { LightExtended.tints }
val LocalRenlenexColors = staticCompositionLocalOf { LightExtended.tints }

/** The colours beyond the Material roles, as the enclosing [AppTheme] provides them. */
val MaterialTheme.extendedColors: ExtendedColors
    /**
     * Reads the nearest provided ExtendedColors, so it follows whichever set AppTheme picked.
     */
    @Composable @ReadOnlyComposable get() = LocalExtendedColors.current

/**
 * Reads the same local as the MaterialTheme extension, for callers without a MaterialTheme
 * receiver.
 */
val extendedColors: ExtendedColors
    @Composable @ReadOnlyComposable get() = LocalExtendedColors.current

/**
 * Roles not named here keep the lightColorScheme defaults.
 */
private val LightScheme = lightColorScheme(
    primary = RenlenexPurple,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFE6E1FF),
    onPrimaryContainer = Color(0xFF1C0F6B),
    secondary = Color(0xFF1F3A68),
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFDCE5F5),
    onSecondaryContainer = Color(0xFF1F3A68),
    background = Color(0xFFF7F7FB),
    surface = Color.White,
)

/**
 * The dark scheme sets only the primary and secondary roles. Containers for secondary, background
 * and surface keep the darkColorScheme defaults.
 */
private val DarkScheme = darkColorScheme(
    primary = Color(0xFFC7BEFF),
    onPrimary = Color(0xFF2A1A8C),
    primaryContainer = Color(0xFF4333B8),
    onPrimaryContainer = Color(0xFFE6E1FF),
    secondary = Color(0xFFAFC6F0),
    onSecondary = Color(0xFF0E2446),
)

/**
 * This is composable because Font from compose resources is a composable lookup.
 */
@Composable
private fun manropeTypography(): Typography {
    val manrope = FontFamily(
        Font(Res.font.manrope_regular, FontWeight.Normal),
        Font(Res.font.manrope_medium, FontWeight.Medium),
        Font(Res.font.manrope_semibold, FontWeight.SemiBold),
        Font(Res.font.manrope_bold, FontWeight.Bold),
    )
    // Every style copies the matching default, so sizes, weights and spacing stay as Material sets
    // them and only the font family changes.
    val t = Typography()
    return Typography(
        displayLarge = t.displayLarge.copy(fontFamily = manrope),
        displayMedium = t.displayMedium.copy(fontFamily = manrope),
        displaySmall = t.displaySmall.copy(fontFamily = manrope),
        headlineLarge = t.headlineLarge.copy(fontFamily = manrope),
        headlineMedium = t.headlineMedium.copy(fontFamily = manrope),
        headlineSmall = t.headlineSmall.copy(fontFamily = manrope),
        titleLarge = t.titleLarge.copy(fontFamily = manrope),
        titleMedium = t.titleMedium.copy(fontFamily = manrope),
        titleSmall = t.titleSmall.copy(fontFamily = manrope),
        bodyLarge = t.bodyLarge.copy(fontFamily = manrope),
        bodyMedium = t.bodyMedium.copy(fontFamily = manrope),
        bodySmall = t.bodySmall.copy(fontFamily = manrope),
        labelLarge = t.labelLarge.copy(fontFamily = manrope),
        labelMedium = t.labelMedium.copy(fontFamily = manrope),
        labelSmall = t.labelSmall.copy(fontFamily = manrope),
    )
}

/**
 * The app's theme: the Material colour scheme, the Manrope type scale and the extended colours.
 * Callers name the dark flag `darkTheme`, `useDarkTheme` or `dark`; the last one given wins.
 */
@Composable
fun AppTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    useDarkTheme: Boolean = darkTheme,
    dark: Boolean = useDarkTheme,
    content: @Composable () -> Unit,
) {
    // The flag resolves through the default chain. For example, AppTheme(darkTheme = true) makes
    // useDarkTheme and dark true, while AppTheme(darkTheme = true, dark = false) ends up light.
    val extended = if (dark) DarkExtended else LightExtended
    // The badge-tint and colour locals both receive extended.tints, so those two always match the
    // chosen set.
    CompositionLocalProvider(
        LocalExtendedColors provides extended,
        LocalBadgeTints provides extended.tints,
        LocalRenlenexColors provides extended.tints,
    ) {
        // The same dark flag chooses the Material scheme, so Material roles and extended colours
        // cannot fall out of step.
        MaterialTheme(
            colorScheme = if (dark) DarkScheme else LightScheme,
            typography = manropeTypography(),
            content = content,
        )
    }
}
