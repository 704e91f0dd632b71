package online.renlenex.app.domain.model

/**
 * Result of looking up a copy: the copy plus its parent [book].
 */
data class LibraryCopyLookup(
    val copy: LibraryCopy,
    val book: LibraryBookSummary,
)
