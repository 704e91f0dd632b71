/*
 * Renders one wide-layout staff roster entry inside a lazy list: the row at the given index
 * becomes a table row plus a faint divider, and its edits become intents tagged with that row's
 * employeeId.
 */
package online.renlenex.app.feature.attendance

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Wide-layout staff roster table row.
 */
internal class WideStaffRosterItem(
    private val items: List<StaffMarkRow>,
    private val onIntent: (StaffAttendanceIntent) -> Unit,
    private val scheme: ColorScheme,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // index must lie within items, or the list lookup throws.
        val row = items[index]
        // Keyed on onIntent and row, so the same lambda instance is reused across recompositions
        // until the callback or the row changes.
        val onStatus = remember(onIntent, row) {
            { st: String -> onIntent(StaffAttendanceIntent.SetStatus(row.employeeId, st)) }
        }
        val onCheckIn = remember(onIntent, row) {
            { t: String -> onIntent(StaffAttendanceIntent.SetCheckIn(row.employeeId, t)) }
        }
        val onCheckOut = remember(onIntent, row) {
            { t: String -> onIntent(StaffAttendanceIntent.SetCheckOut(row.employeeId, t)) }
        }
        WideStaffTableRow(row, onStatus, onCheckIn, onCheckOut)
        HorizontalDivider(
            color = scheme.outlineVariant.copy(alpha = 0.3f),
        )
    }
}
