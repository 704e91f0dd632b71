package online.renlenex.app.domain.model

/**
 * A certificate kind the organization can issue, with flags for the inputs
 * and checks it requires.
 */
data class CertificateType(
    val type: String,
    val label: String,
    val subject: CertificateSubject,
    val enabled: Boolean,
    /** True if a purpose must be entered before issuing. */
    val purposeRequired: Boolean,
    /** True if issuing is subject to a pending-dues check. */
    val duesGated: Boolean = false,
    /** True if a reason for leaving must be collected. */
    val reasonForLeavingRequired: Boolean = false,
    /** True if conduct remarks must be collected. */
    val conductRequired: Boolean = false,
    /** True if a last working day must be collected. */
    val lastWorkingDayRequired: Boolean = false,
)
