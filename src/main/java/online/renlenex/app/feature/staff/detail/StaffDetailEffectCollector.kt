package online.renlenex.app.feature.staff.detail

import kotlinx.coroutines.flow.FlowCollector
import online.renlenex.app.core.platform.openHtmlDocument

/**
 * Platform glue for the Staff Detail screen's one-shot effects — opens the
 * printable HTML documents the operator asked for.
 */
internal object StaffDetailEffectCollector : FlowCollector<StaffDetailEffect> {
    override suspend fun emit(value: StaffDetailEffect) {
        // Exhaustive over the sealed effect type, so a new effect fails to compile until it gets a
        // branch; only certificates supply their own file name.
        when (value) {
            is StaffDetailEffect.OpenAppointmentLetter -> openHtmlDocument("appointment-letter", value.html)
            is StaffDetailEffect.OpenIdCard -> openHtmlDocument("id-card", value.html)
            is StaffDetailEffect.OpenCertificate -> openHtmlDocument(value.fileName, value.html)
        }
    }
}
