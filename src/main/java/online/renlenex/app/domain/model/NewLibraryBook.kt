/*
 * Holds a library book's fields; only the title and the copy count are required.
 */
package online.renlenex.app.domain.model

data class NewLibraryBook(
    val title: String,
    val author: String?,
    val subject: String?,
    val shelf: String?,
    val isbn: String?,
    val copies: Int,
    val price: String?,
)
