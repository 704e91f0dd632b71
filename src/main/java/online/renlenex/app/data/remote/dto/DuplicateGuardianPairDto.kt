package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * One duplicate guardian pair: the winner and the loser. Confidence
 * defaults to MEDIUM when absent.
 */
@Serializable
data class DuplicateGuardianPairDto(
    val winner: DuplicateGuardianSideDto,
    val loser: DuplicateGuardianSideDto,
    val confidence: String = "MEDIUM",
    val evidence: String = "",
)
