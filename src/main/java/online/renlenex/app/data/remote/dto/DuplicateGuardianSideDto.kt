/*
 * Carries one guardian's ids, name, contact data, student names and login/device flags for kotlinx
 * serialization; omitted optional fields decode to null, empty or false.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class DuplicateGuardianSideDto(
    val guardianId: Long,
    val personId: Long,
    val name: String,
    val phone: String? = null,
    val photoUrl: String? = null,
    val students: List<String> = emptyList(),
    val hasLogin: Boolean = false,
    val hasDevice: Boolean = false,
)
