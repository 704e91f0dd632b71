package online.renlenex.app.feature.certificates

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.Certificate
import online.renlenex.app.domain.model.CertificatePreview
import online.renlenex.app.domain.model.CertificateSubject
import online.renlenex.app.domain.model.CertificateType
import online.renlenex.app.domain.model.EmployeeSummary
import online.renlenex.app.domain.model.StudentSummary

/**
 * MVI State for the certificate issue wizard. The type picker offers the
 * loaded types that match the current subject.
 */
data class IssueCertificateState(
    val stage: IssueStage = IssueStage.Form,
    val loadingTypes: Boolean = true,
    val allTypes: List<CertificateType> = emptyList(),
    val selectedType: String? = null,       // CertificateType.type

    // Subject mode + identity
    val subject: CertificateSubject = CertificateSubject.STUDENT,
    val employeeId: Long? = null,           // Staff mode staff picker
    val subjectLocked: Boolean = false,
    val employeeResults: List<EmployeeSummary> = emptyList(),

    // Student autocomplete (student mode)
    val studentLocked: Boolean = false,
    val studentId: Long? = null,
    val studentName: String? = null,
    val studentAdmissionNo: String? = null,
    val studentQuery: String = "",
    val studentResults: List<StudentSummary> = emptyList(),
    val searching: Boolean = false,

    // Request body fields
    val purpose: String = "",
    val conductRemarks: String = "",
    val purposeError: String? = null,
    val studentError: String? = null,
    val conductError: String? = null,

    val reasonForLeaving: String = "",
    val reasonForLeavingError: String? = null,
    /** Null until picked. */
    val qualifiedForPromotion: Boolean? = null,

    // Mark-as-Left group
    val lastWorkingDay: String = "",
    val lastWorkingDayError: String? = null,

    // ── Dues gate ──
    /** Free-text override reason; non-blank clears the gate. */
    val duesOverrideReason: String = "",
    val duesOverrideError: String? = null,
    val canOverrideDues: Boolean = false,
    /** MANAGE_CERTIFICATES, read once when the screen opens. */
    val canManage: Boolean = false,
    /** True while the dues fetch is in flight. */
    val duesLoading: Boolean = false,
    /** Outstanding balance for display. */
    val duesBalance: String? = null,
    /** True when outstanding dues block issuing. */
    val duesBlocked: Boolean = false,

    // Cascade
    val showMarkLeft: Boolean = false,
    val markingLeft: Boolean = false,
    val studentLeftCampus: Boolean = false,

    // Flow
    val previewing: Boolean = false,
    val preview: CertificatePreview? = null,
    val issuing: Boolean = false,
    val issued: Certificate? = null,

    val error: String? = null,
) : UiState {
    val types: List<CertificateType> get() = allTypes.filter { it.subject == subject }
    // The lookup uses only the types for the current subject. If selectedType belongs to the other
    // subject, type is null and every requirement flag below reads false.
    val type: CertificateType? get() = types.firstOrNull { it.type == selectedType }

    /** Display label of the selected type; falls back to a prompt before selection. */
    val typeLabel: String get() = type?.label ?: "Select a certificate"

    val purposeRequired: Boolean get() = type?.purposeRequired ?: false
    val duesGated: Boolean get() = type?.duesGated ?: false
    val reasonForLeavingRequired: Boolean get() = type?.reasonForLeavingRequired ?: false
    val conductRequired: Boolean get() = type?.conductRequired ?: false
    val lastWorkingDayRequired: Boolean get() = type?.lastWorkingDayRequired ?: false
    // This checks the raw selectedType, not type, so it holds even when the type is filtered out
    // by subject.
    val offersMarkLeft: Boolean get() =
        selectedType == "TRANSFER" || selectedType == "RELIEVING"

    // Only EMPLOYEE counts as staff. Any other subject reads studentId.
    val isStaff: Boolean get() = subject == CertificateSubject.EMPLOYEE

    /** Effective subject id for the preview / issue dispatch (student mode
     *  uses [studentId]; staff mode uses [employeeId]). */
    val subjectId: Long? get() = if (isStaff) employeeId else studentId

    val hasSubject: Boolean get() = subjectId != null

    // A reason of only whitespace does not count as supplied.
    val overrideSupplied: Boolean get() = duesOverrideReason.isNotBlank()
    /** True iff the dues gate blocks and no override reason is given. */
    val duesUnresolved: Boolean get() = duesBlocked && !overrideSupplied

    // Dues that block do not stop preview when the user may override. The override reason is only
    // enforced by canIssue, so preview can run with it still blank. Preview also waits for the
    // dues fetch to finish.
    val canPreview: Boolean get() =
        !previewing &&
            !duesLoading &&
            selectedType != null &&
            subjectId != null &&
            (!purposeRequired || purpose.isNotBlank()) &&
            (!reasonForLeavingRequired || reasonForLeaving.isNotBlank()) &&
            (!conductRequired || conductRemarks.isNotBlank()) &&
            (!lastWorkingDayRequired || lastWorkingDay.isNotBlank()) &&
            (!duesBlocked || canOverrideDues)

    // Issuing needs a preview already in hand. When dues block, it also needs a non-blank override
    // reason.
    val canIssue: Boolean get() = canManage && !issuing && preview != null && !duesUnresolved
}
