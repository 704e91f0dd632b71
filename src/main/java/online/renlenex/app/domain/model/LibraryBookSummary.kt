package online.renlenex.app.domain.model

/** A title with copy counts. */
data class LibraryBookSummary(
    val id: Long,
    val title: String,
    val author: String?,
    val subject: String?,
    val shelf: String?,
    val isbn: String?,
    val copies: Int,
    val available: Int,
)
