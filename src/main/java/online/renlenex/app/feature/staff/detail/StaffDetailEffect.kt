package online.renlenex.app.feature.staff.detail

import online.renlenex.app.core.mvi.UiEffect

/** One-shot outcomes the Staff Detail screen hands to the platform layer. */
sealed interface StaffDetailEffect : UiEffect {
    /** Open the appointment letter HTML document. */
    data class OpenAppointmentLetter(val html: String) : StaffDetailEffect
    /** Open the staff ID card HTML document. */
    data class OpenIdCard(val html: String) : StaffDetailEffect
    /** Open one certificate HTML document under the given file name. */
    data class OpenCertificate(val fileName: String, val html: String) : StaffDetailEffect
}
