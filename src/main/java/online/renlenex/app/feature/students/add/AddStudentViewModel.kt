/*
 * Holds the state of the admission and edit form and turns intents into state changes, uploads and
 * the save. Creating the view model sends Reload. That loads the classes first, then either
 * applies the preselected class or, when editing, fills the form from the loaded student. Picking
 * a class starts a fee preview, but only for a new admission. Photo and document uploads set flags
 * in the state, and submit refuses to run until they clear. submit checks the fields locally and
 * passes the state to submitStudent. Server errors come back through handleError, which puts field
 * errors next to their inputs.
 */
package online.renlenex.app.feature.students.add

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.util.dobError
import online.renlenex.app.core.util.emailError
import online.renlenex.app.core.util.phoneError
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.DomainError
import online.renlenex.app.domain.model.NewGuardian
import online.renlenex.app.domain.model.StudentDetail
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.StudentRepository
import online.renlenex.app.domain.repository.UploadRepository
import online.renlenex.app.feature.students.DOCUMENT_UPLOAD_PURPOSE

/**
 * Admission form, also used to edit a student: [editStudentId] > 0 loads that student into the
 * form and saves with an update; otherwise a new student is created, in [preselectedClassId] when
 * it is > 0. The save itself is [submitStudent].
 */
class AddStudentViewModel(
    private val preselectedClassId: Long,
    internal val editStudentId: Long,
    internal val studentRepository: StudentRepository,
    private val uploadRepository: UploadRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    internal val dataChanges: DataChanges,
) : MviViewModel<AddStudentState, AddStudentIntent, AddStudentEffect>(
    AddStudentState(isEdit = editStudentId > 0, isLoadingStudent = editStudentId > 0),
) {
    /**
     * The form starts loading as soon as the view model exists.
     */
    init {
        onIntent(AddStudentIntent.Reload)
    }

    /**
     * Every intent passes through here. A text edit also clears the general error banner.
     */
    override fun onIntent(intent: AddStudentIntent) {
        when (intent) {
            is AddStudentIntent.TextChanged -> setState { it.withText(intent.field, intent.value).copy(errorMessage = null) }
            is AddStudentIntent.ClassChanged -> classChanged(intent.classId)
            is AddStudentIntent.GenderChanged -> setState { it.copy(gender = intent.value) }
            is AddStudentIntent.OrphanChanged -> setState { it.copy(isOrphan = intent.value) }
            is AddStudentIntent.BillAdmissionFeesChanged -> setState { it.copy(billAdmissionFees = intent.value) }
            is AddStudentIntent.WhatsAppConsentChanged -> setState { it.copy(whatsappConsent = intent.value) }
            is AddStudentIntent.GuardianPicked -> setState {
                val g = intent.guardian
                // "MOTHER" fills the mother fields and any other relation fills the father fields.
                // Linking copies the name and phone, using empty text for a null phone, and keeps
                // the other fields already typed.
                if (intent.relation == "MOTHER") it.copy(motherGuardianId = g.id, motherName = g.name, motherMobile = g.phone.orEmpty())
                else it.copy(fatherGuardianId = g.id, fatherName = g.name, fatherMobile = g.phone.orEmpty())
            }
            is AddStudentIntent.GuardianLinkCleared -> setState {
                // Only the link id is dropped. If a name is still typed, guardian() will send it
                // as a new guardian.
                if (intent.relation == "MOTHER") it.copy(motherGuardianId = null) else it.copy(fatherGuardianId = null)
            }
            is AddStudentIntent.StatusChanged -> setState { it.copy(status = intent.value) }
            is AddStudentIntent.PhotoPicked -> uploadPhoto(intent.bytes)
            is AddStudentIntent.DocumentPicked -> uploadDocument(intent.index, intent.bytes, intent.fileName)
            AddStudentIntent.Reload -> load()
            AddStudentIntent.Submit -> submit()
        }
    }

    /** Only a super admin targets the active campus; otherwise null. */
    internal fun campusId(): Long? =
        authRepository.currentUser()?.takeIf { it.isSuperAdmin }?.let { campusRepository.activeCampusId() }

    private fun load() {
        // Clears any earlier load error so a Reload starts clean.
        setState { it.copy(loadError = null) }
        viewModelScope.launch {
            // Classes load first because classChanged looks up the preselected class in
            // state.classes.
            when (val result = studentRepository.classes(campusId())) {
                is AppResult.Success -> {
                    setState { it.copy(classes = result.data) }
                    // A preselected class applies only to a new admission; an edit takes the class
                    // from the loaded student.
                    if (preselectedClassId > 0 && !currentState.isEdit) classChanged(preselectedClassId)
                }
                is AppResult.Failure -> setState { it.copy(loadError = result.error.message) }
            }
            // A new admission stops here. Its isLoadingStudent was false from the start, because
            // editStudentId was not above 0.
            if (!currentState.isEdit) return@launch
            // The student loads even if the classes failed. A failure here replaces the classes'
            // load error.
            when (val result = studentRepository.detail(editStudentId)) {
                is AppResult.Success -> setState { it.filledFrom(result.data).copy(isLoadingStudent = false) }
                is AppResult.Failure -> setState { it.copy(isLoadingStudent = false, loadError = result.error.message) }
            }
        }
    }

    /** Picks the class, takes its academic year and previews the admission fees it would bill. */
    private fun classChanged(classId: Long?) {
        // klass is null when classId is null or not in the loaded list. The academic year then
        // stays as it was.
        val klass = currentState.classes.firstOrNull { it.id == classId }
        setState {
            it.copy(classId = classId, classError = null, admissionCharges = null,
                academicYear = klass?.academicYear ?: it.academicYear)
        }
        // No fee preview is fetched for an edit or for an unknown class.
        if (klass == null || currentState.isEdit) return
        viewModelScope.launch {
            val result = studentRepository.admissionCharges(klass.id, klass.academicYear, campusId())
            // This drops a stale reply. If the user picks class A and then B, and A's charges
            // arrive late, classId is already B and they are ignored. A failed preview leaves
            // admissionCharges null.
            if (result is AppResult.Success && currentState.classId == klass.id) setState { it.copy(admissionCharges = result.data) }
        }
    }

    private fun uploadPhoto(bytes: ByteArray) {
        // A second photo picked during an upload is ignored.
        if (currentState.isUploadingPhoto) return
        setState { it.copy(isUploadingPhoto = true, errorMessage = null) }
        viewModelScope.launch {
            when (val r = uploadRepository.uploadImage(bytes)) {
                is AppResult.Success -> setState { it.copy(photoUrl = r.data, isUploadingPhoto = false) }
                is AppResult.Failure -> setState { it.copy(errorMessage = r.error.message, isUploadingPhoto = false) }
            }
        }
    }

    private fun uploadDocument(index: Int, bytes: ByteArray, fileName: String?) {
        // getOrNull(index)?.uploading != false is true both for an index out of range and for a
        // slot that is uploading, so only an existing idle slot goes on.
        if (currentState.documents.getOrNull(index)?.uploading != false) return
        // slot rewrites only the entry at index and reads the list inside setState, so changes
        // made meanwhile to other slots are kept.
        fun slot(change: (DocSlot) -> DocSlot) = setState {
            it.copy(documents = it.documents.mapIndexed { i, d -> if (i == index) change(d) else d })
        }
        slot { it.copy(uploading = true) }
        viewModelScope.launch {
            when (val r = uploadRepository.uploadImage(bytes, DOCUMENT_UPLOAD_PURPOSE)) {
                is AppResult.Success -> slot { it.copy(fileUrl = r.data, fileName = fileName, uploading = false) }
                is AppResult.Failure -> {
                    // A failed upload keeps the slot's earlier fileUrl and fileName, so a document
                    // being replaced stays on file.
                    slot { it.copy(uploading = false) }
                    setState { it.copy(errorMessage = r.error.message) }
                }
            }
        }
    }

    private fun submit() {
        val s = currentState
        if (s.isSubmitting) return
        // The save would otherwise go out without the URL of a file that is still uploading.
        if (s.isUploadingPhoto || s.documents.any { it.uploading }) {
            setState { it.copy(errorMessage = "Please wait for the upload to finish.") }
            return
        }
        // errors recomputes every checked error from scratch, so stale ones are cleared. A class
        // is required only for a new admission.
        val errors = s.copy(
            studentNameError = if (s.studentName.isBlank()) "Student name is required" else null,
            classError = if (s.classId == null && !s.isEdit) "Select a class" else null,
            dobError = dobError(s.dob),
            mobileError = phoneError(s.mobile),
            emailError = emailError(s.email),
            fatherMobileError = phoneError(s.fatherMobile),
            motherMobileError = phoneError(s.motherMobile),
        )
        // If any check fails, the state with the errors is shown and nothing is sent.
        if (listOfNotNull(errors.studentNameError, errors.classError, errors.dobError, errors.mobileError,
                errors.emailError, errors.fatherMobileError, errors.motherMobileError).isNotEmpty()) {
            setState { errors }
            return
        }
        // isSubmitting is set before the launch, so a second Submit returns early at the
        // isSubmitting check.
        setState { it.copy(isSubmitting = true, errorMessage = null) }
        viewModelScope.launch { submitStudent(currentState) }
    }

    /** Server field errors go to their inline fields; anything else to the general message. */
    internal fun handleError(error: DomainError) {
        // Only Validation and Conflict errors carry field errors; any other error gives an empty
        // map.
        val fields = when (error) {
            is DomainError.Validation -> error.fieldErrors
            is DomainError.Conflict -> error.fieldErrors
            else -> emptyMap()
        }
        // The first server key without an inline field goes to the banner. For example
        // {"phone":"taken","section":"full"} gives mobileError "taken" and the banner "section:
        // full". When every key is mapped the banner is empty, and when there are no field errors
        // it shows error.message.
        val other = fields.entries.firstOrNull { it.key !in MAPPED_FIELDS }
        // Every inline error is replaced, so one missing from the server map is cleared. Server
        // names map to form fields: firstName is the full name and admissionNo is the registration
        // number.
        setState {
            it.copy(
                isSubmitting = false,
                studentNameError = fields["firstName"],
                registrationNoError = fields["admissionNo"],
                classError = fields["classId"],
                dobError = fields["dob"],
                mobileError = fields["phone"],
                emailError = fields["email"],
                errorMessage = other?.let { (k, v) -> "$k: $v" } ?: error.message.takeIf { fields.isEmpty() },
            )
        }
    }

    /** A guardian to send, or null when neither a name nor a linked guardian is given. */
    internal fun guardian(
        name: String, relation: String, primary: Boolean, nationalId: String, occupation: String,
        education: String, mobile: String, profession: String, income: String, whatsapp: Boolean, guardianId: Long?,
    ): NewGuardian? {
        // A linked guardian is sent even with a blank name; firstName("") then gives "".
        if (name.isBlank() && guardianId == null) return null
        // Blank optional values are sent as null after trimming, and the name is split with
        // firstName and lastName.
        return NewGuardian(
            firstName = firstName(name), lastName = lastName(name), phone = mobile.trim().ifBlank { null },
            relation = relation, isPrimary = primary, guardianId = guardianId,
            nationalId = nationalId.trim().ifBlank { null }, occupation = occupation.trim().ifBlank { null },
            education = education.trim().ifBlank { null }, profession = profession.trim().ifBlank { null },
            income = income.trim().ifBlank { null }, whatsappOptIn = whatsapp,
        )
    }

    private companion object {
        /**
         * These are the server keys handleError shows inline; any other key goes to the banner.
         */
        val MAPPED_FIELDS = setOf("firstName", "admissionNo", "classId", "dob", "phone", "email")
    }
}

/** The first word of a full name. */
internal fun firstName(fullName: String): String = fullName.trim().substringBefore(' ')

/** Everything after the first word, or null for a one-word name. */
internal fun lastName(fullName: String): String? =
    fullName.trim().substringAfter(' ', "").trim().ifBlank { null }

/**
 * Maps each Field to its state property. Fields that have a check also clear their error, so the
 * message goes away once the user edits the field.
 */
private fun AddStudentState.withText(field: Field, v: String): AddStudentState = when (field) {
    Field.StudentName -> copy(studentName = v, studentNameError = null)
    Field.RegistrationNo -> copy(registrationNo = v, registrationNoError = null)
    Field.Mobile -> copy(mobile = v, mobileError = null)
    Field.Email -> copy(email = v, emailError = null)
    Field.AdmissionDate -> copy(admissionDate = v)
    Field.Concession -> copy(concession = v)
    Field.Dob -> copy(dob = v, dobError = null)
    Field.NationalId -> copy(nationalId = v)
    Field.PreviousSchool -> copy(previousSchool = v)
    Field.Religion -> copy(religion = v)
    Field.BloodGroup -> copy(bloodGroup = v)
    Field.PreviousRollNo -> copy(previousRollNo = v)
    Field.Disability -> copy(disability = v)
    Field.Notes -> copy(notes = v)
    Field.Address -> copy(address = v)
    Field.FatherName -> copy(fatherName = v)
    Field.FatherNationalId -> copy(fatherNationalId = v)
    Field.FatherOccupation -> copy(fatherOccupation = v)
    Field.FatherEducation -> copy(fatherEducation = v)
    Field.FatherMobile -> copy(fatherMobile = v, fatherMobileError = null)
    Field.FatherProfession -> copy(fatherProfession = v)
    Field.FatherIncome -> copy(fatherIncome = v)
    Field.MotherName -> copy(motherName = v)
    Field.MotherNationalId -> copy(motherNationalId = v)
    Field.MotherOccupation -> copy(motherOccupation = v)
    Field.MotherEducation -> copy(motherEducation = v)
    Field.MotherMobile -> copy(motherMobile = v, motherMobileError = null)
    Field.MotherProfession -> copy(motherProfession = v)
    Field.MotherIncome -> copy(motherIncome = v)
}

/** The form filled from a loaded student, for editing. */
private fun AddStudentState.filledFrom(d: StudentDetail): AddStudentState {
    // The first guardian with each relation fills the father or mother fields; guardians with
    // other relations are not shown.
    val p = d.person
    val father = d.guardians.firstOrNull { it.relation == "FATHER" }
    val mother = d.guardians.firstOrNull { it.relation == "MOTHER" }
    val enrollment = d.currentEnrollment
    // registrationNo falls back to admissionNo. The document slots keep their current order, and
    // each takes the loaded document with the same docType. Loaded documents matching no slot are
    // dropped.
    return copy(
        studentName = p.fullName, registrationNo = d.registrationNo ?: d.admissionNo,
        classId = enrollment?.classId, academicYear = enrollment?.academicYear.orEmpty(), photoUrl = p.photoUrl,
        admissionDate = d.admissionDate.orEmpty(), concession = d.concessionPercent.orEmpty(),
        mobile = p.phone.orEmpty(), email = p.email.orEmpty(), dob = p.dob.orEmpty(), nationalId = p.nationalId.orEmpty(),
        isOrphan = d.isOrphan, gender = p.gender, previousSchool = d.previousSchool.orEmpty(), religion = p.religion.orEmpty(),
        bloodGroup = p.bloodGroup.orEmpty(), previousRollNo = d.previousRollNo.orEmpty(), disability = d.disability.orEmpty(),
        notes = d.notes.orEmpty(), address = p.address.orEmpty(), status = d.status,
        whatsappConsent = d.guardians.any { it.whatsappOptIn },
        fatherName = father?.person?.fullName.orEmpty(), fatherNationalId = father?.person?.nationalId.orEmpty(),
        fatherOccupation = father?.occupation.orEmpty(), fatherEducation = father?.education.orEmpty(),
        fatherMobile = father?.person?.phone.orEmpty(), fatherProfession = father?.profession.orEmpty(),
        fatherIncome = father?.income.orEmpty(), fatherGuardianId = father?.id,
        motherName = mother?.person?.fullName.orEmpty(), motherNationalId = mother?.person?.nationalId.orEmpty(),
        motherOccupation = mother?.occupation.orEmpty(), motherEducation = mother?.education.orEmpty(),
        motherMobile = mother?.person?.phone.orEmpty(), motherProfession = mother?.profession.orEmpty(),
        motherIncome = mother?.income.orEmpty(), motherGuardianId = mother?.id,
        documents = documents.map { slot ->
            d.documents.firstOrNull { it.docType == slot.docType }?.let { slot.copy(fileUrl = it.fileUrl, fileName = it.fileName) } ?: slot
        },
    )
}
