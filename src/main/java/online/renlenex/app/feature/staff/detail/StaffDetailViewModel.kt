/*
 * Drives the staff detail screen for one fixed employee id. Permission flags are read from the
 * current user when the view model is created. A Load intent fetches the employee detail,
 * month-to-date attendance and, if permitted, certificates as separate coroutines that each update
 * state when they finish. The three print intents fetch a document from a repository and send it
 * as a one-off effect for the screen to open. Any print failure is shown through errorMessage.
 * Change notifications from DataChanges re-run the full load or only the certificate refresh.
 */
package online.renlenex.app.feature.staff.detail

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AttendanceRepository
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CertificateRepository
import online.renlenex.app.domain.repository.EmployeeRepository
import online.renlenex.app.domain.repository.IdCardRepository
import online.renlenex.app.feature.attendance.monthToDateWindow

class StaffDetailViewModel(
    private val employeeId: Long,
    private val employeeRepository: EmployeeRepository,
    private val attendanceRepository: AttendanceRepository,
    private val certificateRepository: CertificateRepository,
    private val idCardRepository: IdCardRepository,
    private val authRepository: AuthRepository,
    dataChanges: DataChanges,
) : MviViewModel<StaffDetailState, StaffDetailIntent, StaffDetailEffect>(StaffDetailState()) {

    /**
     * These flags are set only here, so a permission change for the current user shows up only in
     * a new view model, not after a reload.
     */
    init {
        setState {
            copy(
                canManageUsers = authRepository.currentUser()?.can("MANAGE_USERS") == true,
                canSeeSalary = authRepository.currentUser()?.can("MANAGE_PAYROLL") == true,
                canSeeLibrary = authRepository.currentUser()?.can("MANAGE_LIBRARY") == true,
                canArrangeCover = authRepository.currentUser()?.can("MANAGE_TIMETABLE") == true,
            )
        }
        // Starts the first load immediately, so the screen does not need to send Load itself.
        onIntent(StaffDetailIntent.Load)
        // Any staff change reloads everything, including certificates. A certificate change
        // refreshes only the certificate list.
        viewModelScope.launch { dataChanges.staffChanged.collect { onIntent(StaffDetailIntent.Load) } }
        viewModelScope.launch { dataChanges.certificatesChanged.collect { loadCertificates() } }
    }

    override fun onIntent(intent: StaffDetailIntent) {
        when (intent) {
            StaffDetailIntent.Load -> load()
            is StaffDetailIntent.PrintCertificate -> printCertificate(intent.certificateId)
            StaffDetailIntent.PrintIdCard -> printIdCard()
            StaffDetailIntent.PrintAppointmentLetter -> printAppointmentLetter()
        }
    }

    /**
     * Requests a single page of at most 50 certificates and replaces the stored list. On failure
     * the old list stays, but canViewCertificates becomes false.
     */
    private fun loadCertificates() {
        // Without ISSUE_CERTIFICATES nothing is requested and canViewCertificates keeps its
        // current value.
        if (authRepository.currentUser()?.can("ISSUE_CERTIFICATES") != true) return
        viewModelScope.launch {
            when (val result = certificateRepository.list(employeeId = employeeId, size = 50)) {
                is AppResult.Success -> setState { copy(certificates = result.data.data, canViewCertificates = true) }
                is AppResult.Failure -> setState { copy(canViewCertificates = false) }
            }
        }
    }

    private fun printCertificate(certificateId: Long) {
        viewModelScope.launch {
            // The certificate is looked up in the list already loaded, before the request. If it
            // is missing, the file name falls back to "certificate".
            val certificate = currentState.certificates.firstOrNull { it.id == certificateId }
            when (val result = certificateRepository.documentHtml(certificateId)) {
                is AppResult.Success -> {
                    // Slashes are swapped for dashes because the value becomes a file name. For
                    // example, "A/12" becomes "A-12".
                    val file = certificate?.certificateNo?.replace('/', '-') ?: "certificate"
                    sendEffect(StaffDetailEffect.OpenCertificate(file, result.data))
                }
                is AppResult.Failure -> setState { copy(errorMessage = result.error.message) }
            }
        }
    }

    private fun printAppointmentLetter() {
        viewModelScope.launch {
            when (val result = employeeRepository.appointmentLetterHtml(employeeId)) {
                is AppResult.Success -> sendEffect(StaffDetailEffect.OpenAppointmentLetter(result.data))
                is AppResult.Failure -> setState { copy(errorMessage = result.error.message) }
            }
        }
    }

    private fun printIdCard() {
        viewModelScope.launch {
            when (val result = idCardRepository.employeeCard(employeeId)) {
                is AppResult.Success -> sendEffect(StaffDetailEffect.OpenIdCard(result.data))
                is AppResult.Failure -> setState { copy(errorMessage = result.error.message) }
            }
        }
    }

    private fun load() {
        // Only the employee detail result clears isLoading. Certificates and attendance can still
        // arrive after the spinner stops. Clearing errorMessage here also hides any earlier print
        // error.
        setState { copy(isLoading = true, errorMessage = null) }
        loadCertificates()
        // The detail and attendance requests run concurrently, so their state updates can land in
        // either order.
        viewModelScope.launch {
            when (val result = employeeRepository.detail(employeeId)) {
                is AppResult.Success -> setState { copy(isLoading = false, teacher = result.data) }
                is AppResult.Failure -> setState { copy(isLoading = false, errorMessage = result.error.message) }
            }
        }
        viewModelScope.launch {
            // Attendance history failures are ignored.
            val (from, to) = monthToDateWindow()
            // On failure the previous attendance value stays in state unchanged.
            when (val result = attendanceRepository.staffHistory(employeeId, from, to)) {
                is AppResult.Success -> setState { copy(attendance = result.data) }
                is AppResult.Failure -> Unit
            }
        }
    }
}
