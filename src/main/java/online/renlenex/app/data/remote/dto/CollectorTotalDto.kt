/*
 * Serializable record pairing a name with a text total and count.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * userId may be missing from input; it then decodes as null.
 */
@Serializable
data class CollectorTotalDto(
    val userId: Long? = null,
    val name: String,
    val total: String,
    val count: Long,
)
