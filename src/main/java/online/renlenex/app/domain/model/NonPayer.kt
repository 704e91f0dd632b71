package online.renlenex.app.domain.model

/**
 * Student with an outstanding balance; due and lastPaidOn are kept as strings.
 */
data class NonPayer(
    val studentId: Long,
    val admissionNo: String,
    val name: String,
    val photoUrl: String? = null,
    val classId: Long? = null,
    val className: String? = null,
    val due: String,            // outstanding balance
    val lastPaidOn: String? = null,
    /** True when the student has a phone number. */
    val hasPhone: Boolean = false,
)
