package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** A copy of a library book, identified by its accession number; [loan] is set if it has one. */
@Serializable
data class LibraryCopyDto(
    val id: Long,
    val bookId: Long,
    val accessionNo: String,
    val status: String,
    val price: String? = null,
    val acquiredOn: String? = null,
    val writtenOffOn: String? = null,
    val writeOffReason: String? = null,
    val loan: LibraryLoanDto? = null,
)
