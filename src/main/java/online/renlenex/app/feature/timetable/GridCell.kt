package online.renlenex.app.feature.timetable

import androidx.compose.runtime.internal.StabilityInferred
import online.renlenex.app.domain.model.PeriodSlot

/** An entry placed in the day x period grid. */
@StabilityInferred(parameters = 0)
data class GridCell(
    val slot: PeriodSlot,
    val day: Int,
    val title: String?,
    val subtitle: String? = null,
    val needsAttention: Boolean = false,
    val muted: Boolean = false,
    val changed: Boolean = false,
    val clash: String? = null,
    val editing: Boolean = false,
)
