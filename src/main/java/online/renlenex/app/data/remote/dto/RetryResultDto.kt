/*
 * Serializable retried, sent and failed counts with an optional detail; counts missing from the
 * input decode as zero.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RetryResultDto(
    val retried: Int = 0,
    val sent: Int = 0,
    val failed: Int = 0,
    val detail: String? = null,
)
