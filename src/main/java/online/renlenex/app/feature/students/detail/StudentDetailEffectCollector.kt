/*
 * Acts as the collector for the screen's effect flow, so effects are handled one at a time in
 * emission order.
 */
package online.renlenex.app.feature.students.detail

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.flow.FlowCollector

import online.renlenex.app.core.platform.openHtmlDocument

/**
 * Handles [StudentDetailEffect]s: shows messages in the snackbar, opens generated HTML documents and forwards
 * report card requests to [onReportCard].
 */
class StudentDetailEffectCollector(
    private val snackbar: SnackbarHostState,
    private val onReportCard: (Long) -> Unit,
) : FlowCollector<StudentDetailEffect> {
    /**
     * A message suspends here until its snackbar is dismissed, so later effects from the same flow
     * wait behind it.
     */
    override suspend fun emit(value: StudentDetailEffect) {
        // The when covers every case of the sealed interface, so a new effect type will not
        // compile until it gets a branch here.
        when (value) {
            is StudentDetailEffect.Message -> snackbar.showSnackbar(value.text)
            is StudentDetailEffect.OpenReceipt -> openHtmlDocument("receipt", value.html)
            is StudentDetailEffect.OpenCertificate -> openHtmlDocument(value.fileName, value.html)
            is StudentDetailEffect.OpenAdmissionLetter -> openHtmlDocument("admission-letter", value.html)
            is StudentDetailEffect.OpenIdCard -> openHtmlDocument("id-card", value.html)
            is StudentDetailEffect.OpenReportCard -> onReportCard(value.studentId)
        }
    }
}
