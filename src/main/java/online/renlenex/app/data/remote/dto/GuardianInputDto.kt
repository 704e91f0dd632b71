/*
 * Guardian input payload: a nested person, optional profile fields, a required relation, and flags
 * that default to false.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be absent from decoded input, but person and relation must be
 * present or decoding fails.
 */
@Serializable
data class GuardianInputDto(
    val person: PersonDto,
    val occupation: String? = null,
    val education: String? = null,
    val profession: String? = null,
    val income: String? = null,
    val relation: String,
    val isPrimary: Boolean = false,
    val whatsappOptIn: Boolean = false,
    val guardianId: Long? = null,
)
