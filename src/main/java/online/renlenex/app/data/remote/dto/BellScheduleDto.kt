/*
 * Serializable id-and-name record; a missing isDefault or classCount decodes as false or zero.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class BellScheduleDto(
    val id: Long,
    val name: String,
    val isDefault: Boolean = false,
    val classCount: Long = 0
)
