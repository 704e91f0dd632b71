package online.renlenex.app.feature.dashboard

import online.renlenex.app.domain.model.CoverNeeded
import online.renlenex.app.domain.model.StaffRosterRow

/**
 * "Today's absent staff" bottom sheet.
 * [rows] is today's staff who are not (yet) in — no mark, or marked Absent / On leave / Week off —
 * absent first, then alphabetical. [cover] maps employee id to that teacher's cover report.
 */
data class AbsentStaffSheet(
    val isLoading: Boolean = true,
    val rows: List<StaffRosterRow> = emptyList(),
    val errorMessage: String? = null,
    val cover: Map<Long, CoverNeeded> = emptyMap(),
)
