/*
 * Holds what the certificate register screen shows: the loaded certificates, the enabled types,
 * the filter, and the cancel and reissue dialogs; the counts and the label are worked out again on
 * each read.
 */
package online.renlenex.app.feature.certificates

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.Certificate
import online.renlenex.app.domain.model.CertificateType

data class CertificateRegisterState(
    val loading: Boolean = true,
    val certificates: List<Certificate> = emptyList(),
    val total: Long = 0,
    val types: List<CertificateType> = emptyList(),
    val typeFilter: String? = null,
    val canManage: Boolean = false,
    val cancelling: Certificate? = null,
    val cancelReason: String = "",
    val cancelError: String? = null,
    val reissuing: Certificate? = null,
    val reissueReason: String = "",
    val working: Boolean = false,
    val error: String? = null,
) : UiState {
    /**
     * False while loading, so a fetch in progress never reads as an empty register.
     */
    val isEmpty: Boolean get() = !loading && certificates.isEmpty()
    val issuedCount: Int get() = certificates.count { !it.isCancelled }
    val cancelledCount: Int get() = certificates.count { it.isCancelled }
    /**
     * A null filter, or a code not found in types, falls back to "All types".
     */
    val typeFilterLabel: String get() =
        typeFilter?.let { code -> types.firstOrNull { it.type == code }?.label } ?: "All types"
}
