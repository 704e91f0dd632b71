/*
 * Form values for a new book, with price and ISBN kept as text, plus saving and error flags.
 */
package online.renlenex.app.feature.library

data class AddBookDraft(
    val title: String = "",
    val author: String = "",
    val subject: String = "",
    val shelf: String = "",
    val isbn: String = "",
    val copies: Int = 1,
    val price: String = "",
    val saving: Boolean = false,
    val error: String? = null,
)
