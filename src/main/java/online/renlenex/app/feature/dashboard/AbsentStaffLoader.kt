package online.renlenex.app.feature.dashboard

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.CoverNeeded
import online.renlenex.app.domain.model.StaffRosterRow
import online.renlenex.app.domain.repository.AttendanceRepository
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.TimetableRepository
import online.renlenex.app.feature.attendance.attendanceToday

/**
 * Any status added here also needs a rank in notInRank, or it sorts alongside unmarked rows.
 */
private val NOT_IN_STATUSES = setOf("ABSENT", "ON_LEAVE", "WEEK_OFF")

/**
 * Builds the staff "who's not in today" sheet: today's staff roster filtered to rows with no
 * status (unmarked) or one of [NOT_IN_STATUSES], ordered by reason (absent first) then name.
 * Campus-scoped for super admins. Plus, for users with MANAGE_TIMETABLE, today's cover report —
 * best-effort: any failure leaves the map empty.
 */
suspend fun loadAbsentStaffSheet(
    authRepository: AuthRepository,
    campusRepository: CampusRepository,
    attendanceRepository: AttendanceRepository,
    timetableRepository: TimetableRepository,
): AbsentStaffSheet {
    val me = authRepository.currentUser()
    // Null both for ordinary users and when no user is signed in.
    val campusId = if (me?.isSuperAdmin == true) campusRepository.activeCampusId() else null
    // Fetched before the roster; a Failure here only empties the cover map, never the sheet.
    // Duplicate employee ids keep the last report.
    val cover = if (me?.can("MANAGE_TIMETABLE") == true) {
        (timetableRepository.coverNeeded(attendanceToday().toString(), campusId) as? AppResult.Success)
            ?.data?.teachers?.associateBy { it.employeeId } ?: emptyMap()
    } else emptyMap()
    // Ties on rank sort by first name; the sort is stable, so equal names keep roster order.
    return when (val result = attendanceRepository.staffRoster(attendanceToday().toString(), campusId)) {
        is AppResult.Success -> AbsentStaffSheet(
            isLoading = false,
            rows = result.data.entries
                .filter { it.status == null || it.status in NOT_IN_STATUSES }
                .sortedWith(compareBy<StaffRosterRow>({ notInRank(it.status) }, { it.firstName })),
            cover = cover,
        )
        is AppResult.Failure -> AbsentStaffSheet(isLoading = false, errorMessage = result.error.message)
    }
}

/** Order rank: absent (0) → on leave (1) → week off (2) → not yet marked (3). */
private fun notInRank(status: String?): Int = when (status) {
    "ABSENT" -> 0
    "ON_LEAVE" -> 1
    "WEEK_OFF" -> 2
    else -> 3
}
