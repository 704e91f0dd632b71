/*
 * Carries one campus's library settings as serializable fields for loan days, book limits, fines
 * and accession numbering.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Only the two fine fields have defaults, so they may be missing from the input; every other field
 * is required.
 */
@Serializable
data class LibrarySettingsDto(
    val campusId: Long,
    val studentLoanDays: Int,
    val staffLoanDays: Int,
    val studentMaxBooks: Int,
    val staffMaxBooks: Int,
    val finePerDay: String? = null,
    val fineCap: String? = null,
    val nextAccession: Long
)
