/*
 * Serializable fee head result; amount and discount are kept as strings.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Only discount may be missing when decoding; it then defaults to 0.00.
 */
@Serializable
data class PublishHeadResultDto(
    val feeHeadId: Long,
    val name: String,
    val billingFrequency: String,
    val billingRule: String,
    val students: Int,
    val amount: String,
    val discount: String = "0.00"
)
