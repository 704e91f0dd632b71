/*
 * Holds one guardian record exchanged with the remote API, nesting the person's details and the
 * guardian's parent-app status.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent from incoming JSON: smsOptIn then becomes true, and isPrimary
 * and whatsappOptIn become false. The id, person and relation fields must be present.
 */
@Serializable
data class GuardianDto(
    val id: Long,
    val person: PersonResponseDto,
    val occupation: String? = null,
    val education: String? = null,
    val profession: String? = null,
    val income: String? = null,
    val relation: String,
    val isPrimary: Boolean = false,
    val whatsappOptIn: Boolean = false,
    val smsOptIn: Boolean = true,
    val parentApp: GuardianAppStatusDto = GuardianAppStatusDto(),
)
