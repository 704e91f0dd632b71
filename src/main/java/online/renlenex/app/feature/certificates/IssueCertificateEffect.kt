/*
 * A sealed set of one-off UiEffect events for certificate issuing, so a when over them needs no
 * else branch.
 */
package online.renlenex.app.feature.certificates

import online.renlenex.app.core.mvi.UiEffect

public sealed interface IssueCertificateEffect : UiEffect {
    /**
     * Carries HTML content together with the file name to open it under.
     */
    public data class OpenDocument(val fileName: String, val html: String) : IssueCertificateEffect

    public data class Issued(val certificateNo: String) : IssueCertificateEffect

    public data class MarkedLeft(val studentName: String) : IssueCertificateEffect

    public data class Error(val message: String) : IssueCertificateEffect
}
