package online.renlenex.app.feature.students.detail

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.AttendanceSummary
import online.renlenex.app.domain.model.BilledOneTimeFees
import online.renlenex.app.domain.model.Certificate
import online.renlenex.app.domain.model.LedgerEntry
import online.renlenex.app.domain.model.MarkSheet
import online.renlenex.app.domain.model.Receipt
import online.renlenex.app.domain.model.ReportCard
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.model.StudentBalance
import online.renlenex.app.domain.model.StudentDetail
import online.renlenex.app.domain.model.StudentDiscount
import online.renlenex.app.domain.model.StudentService
import online.renlenex.app.domain.model.StudentTransport

/**
 * Immutable screen state for one student's detail page; each change is a new copy. The defaults
 * describe the first frame: loading, with no student, lists empty and every permission flag false,
 * so no gated section or action shows until a load sets those flags. The flags are captured at
 * load and are not worked out from the data next to them, so an empty ledger or certificate list
 * can still sit in a visible section. Many nullable fields double as open/closed markers: a
 * non-null form, pendingCancel or receipt means its modal or banner is showing, and setting it
 * back to null closes it. Errors are scoped: errorMessage covers only the student load, while
 * feesError, transportError and optInError stay within their own sections. In classLabel, a class
 * id missing from classes gives a fallback such as "Class #7" for id 7, and if two classes share
 * an id, the first in the list wins.
 */
data class StudentDetailState(
    val isLoading: Boolean = true,
    /** Failure of the student load itself. */
    val errorMessage: String? = null,
    val student: StudentDetail? = null,
    /** Class labels, resolved by [classLabel]. */
    val classes: List<SchoolClass> = emptyList(),
    val attendance: AttendanceSummary? = null,
    val results: List<MarkSheet> = emptyList(),
    /** The generated report card, if one is open. */
    val reportCard: ReportCard? = null,
    /** The marksheet whose scorecard is open (null = none). */
    val openingSheet: Long? = null,
    val balance: StudentBalance? = null,
    val ledger: List<LedgerEntry> = emptyList(),
    /** A fees load failure, scoped to the Fees section. */
    val feesError: String? = null,
    /** Present while the Add Payment modal is open. */
    val paymentForm: PaymentForm? = null,
    /** Present while the Grant Concession modal is open. */
    val concessionForm: ConcessionForm? = null,
    /** The most recently recorded payment's receipt, until dismissed. */
    val receipt: Receipt? = null,
    /** The parent-receipt SMS is being enqueued. */
    val isSendingReceiptSms: Boolean = false,
    /** The receipt SMS confirmation, cleared on dismiss. */
    val receiptSmsResult: String? = null,
    /** Whether [receiptSmsResult] is an error. */
    val receiptSmsFailed: Boolean = false,
    /** Admission fees are being billed; guards against a double tap. */
    val isBillingAdmissionFees: Boolean = false,
    /** The last admission billing's outcome, until dismissed. */
    val admissionFeesResult: BilledOneTimeFees? = null,
    /** The dues row whose "Cancel invoice" reason step is open (null = dialog closed). */
    val pendingCancel: LedgerEntry? = null,
    val isCancellingInvoice: Boolean = false,
    /** Parent-app login opt-in: in-flight guard and the profile-side error. */
    val isSavingOptIn: Boolean = false,
    val optInError: String? = null,
    /** The just-issued claim code, kept for sharing with the guardian. */
    val issuedClaimCode: IssuedClaimCode? = null,
    /** The promotion-undo confirm dialog is open. */
    val confirmUndoPromotion: Boolean = false,
    val isUndoingPromotion: Boolean = false,
    /** Fee discounts. */
    val discounts: List<StudentDiscount> = emptyList(),
    /** The discount form (null = closed). */
    val discountForm: DiscountForm? = null,
    val services: List<StudentService> = emptyList(),
    val serviceForm: ServiceForm? = null,
    /** Where the student rides; null = no transport. */
    val transport: StudentTransport? = null,
    /** Whether the Transport section shows at all; captured at load. */
    val canViewTransport: Boolean = false,
    /** Whether the Library section shows on a student. */
    val canSeeLibrary: Boolean = false,
    /** Whether `transport.manage` is held; captured at load, not derived from [transport]. */
    val canManageTransport: Boolean = false,
    /** The route picker is open. */
    val transportPickerOpen: Boolean = false,
    /** The "stop this student?" confirm is open. */
    val confirmStopTransport: Boolean = false,
    val stoppingTransport: Boolean = false,
    val transportError: String? = null,
    /** The recurring-charge form (null = closed). */
    val chargeForm: ChargeForm? = null,
    /** Certificates issued to this student; read-only list. */
    val certificates: List<Certificate> = emptyList(),
    /** Captured at load, not derived from [certificates]. */
    val canViewCertificates: Boolean = false,
    /** Captured at load, not derived from [ledger]. */
    val canViewLedger: Boolean = false,
    /** Per-dues-row "Cancel invoice" affordance, captured at load. */
    val canCancelInvoice: Boolean = false,
    /** The "Message parents" action; captured at load. */
    val canMessageParents: Boolean = false,
    /** Back-office edit affordance. */
    val canEditStudent: Boolean = false,
    /** Whether this student's class allows the class-scoped photo upload. */
    val mayUploadForOwnClass: Boolean = false,
    /** Shapes the opt-in card's affordances. */
    val canSetOptIn: Boolean = false,
    /**
     * Doc types currently being uploaded. A set because two types can be
     * uploading at once. Empty = nothing in flight.
     */
    val uploadingDocs: Set<String> = emptySet(),
    /** Photo upload in flight. */
    val uploadingPhoto: Boolean = false,
) : UiState {
    /** The class's label, or a fallback naming its id. */
    fun classLabel(classId: Long): String =
        classes.find { it.id == classId }?.label ?: "Class #$classId"
}
