/*
 * Serializable result of invoice generation: a period label with counts of generated, skipped and
 * eligible students.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class GenerateInvoicesResponseDto(
    val periodLabel: String,
    val generated: Int,
    val skipped: Int,
    val eligibleStudents: Int,
)
