package online.renlenex.app.theme

import androidx.compose.runtime.Immutable

/**
 * Colors beyond the MD3 roles: `success` / `warning` status hues, avatar accents and badge tints.
 */
@Immutable
data class ExtendedColors(
    val success: ColorFamily,
    val warning: ColorFamily,
    /** Avatar accent palette. */
    val avatarAccents: List<ColorFamily>,
    /** Categorical badge/chip tints — NOT status. */
    val tints: BadgeTints,
)
