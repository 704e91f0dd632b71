package online.renlenex.app.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/** A color with its on-color and its container counterpart. */
@Immutable
data class ColorFamily(
    val color: Color,
    val onColor: Color,
    val colorContainer: Color,
    val onColorContainer: Color,
)
