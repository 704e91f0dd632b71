/*
 * Carries one student's list-row fields and derives display strings from the nullable ones.
 */
package online.renlenex.app.domain.model

/**
 * Lightweight Student projection for list screens.
 */
data class StudentSummary(
    val id: Long,
    val admissionNo: String,
    val registrationNo: String? = null,
    val firstName: String,
    val lastName: String?,
    val status: String,
    val balance: String,
    val phone: String?,
    val className: String?,
    val classSection: String?,
    val photoUrl: String? = null,
    val admissionDate: String? = null,
    val hasSiblings: Boolean = false,
    val familyGuardianId: Long? = null
) {
    /**
     * A null lastName is dropped, so no trailing space is left.
     */
    val fullName: String get() = listOfNotNull(firstName, lastName).joinToString(" ")
    /**
     * A blank or null registrationNo falls back to admissionNo.
     */
    val displayRegNo: String get() = registrationNo?.takeIf { it.isNotBlank() } ?: admissionNo
    /**
     * Class "5" with section "B" gives "5-B", no section gives "5", and no class gives null.
     */
    val classLabel: String? get() = className?.let {
        it + (classSection?.let { section -> "-$section" } ?: "")
    }
}
