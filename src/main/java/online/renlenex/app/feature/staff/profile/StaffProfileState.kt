package online.renlenex.app.feature.staff.profile

import kotlinx.datetime.LocalDate
import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.AttendanceSummary
import online.renlenex.app.domain.model.StaffProfile

/** Self-service profile screen state. */
data class StaffProfileState(
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
    val profile: StaffProfile? = null,
    /** The month currently shown in the attendance card — always the 1st day of a month. */
    val month: LocalDate? = null,
    val attendance: AttendanceSummary? = null,
    val isAttendanceLoading: Boolean = false,
    val attendanceError: String? = null,
) : UiState
