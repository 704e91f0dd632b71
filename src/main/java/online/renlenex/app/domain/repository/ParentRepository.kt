package online.renlenex.app.domain.repository

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.Child
import online.renlenex.app.domain.model.ChildAttendance
import online.renlenex.app.domain.model.ChildFees
import online.renlenex.app.domain.model.ChildHomework
import online.renlenex.app.domain.model.ChildInvoice
import online.renlenex.app.domain.model.ChildReceipt
import online.renlenex.app.domain.model.DuplicateGuardianPair
import online.renlenex.app.domain.model.GuardianMergeResult
import online.renlenex.app.domain.model.Inbox
import online.renlenex.app.domain.model.MarkSheet
import online.renlenex.app.domain.model.ParentProfile
import online.renlenex.app.domain.model.ParentSession
import online.renlenex.app.domain.model.ParentThread
import online.renlenex.app.domain.model.ParentTransport
import online.renlenex.app.domain.model.ReportCard
import online.renlenex.app.domain.model.StatementEntry

/**
 * The guardian-facing domain boundary. Claim a child (short code OR
 * admission-no + DOB + phone), then read + contact one child at a time.
 * Failures map to AppResult.
 */
interface ParentRepository {

    /**
     * Claims a child by short code. claimByDetails is the other way in, and both return a
     * ParentSession on success.
     */
    suspend fun claim(code: String): AppResult<ParentSession>

    /**
     * All three values are required together. The date of birth is a plain string, and this
     * signature checks no format.
     */
    suspend fun claimByDetails(admissionNo: String, dateOfBirth: String, phone: String): AppResult<ParentSession>

    // ---- Duplicate-identity resolution (staff).
    /**
     * Issue a fresh claim code for a guardian. [via] is how the identity was
     * verified. Returns the code.
     */
    suspend fun issueClaimCode(
        guardianId: Long,
        via: String = "COUNTER",
    ): AppResult<String>

    /**
     * campusId is nullable, so a call may name no campus. Each pair returned can be passed on to
     * mergeGuardians or notDuplicate.
     */
    suspend fun duplicateGuardians(campusId: Long?): AppResult<List<DuplicateGuardianPair>>

    /** Merge [loserGuardianId] INTO [winnerGuardianId]. */
    suspend fun mergeGuardians(
        winnerGuardianId: Long,
        loserGuardianId: Long,
        evidence: String?,
        campusId: Long?,
    ): AppResult<GuardianMergeResult>

    /** Mark the two guardians as not being duplicates of each other. */
    suspend fun notDuplicate(
        guardianId: Long,
        otherGuardianId: Long,
    ): AppResult<Unit>

    /** The signed-in parent's own profile. */
    suspend fun profile(): AppResult<ParentProfile>

    /** The parent's linked children. */
    suspend fun children(): AppResult<List<Child>>

    /**
     * Keyed by studentId, like every per-child read below.
     */
    suspend fun fees(studentId: Long): AppResult<ChildFees>

    /** The child's fee statement. */
    suspend fun statement(studentId: Long): AppResult<List<StatementEntry>>

    /**
     * The invoice is looked up under one child, so invoiceId is always passed with its studentId.
     */
    suspend fun invoice(
        studentId: Long,
        invoiceId: Long,
    ): AppResult<ChildInvoice>

    /**
     * Returns a list, which may hold several receipts for one child.
     */
    suspend fun receipts(studentId: Long): AppResult<List<ChildReceipt>>

    /**
     * Returns a single ParentTransport per child, not a list.
     */
    suspend fun transport(studentId: Long): AppResult<ParentTransport?>

    /** [from]/[to] are optional date bounds. */
    suspend fun attendance(
        studentId: Long,
        from: String? = null,
        to: String? = null,
    ): AppResult<ChildAttendance>

    /** The child's mark sheets. */
    suspend fun results(studentId: Long): AppResult<List<MarkSheet>>

    /** The school's printed result HTML for one exam. */
    suspend fun resultHtml(
        studentId: Long,
        examId: Long,
    ): AppResult<String>

    /** The child's report card. */
    suspend fun reportCard(studentId: Long): AppResult<ReportCard>

    /** The school's printed report-card HTML. */
    suspend fun reportCardHtml(studentId: Long): AppResult<String>

    /** Homework with the same optional date bounds as attendance. */
    suspend fun homework(
        studentId: Long,
        from: String? = null,
        to: String? = null,
    ): AppResult<ChildHomework>

    /**
     * Unlike the per-child reads, the inbox takes no studentId.
     */
    suspend fun inbox(): AppResult<Inbox>

    /**
     * Takes the same kind of message id as reply, and returns Unit.
     */
    suspend fun markRead(messageId: Long): AppResult<Unit>

    /** The threaded conversation about one of the parent's children. */
    suspend fun thread(studentId: Long): AppResult<ParentThread>

    /**
     * Replies are addressed by messageId rather than studentId, unlike thread, which is keyed by
     * child.
     */
    suspend fun reply(
        messageId: Long,
        body: String,
    ): AppResult<Unit>

    /** Register this device's push token so the parent gets push notifications. */
    suspend fun registerDevice(
        pushToken: String,
        platform: String,
    ): AppResult<Unit>

    /** Unregister [pushToken] so the server stops pushing to this device. */
    suspend fun forgetDevice(pushToken: String): AppResult<Unit>
}
