/*
 * Implements the student repository by forwarding each operation to StudentsApi and converting
 * between request or response DTOs and domain models. Every public method runs its remote call
 * inside the private call helper, which wraps the value in AppResult.Success or turns a thrown
 * error into AppResult.Failure, while letting coroutine cancellation propagate. Outgoing data
 * flows from NewStudent through toRequest or toUpdateRequest, which share the person, guardian and
 * document builders. Incoming DTOs pass through top-level mappers such as toDetail and
 * toStudentSummary. The class keeps no state beyond the api reference, so its methods can be
 * called in any order.
 */
package online.renlenex.app.data.repository

import java.util.concurrent.CancellationException
import online.renlenex.app.data.remote.api.StudentsApi
import online.renlenex.app.data.remote.dto.ClassDto
import online.renlenex.app.data.remote.dto.CreateStudentRequestDto
import online.renlenex.app.data.remote.dto.DocumentInputDto
import online.renlenex.app.data.remote.dto.EnrollmentInputDto
import online.renlenex.app.data.remote.dto.GuardianInputDto
import online.renlenex.app.data.remote.dto.LedgerEntryDto
import online.renlenex.app.data.remote.dto.LinkGuardianRequestDto
import online.renlenex.app.data.remote.dto.MarkStudentLeftRequestDto
import online.renlenex.app.data.remote.dto.PersonDto
import online.renlenex.app.data.remote.dto.PersonResponseDto
import online.renlenex.app.data.remote.dto.StudentDetailDto
import online.renlenex.app.data.remote.dto.StudentDocumentRequestDto
import online.renlenex.app.data.remote.dto.StudentPhotoRequestDto
import online.renlenex.app.data.remote.dto.StudentSummaryDto
import online.renlenex.app.data.remote.dto.UpdateStudentRequestDto
import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.BilledOneTimeFees
import online.renlenex.app.domain.model.CreatedStudent
import online.renlenex.app.domain.model.Enrollment
import online.renlenex.app.domain.model.Guardian
import online.renlenex.app.domain.model.GuardianAppStatus
import online.renlenex.app.domain.model.GuardianSearchResult
import online.renlenex.app.domain.model.LedgerEntry
import online.renlenex.app.domain.model.NewStudent
import online.renlenex.app.domain.model.Paged
import online.renlenex.app.domain.model.Person
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.model.Sibling
import online.renlenex.app.domain.model.StudentBalance
import online.renlenex.app.domain.model.StudentDetail
import online.renlenex.app.domain.model.StudentDocument
import online.renlenex.app.domain.model.StudentSummary
import online.renlenex.app.domain.repository.StudentRepository

class StudentRepositoryImpl(private val studentsApi: StudentsApi) : StudentRepository {

    /**
     * Sends the request built by toRequest, which carries the campus, any initial enrollment and
     * the admission-fee flag; only the new id and admission number are kept from the response.
     */
    override suspend fun create(student: NewStudent, campusId: Long?): AppResult<CreatedStudent> = call {
        val c = studentsApi.create(student.toRequest(campusId))
        CreatedStudent(id = c.id, admissionNo = c.admissionNo)
    }

    /**
     * Every filter is passed to the api in the same order and nulls are forwarded as null; page,
     * size and total are copied from the response into Paged unchanged while each row is mapped to
     * StudentSummary.
     */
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
        Paged(r.data.map { it.toStudentSummary() }, r.page, r.size, r.total)
    }

    override suspend fun detail(id: Long): AppResult<StudentDetail> = call { studentsApi.get(id).toDetail() }

    /**
     * Returns the response body as an HTML string with no mapping.
     */
    override suspend fun admissionLetterHtml(id: Long): AppResult<String> = call { studentsApi.admissionLetterHtml(id) }

    /**
     * The body comes from toUpdateRequest, so registration number, campus, enrollment and fee
     * billing are not sent; campusId is not passed to the api here. The server's updated detail is
     * mapped back, so the caller gets the saved state.
     */
    override suspend fun update(id: Long, student: NewStudent, status: String, campusId: Long?): AppResult<StudentDetail> =
        call { studentsApi.update(id, student.toUpdateRequest(status)).toDetail() }

    /**
     * The returned string is the status from the server's response, not the status argument.
     */
    override suspend fun markLeft(id: Long, status: String): AppResult<String> =
        call { studentsApi.markLeft(id, MarkStudentLeftRequestDto(status)).status }

    /**
     * This call and admissionCharges read the same response fields and map billed, amount and
     * heads into BilledOneTimeFees.
     */
    override suspend fun billAdmissionFees(id: Long): AppResult<BilledOneTimeFees> =
        call { studentsApi.billAdmissionFees(id).let { BilledOneTimeFees(it.billed, it.amount, it.heads) } }

    override suspend fun admissionCharges(classId: Long, academicYear: String, campusId: Long?): AppResult<BilledOneTimeFees> =
        call { studentsApi.admissionCharges(classId, academicYear, campusId).let { BilledOneTimeFees(it.billed, it.amount, it.heads) } }

    /**
     * The trailing Unit discards the api result so that the block, and the AppResult, have type
     * Unit.
     */
    override suspend fun enroll(studentId: Long, classId: Long, academicYear: String): AppResult<Unit> =
        call { studentsApi.enroll(studentId, EnrollmentInputDto(classId, academicYear)); Unit }

    override suspend fun searchGuardians(search: String?, campusId: Long?): AppResult<List<GuardianSearchResult>> =
        call {
            // Each search hit maps field by field to GuardianSearchResult, including childCount.
            studentsApi.searchGuardians(search, campusId).map {
                GuardianSearchResult(id = it.id, name = it.name, phone = it.phone, childCount = it.childCount)
            }
        }

    override suspend fun linkGuardian(
        studentId: Long, guardianId: Long, relation: String, isPrimary: Boolean,
    ): AppResult<StudentDetail> = call {
        // Linking returns the refreshed detail, so the caller sees the updated guardian list
        // without a second fetch; unlinkGuardian does the same.
        studentsApi.linkGuardian(studentId, LinkGuardianRequestDto(guardianId, relation, isPrimary)).toDetail()
    }

    override suspend fun unlinkGuardian(studentId: Long, guardianId: Long): AppResult<StudentDetail> =
        call { studentsApi.unlinkGuardian(studentId, guardianId).toDetail() }

    /**
     * docType is passed as its own argument, while fileUrl and fileName are wrapped in
     * StudentDocumentRequestDto.
     */
    override suspend fun putDocument(studentId: Long, docType: String, fileUrl: String, fileName: String?): AppResult<Unit> =
        call { studentsApi.putDocument(studentId, docType, StudentDocumentRequestDto(fileUrl, fileName)); Unit }

    override suspend fun putPhoto(studentId: Long, photoUrl: String): AppResult<Unit> =
        call { studentsApi.putPhoto(studentId, StudentPhotoRequestDto(photoUrl)); Unit }

    override suspend fun balance(id: Long): AppResult<StudentBalance> = call {
        studentsApi.balance(id).let { StudentBalance(it.balance, it.state) }
    }

    /**
     * The ledger and classes responses wrap their rows in a data field, which is unwrapped before
     * mapping.
     */
    override suspend fun ledger(id: Long): AppResult<List<LedgerEntry>> =
        call { studentsApi.ledger(id).data.map { it.toLedgerEntry() } }

    override suspend fun classes(campusId: Long?): AppResult<List<SchoolClass>> =
        call { studentsApi.classes(campusId).data.map { it.toSchoolClass() } }

    private inline fun <T> call(block: () -> T): AppResult<T> = try {
        AppResult.Success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        AppResult.Failure(t.toDomainError())
    }
}

/**
 * Maps a list row; the DTO's currentBalance becomes balance on StudentSummary.
 */
private fun StudentSummaryDto.toStudentSummary() = StudentSummary(
    id = id, admissionNo = admissionNo, registrationNo = registrationNo,
    firstName = firstName, lastName = lastName, status = status,
    balance = currentBalance, phone = phone, className = className,
    classSection = classSection, photoUrl = photoUrl, admissionDate = admissionDate,
    hasSiblings = hasSiblings, familyGuardianId = familyGuardianId,
)

/**
 * Builds the full detail. Guardian persons reuse toPerson, and each guardian's parentApp fields
 * are copied into a GuardianAppStatus. Enrollments, documents and siblings map one to one, keeping
 * their order.
 */
private fun StudentDetailDto.toDetail() = StudentDetail(
    id = id, admissionNo = admissionNo, registrationNo = registrationNo, status = status,
    currentBalance = currentBalance, person = person.toPerson(),
    guardians = guardians.map { g ->
        Guardian(
            id = g.id, person = g.person.toPerson(), occupation = g.occupation,
            relation = g.relation, isPrimary = g.isPrimary,
            education = g.education, profession = g.profession, income = g.income,
            whatsappOptIn = g.whatsappOptIn, smsOptIn = g.smsOptIn,
            parentApp = GuardianAppStatus(
                hasLogin = g.parentApp.hasLogin,
                hasDevice = g.parentApp.hasDevice,
                signedUpAt = g.parentApp.signedUpAt,
                pendingCodeExpiresAt = g.parentApp.pendingCodeExpiresAt,
            ),
        )
    },
    enrollments = enrollments.map {
        Enrollment(
            id = it.id, classId = it.classId, academicYear = it.academicYear,
            rollNo = it.rollNo, result = it.result, status = it.status,
        )
    },
    admissionDate = admissionDate, isOrphan = isOrphan, previousSchool = previousSchool,
    previousRollNo = previousRollNo, disability = disability, notes = notes,
    concessionPercent = concessionPercent, smsOptIn = smsOptIn,
    documents = documents.map {
        StudentDocument(
            id = it.id, docType = it.docType, fileUrl = it.fileUrl, fileName = it.fileName,
            updatedAt = it.updatedAt, updatedByName = it.updatedByName,
        )
    },
    siblings = siblings.map {
        Sibling(
            id = it.id, name = it.name, admissionNo = it.admissionNo,
            className = it.className, currentBalance = it.currentBalance,
        )
    },
    familyGuardianId = familyGuardianId,
    familyChildCount = familyChildCount,
    canEditDocuments = canEditDocuments,
)

/**
 * Shared by the student and guardian persons in toDetail.
 */
private fun PersonResponseDto.toPerson() = Person(
    firstName = firstName, lastName = lastName, dob = dob, gender = gender,
    email = email, phone = phone, address = address, photoUrl = photoUrl,
    nationalId = nationalId, religion = religion, bloodGroup = bloodGroup,
)

/**
 * Copies each entry as is, including reversesId and the server-computed runningBalance; nothing is
 * recalculated on the client.
 */
private fun LedgerEntryDto.toLedgerEntry() = LedgerEntry(
    id = id, entryType = entryType, amount = amount, refType = refType, refId = refId,
    reversesId = reversesId,
    description = description, entryDate = entryDate, runningBalance = runningBalance,
    paymentGroupId = paymentGroupId,
)

/**
 * Used by both toRequest and toUpdateRequest, so the student's person fields are sent the same way
 * on create and update.
 */
private fun NewStudent.toPersonDto() = PersonDto(
    firstName = firstName, lastName = lastName, dob = dob, gender = gender,
    photoUrl = photoUrl, email = email, phone = phone, address = address,
    nationalId = nationalId, religion = religion, bloodGroup = bloodGroup,
)

/**
 * A guardian's PersonDto carries only first name, last name, phone and nationalId; the other
 * person fields keep PersonDto's defaults. guardianId is sent along with the inline details.
 */
private fun NewStudent.guardianDtos() = guardians.map { g ->
    GuardianInputDto(
        person = PersonDto(
            firstName = g.firstName, lastName = g.lastName,
            phone = g.phone, nationalId = g.nationalId,
        ),
        occupation = g.occupation, education = g.education, profession = g.profession,
        income = g.income, relation = g.relation, isPrimary = g.isPrimary,
        whatsappOptIn = g.whatsappOptIn, guardianId = g.guardianId,
    )
}

private fun NewStudent.documentDtos() = documents.map {
    DocumentInputDto(docType = it.docType, fileUrl = it.fileUrl, fileName = it.fileName)
}

/**
 * An enrollment is sent only when classId is set, and a missing academicYear is sent as an empty
 * string. For example, classId 5 with academicYear null gives EnrollmentInputDto(5, "", rollNo). A
 * null classId sends no enrollment, whatever academicYear holds.
 */
private fun NewStudent.toRequest(campusId: Long?) = CreateStudentRequestDto(
    person = toPersonDto(),
    registrationNo = registrationNo,
    campusId = campusId,
    guardians = guardianDtos(),
    enrollment = classId?.let { EnrollmentInputDto(classId = it, academicYear = academicYear ?: "", rollNo = rollNo) },
    admissionDate = admissionDate,
    isOrphan = isOrphan,
    previousSchool = previousSchool,
    previousRollNo = previousRollNo,
    disability = disability,
    notes = notes,
    concessionPercent = concessionPercent,
    documents = documentDtos(),
    billAdmissionFees = billAdmissionFees,
)

/**
 * Unlike toRequest, it takes status from the argument and has no registration number, campus,
 * enrollment or billAdmissionFees; class changes go through enroll instead.
 */
private fun NewStudent.toUpdateRequest(status: String) = UpdateStudentRequestDto(
    person = toPersonDto(),
    status = status,
    guardians = guardianDtos(),
    admissionDate = admissionDate,
    isOrphan = isOrphan,
    previousSchool = previousSchool,
    previousRollNo = previousRollNo,
    disability = disability,
    notes = notes,
    concessionPercent = concessionPercent,
    documents = documentDtos(),
)
