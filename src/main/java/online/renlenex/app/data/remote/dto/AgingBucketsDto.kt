/*
 * Serializable holder of three day-range aging buckets, each a required String.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AgingBucketsDto(
    val days0to30: String,
    val days31to60: String,
    val days60plus: String,
)
