/*
 * Holds library loan periods, per-role book limits, fine values, the next accession number and an
 * optional campus as one serializable payload.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * finePerDay, fineCap and campusId default to null, so callers may leave them out; all other
 * fields must be given.
 */
@Serializable
data class UpdateLibrarySettingsRequestDto(
    val studentLoanDays: Int,
    val staffLoanDays: Int,
    val studentMaxBooks: Int,
    val staffMaxBooks: Int,
    val finePerDay: String? = null,
    val fineCap: String? = null,
    val nextAccession: Long,
    val campusId: Long? = null,
)
