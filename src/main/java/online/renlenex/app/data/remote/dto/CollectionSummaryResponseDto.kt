/*
 * Serializable collection summary holding money amounts as strings and counts as integers.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Missing keys decode to the "0.00" or 0 defaults.
 */
@Serializable
data class CollectionSummaryResponseDto(
    val collectedToday: String = "0.00",
    val totalDue: String = "0.00",
    val studentsWithDues: Int = 0,
    val paymentsToday: Int = 0,
    val myCollectedToday: String = "0.00",
    val myPaymentsToday: Int = 0,
)
