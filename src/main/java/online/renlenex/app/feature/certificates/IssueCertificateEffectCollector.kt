/*
 * Maps each certificate-issuing effect to a visible action: three kinds show a snackbar message,
 * and a document effect hands its file name and HTML to the platform opener.
 */
package online.renlenex.app.feature.certificates

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.flow.FlowCollector

import online.renlenex.app.core.platform.openHtmlDocument

class IssueCertificateEffectCollector(
    private val snackbar: SnackbarHostState,
) : FlowCollector<IssueCertificateEffect> {
    /**
     * showSnackbar suspends until the message is dismissed, so later effects wait their turn.
     */
    override suspend fun emit(effect: IssueCertificateEffect) {
        when (effect) {
            is IssueCertificateEffect.Issued -> snackbar.showSnackbar("Issued ${effect.certificateNo}")
            is IssueCertificateEffect.MarkedLeft ->
                snackbar.showSnackbar("${effect.studentName} marked as left")
            is IssueCertificateEffect.OpenDocument -> openHtmlDocument(effect.fileName, effect.html)
            is IssueCertificateEffect.Error -> snackbar.showSnackbar(effect.message)
        }
    }
}
