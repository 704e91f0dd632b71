package online.renlenex.app.feature.timetable

import online.renlenex.app.domain.model.DroppedEntries

/**
 * Entries pending removal: their total count and the dropped entries per class.
 */
data class PendingDrop(
    val entries: Int,
    val byClass: List<DroppedEntries>,
)
