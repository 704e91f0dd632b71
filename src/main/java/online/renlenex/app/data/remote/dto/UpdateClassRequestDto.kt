/*
 * Serializable class payload in which name is required and section, class teacher id and monthly
 * tuition fee default to null.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateClassRequestDto(
    val name: String,
    val section: String? = null,
    val classTeacherId: Long? = null,
    val monthlyTuitionFee: String? = null,
)
