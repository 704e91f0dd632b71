package online.renlenex.app.ui.component

import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.foundation.text.modifiers.TextAutoSizeLayoutScope
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * Scales text down (never up, never across lines) so the whole string
 * stays on a single line within the available width.
 */
internal data class FitOnOneLine(
    private val min: TextUnit,
    private val max: TextUnit,
) : TextAutoSize {
    override fun TextAutoSizeLayoutScope.getFontSize(
        constraints: Constraints,
        text: AnnotatedString,
    ): TextUnit {
        // Without a width limit any size fits, so no layout is measured.
        if (!constraints.hasBoundedWidth) return max
        val availableWidth = constraints.maxWidth
        // Lays the text out without width limits and checks its single-line width.
        fun fits(sizeSp: Float): Boolean =
            performLayout(
                Constraints(),
                text,
                sizeSp.sp,
            ).size.width <= availableWidth

        if (fits(max.value)) return max
        // Binary search for the largest size that still fits.
        var lo = min.value
        var hi = max.value
        val precision = 0.5f
        // Stops once the range is under half a sp; from 12 to 24 sp that takes five more layouts.
        // If even min overflows, min is returned.
        while (hi - lo > precision) {
            val mid = (lo + hi) / 2f
            if (fits(mid)) lo = mid else hi = mid
        }
        return lo.sp
    }
}
