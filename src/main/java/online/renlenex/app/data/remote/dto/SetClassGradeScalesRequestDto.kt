/*
 * Serializable pair of optional scale ids; either defaults to null when omitted.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SetClassGradeScalesRequestDto(
    val scholasticScaleId: Long? = null,
    val coScholasticScaleId: Long? = null,
)
