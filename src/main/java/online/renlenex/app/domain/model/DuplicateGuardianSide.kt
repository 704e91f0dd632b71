/*
 * Describes one guardian on either side of a possible duplicate pair: ids, name, phone, linked
 * students, login and device flags, and an optional photo.
 */
package online.renlenex.app.domain.model

data class DuplicateGuardianSide(
    val guardianId: Long,
    val personId: Long,
    val name: String,
    val phone: String?,
    val students: List<String>,
    val hasLogin: Boolean,
    val hasDevice: Boolean,
    val photoUrl: String? = null,
)
