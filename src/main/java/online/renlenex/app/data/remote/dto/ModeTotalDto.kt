/*
 * Serializable record pairing a mode label with a string total and a count.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ModeTotalDto(
    val mode: String,
    val total: String,
    val count: Long,
)
