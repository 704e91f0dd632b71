package online.renlenex.app.domain.repository

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.BilledOneTimeFees
import online.renlenex.app.domain.model.CreatedStudent
import online.renlenex.app.domain.model.GuardianSearchResult
import online.renlenex.app.domain.model.LedgerEntry
import online.renlenex.app.domain.model.NewStudent
import online.renlenex.app.domain.model.Paged
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.model.StudentBalance
import online.renlenex.app.domain.model.StudentDetail
import online.renlenex.app.domain.model.StudentSummary

/** Student admin: create, list, and detail. */
interface StudentRepository {
    /**
     * Returns a CreatedStudent rather than the full StudentDetail that update returns.
     */
    suspend fun create(student: NewStudent, campusId: Long?): AppResult<CreatedStudent>

    /** Full student detail. */
    suspend fun detail(id: Long): AppResult<StudentDetail>

    /** Admission letter as an HTML fragment. */
    suspend fun admissionLetterHtml(id: Long): AppResult<String>

    /** Edit a student; full detail back. */
    suspend fun update(id: Long, student: NewStudent, status: String, campusId: Long?): AppResult<StudentDetail>

    /** Move to an inactive list (default TRANSFERRED).
     *  Returns a message. */
    suspend fun markLeft(id: Long, status: String = "TRANSFERRED"): AppResult<String>

    /** Enroll/move to a class. */
    suspend fun enroll(
        studentId: Long,
        classId: Long,
        academicYear: String,
    ): AppResult<Unit>

    /** Guardian search for the link flow. */
    suspend fun searchGuardians(search: String?, campusId: Long?): AppResult<List<GuardianSearchResult>>

    /** Link/update a guardian; returns the refreshed student detail. */
    suspend fun linkGuardian(
        studentId: Long,
        guardianId: Long,
        relation: String,
        isPrimary: Boolean,
    ): AppResult<StudentDetail>

    /** Unlink a guardian; returns the refreshed student detail. */
    suspend fun unlinkGuardian(studentId: Long, guardianId: Long): AppResult<StudentDetail>

    /** Set a document on the student's documents checklist. */
    suspend fun putDocument(studentId: Long, docType: String, fileUrl: String, fileName: String?): AppResult<Unit>

    /** Set/replace the student photo (uploaded URL). */
    suspend fun putPhoto(studentId: Long, photoUrl: String): AppResult<Unit>

    /** Bill the student's one-time fees/charges (admission/course fee). */
    suspend fun billAdmissionFees(id: Long): AppResult<BilledOneTimeFees>

    /** Bulk bill for a class/year (same one-time items). */
    suspend fun admissionCharges(classId: Long, academicYear: String, campusId: Long?): AppResult<BilledOneTimeFees>

    /**
     * Takes the student id, the same id that detail and ledger use.
     */
    suspend fun balance(id: Long): AppResult<StudentBalance>

    /**
     * Returns the whole ledger as a plain List, not Paged like list, so every entry comes in one
     * call.
     */
    suspend fun ledger(id: Long): AppResult<List<LedgerEntry>>

    /**
     * sort, hasDues and admittedFrom have defaults, so callers may pass only the first six
     * arguments. admittedFrom is a String, not a date type.
     */
    suspend fun list(
        search: String?,
        classId: Long?,
        status: String?,
        page: Int,
        size: Int,
        campusId: Long?,
        sort: String? = null,
        hasDues: Boolean = false,
        admittedFrom: String? = null,
    ): AppResult<Paged<StudentSummary>>

    /**
     * campusId is nullable here, as in create, update and list.
     */
    suspend fun classes(campusId: Long?): AppResult<List<SchoolClass>>

}
