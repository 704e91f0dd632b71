/*
 * Serializable transport summary for one class; omitted counts decode as zero and omitted routes
 * as an empty list.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ClassTransportDto(
    val classId: Long,
    val students: Int = 0,
    val riders: Int = 0,
    val routes: List<ClassRouteDto> = emptyList(),
)
