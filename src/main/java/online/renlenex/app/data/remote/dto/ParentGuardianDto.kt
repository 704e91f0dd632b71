/*
 * Holds a guardian's name and relation; an absent phone or photo URL decodes as null.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ParentGuardianDto(
    val name: String,
    val relation: String,
    val phone: String? = null,
    val photoUrl: String? = null,
)
