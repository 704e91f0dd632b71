/*
 * Holds a person's identity and contact details; only firstName is non-null.
 */
package online.renlenex.app.domain.model

data class Person(
    val firstName: String,
    val lastName: String?,
    val dob: String?,
    val gender: String?,
    val email: String?,
    val phone: String?,
    val address: String?,
    val photoUrl: String? = null,
    val nationalId: String? = null,
    val religion: String? = null,
    val bloodGroup: String? = null
) {
    /**
     * A null lastName is dropped, so no trailing space appears.
     */
    val fullName: String get() = listOfNotNull(firstName, lastName).joinToString(" ")
}
