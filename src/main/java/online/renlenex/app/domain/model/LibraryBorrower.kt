package online.renlenex.app.domain.model

/** A person who can borrow library copies. */
data class LibraryBorrower(
    val type: BorrowerType,
    val id: Long,
    val name: String,
    val detail: String?,
)
