/*
 * Turns the add/edit student form state into a NewStudent and saves it through the student
 * repository, as an extension on AddStudentViewModel that uses its repository, campus and edit id.
 * Editing updates the student and otherwise creates one, and both paths yield the student's id. On
 * success the busy flag is cleared, listeners are told that students changed and a Created effect
 * carries the id; a failure goes to handleError.
 */
package online.renlenex.app.feature.students.add

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.NewDocument
import online.renlenex.app.domain.model.NewStudent
import online.renlenex.app.domain.model.map

/** Builds the [NewStudent] from form state and create/updates the student. */
internal suspend fun AddStudentViewModel.submitStudent(state: AddStudentState) {
    // The mother is primary only when the father's name is blank (e.g. empty father name with
    // mother "A" makes her primary), and listOfNotNull drops any null that guardian returns.
    val guardians = listOfNotNull(
        guardian(state.fatherName, "FATHER", primary = true,
            state.fatherNationalId, state.fatherOccupation, state.fatherEducation,
            state.fatherMobile, state.fatherProfession, state.fatherIncome,
            state.whatsappConsent, state.fatherGuardianId),
        guardian(state.motherName, "MOTHER", primary = state.fatherName.isBlank(),
            state.motherNationalId, state.motherOccupation, state.motherEducation,
            state.motherMobile, state.motherProfession, state.motherIncome,
            state.whatsappConsent, state.motherGuardianId),
    )
    // Documents whose fileUrl is null are left out, so only entries with a file URL reach the
    // repository.
    val documents = state.documents.mapNotNull { d ->
        d.fileUrl?.let { NewDocument(docType = d.docType, fileUrl = it, fileName = d.fileName) }
    }
    // Trimmed text fields that end up blank are sent as null rather than empty strings, rollNo is
    // always null, and admission fees are billed only on create, never on edit.
    val student = NewStudent(
        firstName = firstName(state.studentName),
        lastName = lastName(state.studentName),
        registrationNo = state.registrationNo.trim().ifBlank { null },
        phone = state.mobile.trim().ifBlank { null },
        email = state.email.trim().ifBlank { null },
        dob = state.dob.trim().ifBlank { null },
        gender = state.gender,
        address = state.address.trim().ifBlank { null },
        photoUrl = state.photoUrl,
        nationalId = state.nationalId.trim().ifBlank { null },
        religion = state.religion.trim().ifBlank { null },
        bloodGroup = state.bloodGroup.trim().ifBlank { null },
        classId = state.classId,
        academicYear = state.academicYear.trim().ifBlank { null },
        rollNo = null,
        admissionDate = state.admissionDate.trim().ifBlank { null },
        isOrphan = state.isOrphan,
        previousSchool = state.previousSchool.trim().ifBlank { null },
        previousRollNo = state.previousRollNo.trim().ifBlank { null },
        disability = state.disability.trim().ifBlank { null },
        notes = state.notes.trim().ifBlank { null },
        concessionPercent = state.concession.trim().ifBlank { null },
        guardians = guardians,
        documents = documents,
        billAdmissionFees = !state.isEdit && state.billAdmissionFees,
    )

    // Both branches produce the same id type: an update maps its result to editStudentId, while a
    // create takes the id of the returned student.
    val result: AppResult<Long> = if (state.isEdit) {
        studentRepository.update(editStudentId, student, state.status, campusId()).map { editStudentId }
    } else {
        studentRepository.create(student, campusId()).map { it.id }
    }
    when (result) {
        is AppResult.Success -> {
            // The busy flag is cleared before listeners are notified and the Created effect is
            // sent.
            setState { it.copy(isSubmitting = false) }
            dataChanges.notifyStudentsChanged()
            sendEffect(AddStudentEffect.Created(result.data))
        }
        is AppResult.Failure -> handleError(result.error)
    }
}
