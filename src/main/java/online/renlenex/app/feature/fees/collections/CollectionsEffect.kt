/*
 * Effects the collections screen emits: open an HTML document, save a text file, or report an
 * error.
 */
package online.renlenex.app.feature.fees.collections

import online.renlenex.app.core.mvi.UiEffect

sealed interface CollectionsEffect : UiEffect {
    /** Open an HTML document. */
    data class OpenDocument(val fileName: String, val html: String) : CollectionsEffect

    /** Save a text file. */
    data class SaveFile(val fileName: String, val content: String) : CollectionsEffect

    /**
     * Its message is shown as a snackbar.
     */
    data class Error(val message: String) : CollectionsEffect
}
