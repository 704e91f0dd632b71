/*
 * Refreshes the dues figures in the view model state by requesting a certificate preview for the
 * chosen type, student and current campus.
 */
package online.renlenex.app.feature.certificates

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.CertificateType
import online.renlenex.app.domain.model.IssueCertificateInput

suspend fun IssueCertificateViewModel.refreshDuesPreview(type: CertificateType, studentId: Long?) {
    val current = currentState
    // Probe input: a placeholder reason keeps the preview request valid before the user types one.
    val input = IssueCertificateInput(
        type = type.type,
        studentId = studentId,
        campusId = campusId(),
        reasonForLeaving = current.reasonForLeaving.ifBlank { "—" },
    )
    // Both outcomes clear duesLoading, but only success overwrites the balance and blocked flag,
    // so a failure keeps the earlier values.
    when (val result = certificateRepository.preview(input)) {
        is AppResult.Success -> setState {
            it.copy(duesLoading = false, duesBalance = result.data.duesBalance, duesBlocked = result.data.duesBlocked)
        }
        is AppResult.Failure -> setState { it.copy(duesLoading = false) }
    }
}
