/*
 * Defines the one-off results a certificate register screen emits as UiEffect: an HTML document
 * with a file name, a cancelled or reissued certificate number, or an error message.
 */
package online.renlenex.app.feature.certificates

import online.renlenex.app.core.mvi.UiEffect

sealed interface CertificateRegisterEffect : UiEffect {
    data class OpenDocument(val fileName: String, val html: String) : CertificateRegisterEffect
    data class Cancelled(val certificateNo: String) : CertificateRegisterEffect
    data class Reissued(val certificateNo: String) : CertificateRegisterEffect
    data class Error(val message: String) : CertificateRegisterEffect
}
