/*
 * Models a title and derives, from its copies' statuses, which copies are held and how many are
 * available.
 */
package online.renlenex.app.domain.model

/** A title with its copies. */
data class LibraryBook(
    val id: Long,
    val title: String,
    val author: String?,
    val publisher: String?,
    val isbn: String?,
    val subject: String?,
    val shelf: String?,
    val notes: String?,
    val copies: List<LibraryCopy>,
) {
    /**
     * Keeps the original copy order and drops only written-off copies.
     */
    val held: List<LibraryCopy> get() = copies.filterNot { it.status.writtenOff }
    /**
     * Counts only AVAILABLE copies, so an empty copy list gives zero.
     */
    val available: Int get() = copies.count { it.status == CopyStatus.AVAILABLE }
}
