/*
 * Immutable state for the staff attendance screen; tally and canSave are not stored but recomputed
 * from the fields on every access.
 */
package online.renlenex.app.feature.attendance

import kotlinx.datetime.LocalDate
import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.ClosedDay

data class StaffAttendanceState(
    val loading: Boolean = true,
    val date: LocalDate = attendanceToday(),
    val rows: List<StaffMarkRow> = emptyList(),
    val alreadyRecorded: Boolean = false,
    val saving: Boolean = false,
    val errorMessage: String? = null,
    val closed: ClosedDay? = null,
) : UiState {
    /**
     * Counts rows per status string, so rows with statuses A, A, B give {A=2, B=1}.
     */
    val tally: Map<String, Int> get() = rows.groupingBy { it.status }.eachCount()
    val canSave: Boolean get() = !saving && !loading && rows.isNotEmpty()
}
