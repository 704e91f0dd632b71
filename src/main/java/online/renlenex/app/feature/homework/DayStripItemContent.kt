package online.renlenex.app.feature.homework

import androidx.compose.foundation.clickable
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import kotlinx.datetime.LocalDate

/**
 * Draws one item of a lazy day strip. It looks up the day by index and colours a rounded Surface
 * depending on whether that day equals selected. Clicks go through a remembered DaySelectAction,
 * which passes the day to onSelect. The label is drawn by DayChipContent, using the same today
 * value that was given here.
 */
class DayStripItemContent(
    private val items: List<LocalDate>,
    private val selected: LocalDate,
    private val scheme: ColorScheme,
    private val onSelect: (LocalDate) -> Unit,
    private val today: LocalDate,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this throws. So the lazy list's item count has to
        // come from this same list.
        val day = items[index]
        val isSelected = day == selected
        // The click action is kept across recompositions while the callback and day are unchanged.
        val selectAction = remember(onSelect, day) { DaySelectAction(onSelect, day) }
        // A selected chip is filled with primary and has no border. Other chips use surface with a
        // 1dp outline. The clip before clickable uses the same 18dp shape, so the click ripple
        // stays inside the rounded corners.
        Surface(
            modifier = Modifier
                .clip(androidx.compose.foundation.shape.RoundedCornerShape(18.dp))
                .clickable(onClick = selectAction),
            shape = androidx.compose.foundation.shape.RoundedCornerShape(18.dp),
            color = if (isSelected) scheme.primary else scheme.surface,
            contentColor = if (isSelected) scheme.onPrimary else scheme.onSurfaceVariant,
            border = if (isSelected) null else BorderStroke(1.dp, scheme.outline),
            content = {
                DayChipContent(day, today)()
            },
        )
    }
}
