package online.renlenex.app.domain.model

/** A stored (or cancelled) certificate. */
data class Certificate(
    val id: Long,
    val certificateNo: String,
    val type: String,
    val typeLabel: String,
    val personId: Long,
    val studentId: Long?,
    val employeeId: Long?,
    val subjectName: String,
    val academicYear: String,
    val issuedOn: String,
    val purpose: String?,
    val reissueOfId: Long?,
    /** Reason dues were overridden at issue. */
    val duesOverrideReason: String? = null,
    val cancelledAt: String?,
    val cancelReason: String?,
    val isCancelled: Boolean,
    val snapshot: CertificateSnapshot,
) {
    /**
     * Duplicate status comes from the snapshot, not from reissueOfId. The two are separate fields,
     * and nothing here keeps them in agreement.
     */
    val isDuplicate: Boolean get() = snapshot.isDuplicate
    /** A certificate can be cancelled as long as it isn't cancelled already. */
    val canCancel: Boolean get() = !isCancelled
}
