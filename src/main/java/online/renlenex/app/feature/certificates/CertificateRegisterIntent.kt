/*
 * Defines the user actions sent to the certificate register: reloading, filtering by an optional
 * type, printing by id, and two step-by-step flows for cancelling or reissuing a certificate with
 * a reason.
 */
package online.renlenex.app.feature.certificates

import online.renlenex.app.core.mvi.UiIntent
import online.renlenex.app.domain.model.Certificate

sealed interface CertificateRegisterIntent : UiIntent {
    data object Refresh : CertificateRegisterIntent
    data class FilterByType(val type: String?) : CertificateRegisterIntent

    // Printing
    data class Print(val id: Long) : CertificateRegisterIntent

    // Cancel flow
    data class OpenCancel(val certificate: Certificate) : CertificateRegisterIntent
    data class SetCancelReason(val reason: String) : CertificateRegisterIntent
    /**
     * ConfirmCancel carries no data, so confirming relies on the certificate and reason supplied
     * earlier through OpenCancel and SetCancelReason.
     */
    data object ConfirmCancel : CertificateRegisterIntent
    data object DismissCancel : CertificateRegisterIntent

    // Reissue flow
    data class OpenReissue(val certificate: Certificate) : CertificateRegisterIntent
    data class SetReissueReason(val reason: String) : CertificateRegisterIntent
    /**
     * ConfirmReissue likewise carries nothing and relies on the earlier OpenReissue and
     * SetReissueReason.
     */
    data object ConfirmReissue : CertificateRegisterIntent
    data object DismissReissue : CertificateRegisterIntent
}
