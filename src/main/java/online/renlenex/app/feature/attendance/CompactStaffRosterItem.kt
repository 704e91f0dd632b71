package online.renlenex.app.feature.attendance

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Item content of the compact staff roster: one [StaffCard] for the row at the given index,
 * sending its status, check-in and check-out edits to [onIntent].
 */
fun compactStaffRosterItem(items: List<StaffMarkRow>, onIntent: (StaffAttendanceIntent) -> Unit): @Composable LazyItemScope.(index: Int) -> Unit =
    { index -> val row = items[index]; StaffCard(row = row, onStatus = remember(onIntent, row) { { s: String -> onIntent(StaffAttendanceIntent.SetStatus(row.employeeId, s)) } }, onCheckIn = remember(onIntent, row) { { v: String -> onIntent(StaffAttendanceIntent.SetCheckIn(row.employeeId, v)) } }, onCheckOut = remember(onIntent, row) { { v: String -> onIntent(StaffAttendanceIntent.SetCheckOut(row.employeeId, v)) } })
}
