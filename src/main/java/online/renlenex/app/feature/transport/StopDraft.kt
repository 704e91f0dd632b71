/*
 * One editable stop row. differsFrom compares it with the saved stop after trimming, treating
 * blank times as null, so whitespace-only edits do not count as changes.
 */
package online.renlenex.app.feature.transport

import online.renlenex.app.domain.model.Stop

data class StopDraft(
    val key: Long,
    val id: Long?,
    val name: String,
    val pickupTime: String,
    val dropTime: String,
    val bandId: Long?,
    val removed: Boolean = false,
    val riders: Int = 0,
) {
    fun differsFrom(stop: Stop): Boolean =
        name.trim() != stop.name ||
            pickupTime.trim().ifBlank { null } != stop.pickupTime ||
            dropTime.trim().ifBlank { null } != stop.dropTime ||
            bandId != stop.band.id
}
