/*
 * Pairs one library copy with its book summary for kotlinx serialization.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class LibraryCopyLookupDto(
    val copy: LibraryCopyDto,
    val book: LibraryBookSummaryDto,
)
