package online.renlenex.app.ui.component

import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.isSpecified
import androidx.compose.ui.unit.sp

private val MinHintFontSize = 11.sp

/**
 * Auto-shrink a text font until it fits on one line. Returns null if [style] already uses
 * ≤ [min] or has no specific font size (then the text renders at its original size without
 * auto-sizing).
 */
fun shrinkToFit(style: TextStyle, min: TextUnit = MinHintFontSize): TextAutoSize? {
    val max = style.fontSize.takeIf { it.isSpecified } ?: return null
    // There is nothing to shrink when the style is already at or below the floor, e.g. 11.sp with
    // the default minimum.
    if (max <= min) return null
    return FitOnOneLine(min, max)
}
