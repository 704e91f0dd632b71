package online.renlenex.app.feature.staff.detail

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.AttendanceSummary
import online.renlenex.app.domain.model.Certificate
import online.renlenex.app.domain.model.EmployeeDetail

/**
 * Everything the Staff Detail screen renders.
 */
data class StaffDetailState(
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
    val teacher: EmployeeDetail? = null,
    val attendance: AttendanceSummary? = null,
    val certificates: List<Certificate> = emptyList(),
    val canViewCertificates: Boolean = false,
    val canManageUsers: Boolean = false,
    val canSeeSalary: Boolean = false,
    val canSeeLibrary: Boolean = false,
    val canArrangeCover: Boolean = false,
) : UiState
