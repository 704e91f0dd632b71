/*
 * Lists the one-shot events of the student detail screen, each carrying the data its handler
 * needs.
 */
package online.renlenex.app.feature.students.detail

import online.renlenex.app.core.mvi.UiEffect

sealed interface StudentDetailEffect : UiEffect {
    data class Message(val text: String) : StudentDetailEffect
    data class OpenReceipt(val html: String) : StudentDetailEffect
    /**
     * Only this case names its own file; the collector gives the other HTML documents fixed names.
     */
    data class OpenCertificate(val fileName: String, val html: String) : StudentDetailEffect
    data class OpenAdmissionLetter(val html: String) : StudentDetailEffect
    data class OpenIdCard(val html: String) : StudentDetailEffect
    data class OpenReportCard(val studentId: Long) : StudentDetailEffect
}
