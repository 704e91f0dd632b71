/*
 * Setup-progress payload; missing counts decode as zero, but complete is required.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SetupStatusDto(
    val complete: Boolean,
    val teachers: Long = 0,
    val classes: Long = 0,
    val students: Long = 0,
)
