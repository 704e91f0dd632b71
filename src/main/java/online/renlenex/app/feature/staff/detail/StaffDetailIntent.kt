package online.renlenex.app.feature.staff.detail

import online.renlenex.app.core.mvi.UiIntent

/** Operator gestures posted by the Staff Detail screen. */
sealed interface StaffDetailIntent : UiIntent {
    /** Load the staff profile. */
    data object Load : StaffDetailIntent
    /** Print the staff appointment letter. */
    data object PrintAppointmentLetter : StaffDetailIntent
    /** Print the staff ID card. */
    data object PrintIdCard : StaffDetailIntent
    /** Print one certificate. */
    data class PrintCertificate(val certificateId: Long) : StaffDetailIntent
}
