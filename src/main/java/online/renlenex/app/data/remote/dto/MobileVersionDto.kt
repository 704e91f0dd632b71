/*
 * Serializable build numbers, version text, update link and notes; fields missing from the payload
 * default to zero or empty strings.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class MobileVersionDto(
    val latestBuild: Long = 0,
    val minBuild: Long = 0,
    val latestVersion: String = "",
    val updateUrl: String = "",
    val notes: String = "",
)
