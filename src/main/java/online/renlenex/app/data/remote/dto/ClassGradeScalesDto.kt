package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Class identity plus the scholastic and co-scholastic grade scales assigned to it.
 *
 * A null scale id/name means that scale is not set for the class.
 */
@Serializable
data class ClassGradeScalesDto(
    val classId: Long,
    val className: String,
    val section: String? = null,
    val scholasticScaleId: Long? = null,
    val scholasticScaleName: String? = null,
    val coScholasticScaleId: Long? = null,
    val coScholasticScaleName: String? = null
)
