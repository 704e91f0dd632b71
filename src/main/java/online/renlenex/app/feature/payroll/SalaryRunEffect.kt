/*
 * One-shot effects a salary run screen emits: a document to open, a CSV to save, a message, or
 * closing.
 */
package online.renlenex.app.feature.payroll

import online.renlenex.app.core.mvi.UiEffect

sealed interface SalaryRunEffect : UiEffect {
    data class OpenDocument(val fileName: String, val html: String) : SalaryRunEffect
    data class SaveCsv(val fileName: String, val csv: String) : SalaryRunEffect
    data class Message(val text: String) : SalaryRunEffect

    data object Closed : SalaryRunEffect
}
