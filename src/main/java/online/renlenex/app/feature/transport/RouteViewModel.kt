package online.renlenex.app.feature.transport

import online.renlenex.app.domain.model.Stop

/**
 * A saved stop's id doubles as its draft key.
 */
private fun Stop.toDraft() = StopDraft(
    key = id,
    id = id,
    name = name,
    pickupTime = pickupTime.orEmpty(),
    dropTime = dropTime.orEmpty(),
    bandId = band.id,
    removed = false,
    riders = students.size,
)

/** Picker candidates for a target stop — everyone not already riding it. */
fun AddStudentsState.pickableIds(): List<Long> = students.map { it.id }.filter { riders?.of(it)?.stopId != stopId }

/** How many selected students are moving (vs joining a stop for the first time). */
fun AddStudentsState.movingCount(): Int = selected.count { sid -> riders?.of(sid)?.stopId?.let { it != stopId } == true }
