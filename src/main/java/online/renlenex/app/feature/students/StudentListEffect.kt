/*
 * Declares the student list's effects, such as opening a receipt document from its file name and
 * HTML.
 */
package online.renlenex.app.feature.students

import online.renlenex.app.core.mvi.UiEffect

sealed interface StudentListEffect : UiEffect {
    data class OpenReceiptDoc(val fileName: String, val html: String) : StudentListEffect
}
