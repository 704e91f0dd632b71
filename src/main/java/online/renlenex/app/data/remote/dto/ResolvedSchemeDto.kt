/*
 * Serializable pairing of an optional scheme with a matchedBy string, both null when absent from
 * the input.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ResolvedSchemeDto(
    val scheme: AssessmentSchemeDto? = null,
    val matchedBy: String? = null,
)
