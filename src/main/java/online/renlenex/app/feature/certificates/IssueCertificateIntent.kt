package online.renlenex.app.feature.certificates

import online.renlenex.app.core.mvi.UiIntent
import online.renlenex.app.domain.model.CertificateSubject
import online.renlenex.app.domain.model.EmployeeSummary
import online.renlenex.app.domain.model.StudentSummary

/**
 * MVI intents for issue-certificate.
 */
sealed interface IssueCertificateIntent : UiIntent {
    // ── Type selection ───────────────────────────────────────────────────────
    data class SelectType(val type: String) : IssueCertificateIntent

    // ── Student search ───────────────────────────────────────────────────────
    data class SearchStudents(val query: String) : IssueCertificateIntent
    /**
     * Carries the whole StudentSummary rather than only an identifier.
     */
    data class SelectStudent(val student: StudentSummary) : IssueCertificateIntent
    data object ClearStudent : IssueCertificateIntent

    // ── Form fields ──────────────────────────────────────────────────────────
    data class SetPurpose(val purpose: String) : IssueCertificateIntent
    /**
     * The conduct text travels in a field named remarks.
     */
    data class SetConduct(val remarks: String) : IssueCertificateIntent
    data class SetReasonForLeaving(val reason: String) : IssueCertificateIntent
    /**
     * The flag is nullable, so null is a third value apart from true and false.
     */
    data class SetQualifiedForPromotion(val qualified: Boolean?) : IssueCertificateIntent
    /**
     * A plain String, so an empty reason is not told apart from no reason by the type itself.
     */
    data class SetDuesOverrideReason(val reason: String) : IssueCertificateIntent
    /** Sets the last working day. */
    data class SetLastWorkingDay(val date: String) : IssueCertificateIntent

    /** Sets the recipient type of the certificate. */
    data class SetRecipientType(val subject: CertificateSubject) : IssueCertificateIntent

    /** Picks an employee as the certificate's recipient. */
    data class SelectEmployee(val employee: EmployeeSummary) : IssueCertificateIntent

    // ── Wizard navigation ────────────────────────────────────────────────────
    data object Preview : IssueCertificateIntent
    data object BackToForm : IssueCertificateIntent

    // ── Issue ────────────────────────────────────────────────────────────────
    data object Issue : IssueCertificateIntent
    /**
     * These intents carry no payload; being data objects, each is a single instance with a
     * readable toString.
     */
    data object PrintIssued : IssueCertificateIntent
    data object Retry : IssueCertificateIntent

    // ── Mark student as left ─────────────────────────────────────────────────
    /** Starts marking the student as left. */
    data object MarkLeftClicked : IssueCertificateIntent
    /** Staff confirms marking the student as left. */
    data object ConfirmMarkLeft : IssueCertificateIntent
    /** Dismiss the mark-left confirmation. */
    data object DismissMarkLeft : IssueCertificateIntent
}
