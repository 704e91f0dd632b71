package online.renlenex.app.domain.repository

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.BillingFrequency
import online.renlenex.app.domain.model.CancelledInvoice
import online.renlenex.app.domain.model.CancelledRun
import online.renlenex.app.domain.model.ChargeItem
import online.renlenex.app.domain.model.ChargeResult
import online.renlenex.app.domain.model.CollectionSummary
import online.renlenex.app.domain.model.DiscountKind
import online.renlenex.app.domain.model.FamilyDues
import online.renlenex.app.domain.model.FamilyReceipt
import online.renlenex.app.domain.model.FeeBroadcast
import online.renlenex.app.domain.model.FeeBroadcastResult
import online.renlenex.app.domain.model.FeePlan
import online.renlenex.app.domain.model.FeePlanCell
import online.renlenex.app.domain.model.FeePlanSaveResult
import online.renlenex.app.domain.model.FeeRemovalResult
import online.renlenex.app.domain.model.FeeStructure
import online.renlenex.app.domain.model.Invoice
import online.renlenex.app.domain.model.InvoiceRun
import online.renlenex.app.domain.model.InvoiceRunResult
import online.renlenex.app.domain.model.InvoiceStatus
import online.renlenex.app.domain.model.LateFeeRule
import online.renlenex.app.domain.model.NewChargeItem
import online.renlenex.app.domain.model.NewChargeLine
import online.renlenex.app.domain.model.NewConcession
import online.renlenex.app.domain.model.NewFamilyPayment
import online.renlenex.app.domain.model.NewFeeStructure
import online.renlenex.app.domain.model.NewPayment
import online.renlenex.app.domain.model.OptionalService
import online.renlenex.app.domain.model.Paged
import online.renlenex.app.domain.model.PublishResult
import online.renlenex.app.domain.model.PublishRun
import online.renlenex.app.domain.model.Receipt
import online.renlenex.app.domain.model.ReceiptFormat
import online.renlenex.app.domain.model.ServiceTier
import online.renlenex.app.domain.model.StudentBalance
import online.renlenex.app.domain.model.StudentDiscount
import online.renlenex.app.domain.model.StudentService

/**
 * Every member suspends and wraps its outcome in AppResult. Amounts in the inputs shown here are
 * text, and campusId is nullable throughout.
 */
interface FeeRepository {

    // ---- Fee heads ----
    suspend fun structures(
        classId: Long,
        academicYear: String?,
        campusId: Long?,
    ): AppResult<List<FeeStructure>>

    /**
     * The campus is passed beside the structure, not inside NewFeeStructure.
     */
    suspend fun createStructure(structure: NewFeeStructure, campusId: Long?): AppResult<FeeStructure>

    /** Broadcasts a single fee head to every class of the campus. */
    suspend fun applyFeeToAllClasses(broadcast: FeeBroadcast, campusId: Long?): AppResult<FeeBroadcastResult>

    /** Removes a fee head from every class of the campus. */
    suspend fun removeFeeFromAllClasses(name: String, academicYear: String, campusId: Long?): AppResult<FeeRemovalResult>

    /** The fee plan for [academicYear]. */
    suspend fun plan(academicYear: String, campusId: Long?): AppResult<FeePlan>

    /** Saves a batch of fee-plan cells in one call. */
    suspend fun savePlan(academicYear: String, cells: List<FeePlanCell>, campusId: Long?): AppResult<FeePlanSaveResult>

    // ---- Invoices ----
    suspend fun generateInvoices(run: InvoiceRun, campusId: Long?): AppResult<InvoiceRunResult>

    /** Dry run of [publishInvoices]. */
    suspend fun previewInvoices(run: PublishRun, campusId: Long?): AppResult<PublishResult>

    /**
     * Takes the same PublishRun and returns the same PublishResult type as previewInvoices, so a
     * previewed run can be published unchanged.
     */
    suspend fun publishInvoices(run: PublishRun, campusId: Long?): AppResult<PublishResult>

    /** The campus late-fee rule. */
    suspend fun lateFeeRule(campusId: Long?): AppResult<LateFeeRule>

    /**
     * Returns a LateFeeRule, the same type that lateFeeRule returns.
     */
    suspend fun saveLateFeeRule(rule: LateFeeRule, campusId: Long?): AppResult<LateFeeRule>

    /** Cancels one invoice, with an optional [reason]. */
    suspend fun cancelInvoice(invoiceId: Long, reason: String?): AppResult<CancelledInvoice>

    /** Dry run of [cancelRun] for [periodLabel]. */
    suspend fun previewCancelRun(periodLabel: String, campusId: Long?): AppResult<CancelledRun>

    /**
     * Pairs with previewCancelRun on periodLabel and campusId and returns the same CancelledRun
     * type; only this call takes a reason, which may be null.
     */
    suspend fun cancelRun(periodLabel: String, reason: String?, campusId: Long?): AppResult<CancelledRun>

    /**
     * Every filter is nullable; page and size pick the slice returned in Paged.
     */
    suspend fun invoices(
        classId: Long?,
        studentId: Long?,
        academicYear: String?,
        periodLabel: String?,
        status: InvoiceStatus?,
        page: Int,
        size: Int,
        campusId: Long?,
    ): AppResult<Paged<Invoice>>

    /** The invoice as HTML. */
    suspend fun invoiceHtml(invoiceId: Long): AppResult<String>

    /** A student's dues as HTML. */
    suspend fun duesHtml(studentId: Long): AppResult<String>

    /** The class-wide dues report as HTML. */
    suspend fun classDuesHtml(classId: Long, campusId: Long?): AppResult<String>

    /** The class's invoices for one fee period, as HTML — see [classDuesHtml] for the dues variant. */
    suspend fun classInvoicesHtml(classId: Long, periodLabel: String, academicYear: String?, campusId: Long?): AppResult<String>

    /** Receipt HTML for a payment in the given [format]. */
    suspend fun receiptHtml(paymentId: Long, format: ReceiptFormat): AppResult<String>

    /** Family receipt HTML for the group [groupId]. */
    suspend fun familyReceiptHtml(groupId: Long, format: ReceiptFormat): AppResult<String>

    // ---- Payments ----
    /** Records a payment; [idempotencyKey] identifies the request so a retry is not booked twice. */
    suspend fun recordPayment(payment: NewPayment, idempotencyKey: String): AppResult<Receipt>

    // ---- Class fees & discounts ----
    /** Adds charge [lines] to a student. */
    suspend fun addCharge(studentId: Long, lines: List<NewChargeLine>): AppResult<ChargeResult>

    /** Applies a concession and returns the student's balance. */
    suspend fun applyConcession(concession: NewConcession): AppResult<StudentBalance>

    // ---- Family (sibling) payments ----
    /** A guardian's family dues; [amount], if given, is previewed against them. */
    suspend fun familyDues(guardianId: Long, amount: String?): AppResult<FamilyDues>

    /** Records one payment against a guardian's family as a single receipt. */
    suspend fun recordFamilyPayment(payment: NewFamilyPayment, idempotencyKey: String): AppResult<FamilyReceipt>

    /** The fee-collection summary for a campus. */
    suspend fun collectionSummary(campusId: Long?): AppResult<CollectionSummary>

    /**
     * Lists one student's discounts; addDiscount and deleteDiscount work on the same student.
     */
    suspend fun discounts(studentId: Long): AppResult<List<StudentDiscount>>

    /**
     * The value is passed as text and read according to type. Fee heads are named by string in
     * headNames rather than by id.
     */
    suspend fun addDiscount(studentId: Long, label: String, type: DiscountKind, value: String, headNames: List<String>): AppResult<StudentDiscount>

    /**
     * A discount is addressed through its studentId as well as its own discountId.
     */
    suspend fun deleteDiscount(studentId: Long, discountId: Long): AppResult<Unit>

    // ---- Optional services ----
    suspend fun services(campusId: Long?): AppResult<List<OptionalService>>

    /**
     * The campus may be null, but the name is required.
     */
    suspend fun createService(campusId: Long?, name: String): AppResult<OptionalService>

    /**
     * Deletes by service id alone.
     */
    suspend fun deleteService(serviceId: Long): AppResult<Unit>

    /**
     * The billing frequency is the BillingFrequency enum here, while FareBandDraftInput carries it
     * as a String.
     */
    suspend fun addServiceTier(serviceId: Long, label: String, amount: String, billingFrequency: BillingFrequency): AppResult<ServiceTier>

    /**
     * A tier is addressed through its serviceId as well as its own tierId.
     */
    suspend fun deleteServiceTier(serviceId: Long, tierId: Long): AppResult<Unit>

    suspend fun studentServices(studentId: Long): AppResult<List<StudentService>>

    /**
     * An assignment targets a tier, not a service. Removing it later with unassignService needs
     * the assignment id, not the tier id.
     */
    suspend fun assignService(studentId: Long, tierId: Long): AppResult<StudentService>

    suspend fun unassignService(studentId: Long, assignmentId: Long): AppResult<Unit>

    // ---- Reusable charge items ----
    /** A campus's reusable charge items; [activeOnly] limits the list to active items. */
    suspend fun chargeItems(campusId: Long?, activeOnly: Boolean = false): AppResult<List<ChargeItem>>

    /**
     * The new item is created under campusId, which may be null.
     */
    suspend fun createChargeItem(campusId: Long?, item: NewChargeItem): AppResult<ChargeItem>

    /**
     * Updates address the item by id alone, with no campusId, and reuse the NewChargeItem shape
     * that createChargeItem takes.
     */
    suspend fun updateChargeItem(id: Long, item: NewChargeItem): AppResult<ChargeItem>

    /**
     * Deletes by item id alone.
     */
    suspend fun deleteChargeItem(id: Long): AppResult<Unit>
}
