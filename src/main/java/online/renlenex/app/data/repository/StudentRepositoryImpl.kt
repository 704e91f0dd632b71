package online.renlenex.app.data.repository

import java.util.concurrent.CancellationException
import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.data.remote.api.StudentsApi
import online.renlenex.app.data.remote.dto.EnrollmentInputDto
import online.renlenex.app.data.remote.dto.LinkGuardianRequestDto
import online.renlenex.app.data.remote.dto.MarkStudentLeftRequestDto
import online.renlenex.app.data.remote.dto.StudentDocumentRequestDto
import online.renlenex.app.data.remote.dto.StudentPhotoRequestDto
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
import online.renlenex.app.domain.repository.StudentRepository

class StudentRepositoryImpl(private val studentsApi: StudentsApi) : StudentRepository {

    override suspend fun create(student: NewStudent, campusId: Long?): AppResult<CreatedStudent> = call {
        // campusId goes into the request body. The caller gets back only the id and admission
        // number, not the full detail.
        val c = studentsApi.create(student.toRequest(campusId))
        CreatedStudent(id = c.id, admissionNo = c.admissionNo)
    }

    override suspend fun list(
        search: String?,
        classId: Long?,
        status: String?,
        page: Int,
        size: Int,
        campusId: Long?,
        sort: String?,
        hasDues: Boolean,
        admittedFrom: String?,
    ): AppResult<Paged<StudentSummary>> = call {
        val r = studentsApi.list(search, classId, status, page, size, campusId, sort, hasDues, admittedFrom)
        // Page, size and total come from the response, not the request, so the caller sees what
        // the server actually returned.
        Paged(r.data.map { it.toStudentSummary() }, r.page, r.size, r.total)
    }

    override suspend fun detail(id: Long): AppResult<StudentDetail> = call { studentsApi.get(id).toDetail() }

    override suspend fun admissionLetterHtml(id: Long): AppResult<String> = call { studentsApi.admissionLetterHtml(id) }

    override suspend fun update(id: Long, student: NewStudent, status: String, campusId: Long?): AppResult<StudentDetail> =
        call { studentsApi.update(id, student.toUpdateRequest(status)).toDetail() }

    override suspend fun markLeft(id: Long, status: String): AppResult<String> =
        call { studentsApi.markLeft(id, MarkStudentLeftRequestDto(status)).status }

    /**
     * Billing and the charge preview for a class and year share the BilledOneTimeFees model.
     */
    override suspend fun billAdmissionFees(id: Long): AppResult<BilledOneTimeFees> =
        call { studentsApi.billAdmissionFees(id).let { BilledOneTimeFees(it.billed, it.amount, it.heads) } }

    override suspend fun admissionCharges(classId: Long, academicYear: String, campusId: Long?): AppResult<BilledOneTimeFees> =
        call { studentsApi.admissionCharges(classId, academicYear, campusId).let { BilledOneTimeFees(it.billed, it.amount, it.heads) } }

    override suspend fun enroll(studentId: Long, classId: Long, academicYear: String): AppResult<Unit> =
        call { studentsApi.enroll(studentId, EnrollmentInputDto(classId, academicYear)); Unit }

    override suspend fun searchGuardians(search: String?, campusId: Long?): AppResult<List<GuardianSearchResult>> =
        call {
            studentsApi.searchGuardians(search, campusId).map {
                GuardianSearchResult(id = it.id, name = it.name, phone = it.phone, childCount = it.childCount)
            }
        }

    override suspend fun linkGuardian(
        studentId: Long, guardianId: Long, relation: String, isPrimary: Boolean,
    ): AppResult<StudentDetail> = call {
        studentsApi.linkGuardian(studentId, LinkGuardianRequestDto(guardianId, relation, isPrimary)).toDetail()
    }

    override suspend fun unlinkGuardian(studentId: Long, guardianId: Long): AppResult<StudentDetail> =
        call { studentsApi.unlinkGuardian(studentId, guardianId).toDetail() }

    override suspend fun putDocument(studentId: Long, docType: String, fileUrl: String, fileName: String?): AppResult<Unit> =
        call { studentsApi.putDocument(studentId, docType, StudentDocumentRequestDto(fileUrl, fileName)); Unit }

    override suspend fun putPhoto(studentId: Long, photoUrl: String): AppResult<Unit> =
        call { studentsApi.putPhoto(studentId, StudentPhotoRequestDto(photoUrl)); Unit }

    override suspend fun balance(id: Long): AppResult<StudentBalance> = call {
        studentsApi.balance(id).let { StudentBalance(it.balance, it.state) }
    }

    override suspend fun ledger(id: Long): AppResult<List<LedgerEntry>> =
        call { studentsApi.ledger(id).data.map { it.toLedgerEntry() } }

    override suspend fun classes(campusId: Long?): AppResult<List<SchoolClass>> =
        call { studentsApi.classes(campusId).data.map { it.toSchoolClass() } }

    /**
     * Wraps every API call so failures come back as AppResult.Failure instead of being thrown. It
     * is inline so the block can call suspend functions on the caller's coroutine.
     */
    private inline fun <T> call(block: () -> T): AppResult<T> = try {
        AppResult.Success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        AppResult.Failure(t.toDomainError())
    }
}
