/*
 * Serializable borrower loan summary; absent open or history lists decode empty, but maxBooks must
 * be present.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class LibraryBorrowerLoansDto(
    val open: List<LibraryLoanDto> = emptyList(),
    val history: List<LibraryLoanDto> = emptyList(),
    val maxBooks: Int,
    val finePerDay: String? = null,
)
