/*
 * Holds one vehicle form's values, keeping seats as raw text, together with its save and delete
 * progress and any form-level or per-field error messages.
 */
package online.renlenex.app.feature.transport

import online.renlenex.app.domain.model.VehicleKind

/** A vehicle add/edit form. */
data class VehicleDraft(
    val id: Long? = null,
    val registrationNo: String = "",
    val kind: VehicleKind = VehicleKind.BUS,
    val seats: String = "", // raw text
    val driverName: String = "",
    val driverPhone: String = "",
    val attendantName: String = "",
    val attendantPhone: String = "",
    val saving: Boolean = false,
    val deleting: Boolean = false,
    val error: String? = null, // form-level
    val fieldErrors: Map<String, String> = emptyMap(), // per-field messages
) {
    /**
     * True while either a save or a delete is in progress.
     */
    val busy get() = saving || deleting
}
