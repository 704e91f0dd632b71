package online.renlenex.app.feature.students.detail

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AttendanceRepository
import online.renlenex.app.domain.repository.ExamRepository
import online.renlenex.app.domain.repository.FeeRepository
import online.renlenex.app.domain.repository.StudentRepository
import online.renlenex.app.feature.attendance.monthToDateWindow

/**
 * Holds one student's detail screen state, filled in piece by piece from several repositories.
 */
class StudentDetailViewModel
    constructor(
        savedStateHandle: SavedStateHandle,
        private val repository: StudentRepository,
        private val attendanceRepository: AttendanceRepository,
        private val examRepository: ExamRepository,
        private val feeRepository: FeeRepository,
    ) : MviViewModel<StudentDetailState, StudentDetailIntent, StudentDetailEffect>(StudentDetailState()) {
        // Throws IllegalStateException when the saved state has no "studentId", so the screen
        // cannot be built without one.
        private val studentId: Long = checkNotNull(savedStateHandle["studentId"])

        private fun load() {
            // Clears the previous error but keeps earlier data on screen until it is replaced.
            setState { copy(isLoading = true, error = null) }
            // Certificates load on their own, before and independent of the detail request below.
            loadCertificates()
            viewModelScope.launch {
                // Independent reads: issue concurrently, publish each as it is awaited.
                val detailDeferred = async { repository.getDetail(studentId) }
                val classesDeferred = async { repository.getClasses(studentId) }
                val balanceDeferred = async { feeRepository.studentBalance(studentId) }
                val ledgerDeferred = async { feeRepository.studentLedger(studentId) }
                val discountsDeferred = async { repository.discounts(studentId) }
                val servicesDeferred = async { repository.linkedServices(studentId) }

                when (val detailResult = detailDeferred.await()) {
                    is AppResult.Success -> setState { copy(isLoading = false, student = detailResult.data) }
                    is AppResult.Failure -> {
                        // Only the detail request can end the load. Returning here publishes
                        // nothing further, but the requests already started still run to
                        // completion and their results are dropped.
                        setState { copy(isLoading = false, error = detailResult.error.message) }
                        return@launch
                    }
                }

                // A class-list failure leaves the previous classes in place.
                when (val classesResult = classesDeferred.await()) {
                    is AppResult.Success -> setState { copy(classes = classesResult.data) }
                    is AppResult.Failure -> Unit
                }
                (discountsDeferred.await() as? AppResult.Success)?.let { setState { copy(discounts = it.data) } }
                (servicesDeferred.await() as? AppResult.Success)?.let { setState { copy(linkedServices = it.data) } }

                // Transport loads only after the student detail has loaded successfully.
                loadTransport()

                // Attendance for the month to date; a failure leaves the summary unset.
                val (from, to) = monthToDateWindow()
                (attendanceRepository.studentHistory(studentId, from, to) as? AppResult.Success)?.let {
                    setState { copy(attendanceSummary = it.data) }
                }

                // Exam results and the latest report card; failures are ignored.
                (examRepository.results(studentId) as? AppResult.Success)?.let { setState { copy(results = it.data) } }
                (examRepository.reportCard(studentId, null) as? AppResult.Success)?.let {
                    setState { copy(reportCard = it.data) }
                }

                // Fees need both balance and ledger; otherwise the first error found is shown.
                val balance = balanceDeferred.await()
                val ledger = ledgerDeferred.await()
                if (balance is AppResult.Success && ledger is AppResult.Success) {
                    setState { copy(balance = balance.data, ledger = ledger.data) }
                } else {
                    // The balance error takes precedence over the ledger error.
                    val err = (balance as? AppResult.Failure)?.error ?: (ledger as? AppResult.Failure)?.error
                    setState { copy(feesError = err?.message) }
                }
            }
        }
    }
