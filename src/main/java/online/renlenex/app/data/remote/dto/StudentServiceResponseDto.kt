/*
 * Carries one decoded service assignment: its ids, names, amount text and billing frequency.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * A JSON object without serviceKind decodes with GENERAL.
 */
@Serializable
data class StudentServiceResponseDto(
    val assignmentId: Long,
    val tierId: Long,
    val serviceName: String,
    val tierLabel: String,
    val amount: String,
    val billingFrequency: String,
    val serviceKind: String = "GENERAL",
)
