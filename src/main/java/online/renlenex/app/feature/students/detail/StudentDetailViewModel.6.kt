package online.renlenex.app.feature.students.detail

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.platform.openHtmlDocument
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.CertificateRepository
import online.renlenex.app.domain.repository.ExamRepository
import online.renlenex.app.domain.repository.FeeRepository
import online.renlenex.app.domain.repository.StudentRepository

class StudentDetailViewModel(
    private val studentId: Long,
    private val studentRepository: StudentRepository,
    private val feeRepository: FeeRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    private val certificateRepository: CertificateRepository,
    private val examRepository: ExamRepository,
) : MviViewModel<StudentDetailState, StudentDetailIntent, StudentDetailEffect>(StudentDetailState()) {

    private fun cancelInvoice() {
        val entry = currentState.pendingCancel ?: return
        val invoiceId = entry.refId ?: return
        // The in-flight flag is checked and set before the launch, so a repeated cancel intent is
        // dropped until the request ends.
        if (currentState.isCancellingInvoice) return
        setState { copy(isCancellingInvoice = true) }
        viewModelScope.launch {
            when (val res = feeRepository.cancelInvoice(invoiceId, null)) {
                is AppResult.Success -> {
                    setState { copy(pendingCancel = null, isCancellingInvoice = false) }
                    reloadFees()
                }
                is AppResult.Failure -> setState {
                    // pendingCancel is cleared on failure too, so the confirmation closes either
                    // way and the message shows instead.
                    copy(
                        pendingCancel = null,
                        isCancellingInvoice = false,
                        feeActionError = res.error.message,
                    )
                }
            }
        }
    }

    private fun billAdmissionFees() {
        if (currentState.isBillingAdmissionFees) return
        // Clearing the old billedFees and error first keeps a previous run's result from showing
        // during this attempt.
        setState { copy(isBillingAdmissionFees = true, feeActionError = null, billedFees = null) }
        viewModelScope.launch {
            when (val res = studentRepository.billAdmissionFees(studentId)) {
                is AppResult.Success -> {
                    setState {
                        copy(isBillingAdmissionFees = false, billedFees = res.data)
                    }
                    reloadFees()
                }
                is AppResult.Failure -> setState {
                    copy(
                        isBillingAdmissionFees = false,
                        feeActionError = res.error.message,
                    )
                }
            }
        }
    }

    private fun openMarkSheet(examId: Long) {
        // Only one mark sheet loads at a time. A request for any other exam is ignored while
        // openingSheet holds an exam id.
        if (currentState.openingSheet != null) return
        setState { copy(openingSheet = examId, error = null) }
        viewModelScope.launch {
            when (val res = examRepository.markSheetHtml(studentId, examId)) {
                is AppResult.Success -> {
                    setState { copy(openingSheet = null) }
                    // The name carries both ids, e.g. student 12 and exam 3 give
                    // "mark-sheet-12-3".
                    openHtmlDocument("mark-sheet-$studentId-$examId", res.data)
                }
                is AppResult.Failure -> setState { copy(openingSheet = null, error = res.error.message) }
            }
        }
    }

    /** Active campus id for super admins; null for everyone else. */
    internal fun campusId(): Long? {
        val me = authRepository.currentUser()
        return if (me != null && me.isSuperAdmin) campusRepository.activeCampusId() else null
    }

    // ── Certificates ───────────────────────────────────────────────────

    internal fun loadCertificates() {
        if (!canViewCertificates()) return
        viewModelScope.launch {
            // Only the first page of up to 50 certificates is fetched.
            when (val res = certificateRepository.list(
                studentId = studentId,
                size = 50,
            )) {
                is AppResult.Success -> setState {
                    copy(certificates = res.data.data, certificatesLoaded = true)
                }
                is AppResult.Failure -> setState { copy(certificatesLoaded = false) }
            }
        }
    }

    private fun canViewCertificates(): Boolean {
        val me = authRepository.currentUser() ?: return false
        return me.can("ISSUE_CERTIFICATES")
    }

    private fun printCertificate(certificateId: Long) {
        viewModelScope.launch {
            val cert = currentState.certificates.firstOrNull { it.id == certificateId }
            when (val res = certificateRepository.documentHtml(certificateId)) {
                is AppResult.Success -> sendEffect(
                    StudentDetailEffect.OpenCertificate(
                        certificateNo = cert?.certificateNo?.replace('/', '-') ?: "certificate",
                        html = res.data,
                    ),
                )
                is AppResult.Failure -> Unit
            }
        }
    }

}
