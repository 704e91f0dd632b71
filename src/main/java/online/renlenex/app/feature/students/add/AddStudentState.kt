package online.renlenex.app.feature.students.add

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.BilledOneTimeFees
import online.renlenex.app.domain.model.SchoolClass

/**
 * Add/Edit-student UI state, kept as one flat state for the form.
 */
data class AddStudentState(
    // Identity
    val studentName: String = "",
    val registrationNo: String = "",
    val classes: List<SchoolClass> = emptyList(),
    val classId: Long? = null,
    val academicYear: String = "",
    val photoUrl: String? = null,
    val isUploadingPhoto: Boolean = false,
    // Admission
    val admissionDate: String = "",
    val concession: String = "",
    val mobile: String = "",
    val email: String = "",
    val billAdmissionFees: Boolean = true,
    val admissionCharges: BilledOneTimeFees? = null,
    val whatsappConsent: Boolean = false,
    // Demographics
    val dob: String = "",
    val nationalId: String = "",
    val isOrphan: Boolean = false,
    val gender: String? = null,
    val previousSchool: String = "",
    val religion: String = "",
    val bloodGroup: String = "",
    val previousRollNo: String = "",
    val disability: String = "",
    val notes: String = "",
    // Address
    val address: String = "",
    // Father
    val fatherName: String = "",
    val fatherNationalId: String = "",
    val fatherOccupation: String = "",
    val fatherEducation: String = "",
    val fatherMobile: String = "",
    val fatherProfession: String = "",
    val fatherIncome: String = "",
    val fatherGuardianId: Long? = null,
    // Mother
    val motherName: String = "",
    val motherNationalId: String = "",
    val motherOccupation: String = "",
    val motherEducation: String = "",
    val motherMobile: String = "",
    val motherProfession: String = "",
    val motherIncome: String = "",
    val motherGuardianId: Long? = null,
    // Documents
    val documents: List<DocSlot> = DEFAULT_DOC_SLOTS,
    // Mode & load
    val isEdit: Boolean = false,
    val status: String = "ACTIVE",
    val isLoadingStudent: Boolean = false,
    val loadError: String? = null,
    // Submit & inline errors
    val isSubmitting: Boolean = false,
    val errorMessage: String? = null,
    val studentNameError: String? = null,
    val registrationNoError: String? = null,
    val classError: String? = null,
    val dobError: String? = null,
    val mobileError: String? = null,
    val emailError: String? = null,
    val fatherMobileError: String? = null,
    val motherMobileError: String? = null,
) : UiState
