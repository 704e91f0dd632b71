/*
 * Serializable record of one class's publish outcome: counts, an amount and per-head and
 * per-service result lists.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Defaults let section, heads and services be absent when decoding, and amount is kept as text
 * rather than a number.
 */
@Serializable
data class PublishClassResultDto(
    val classId: Long,
    val className: String,
    val section: String? = null,
    val eligibleStudents: Int,
    val invoices: Int,
    val skipped: Int,
    val amount: String,
    val noHeads: Boolean,
    val heads: List<PublishHeadResultDto> = emptyList(),
    val services: List<PublishServiceResultDto> = emptyList(),
)
