/*
 * Sends the kept stop drafts, in list order, to the repository as the route's stops. Success
 * stores the returned route, leaves editing and announces the change. On failure, validation
 * messages are mapped back to rows by index, and a summary appears when none match.
 */
package online.renlenex.app.feature.transport

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.DomainError
import online.renlenex.app.domain.model.StopInput

internal suspend fun RouteViewModel.saveStops(kept: List<StopDraft>) {
    // save() has already rejected drafts without a band, which the !! relies on. Blank times are
    // sent as null.
    val input = kept.map { d ->
        StopInput(
            id = d.id,
            name = d.name.trim(),
            pickupTime = d.pickupTime.trim().ifBlank { null },
            dropTime = d.dropTime.trim().ifBlank { null },
            fareBandId = d.bandId!!,
        )
    }
    when (val r = transportRepository.saveStops(routeId, input)) {
        is AppResult.Success -> {
            setState {
                copy(
                    saving = false,
                    route = r.data,
                )
            }
            stopEditing()
            dataChanges.notifyTransportChanged()
            sendEffect(RouteEffect.Message("Route saved"))
        }
        is AppResult.Failure -> {
            // Map `stops[n]` server messages onto the matching stop rows by positional index.
            val fields = (r.error as? DomainError.Validation)?.fieldErrors.orEmpty()

            // Example: field "stops[2].name" gives row 2 and so kept[2].key. Fields without an
            // index, or with an index past the list, are dropped.
            val rowErrors = fields.mapNotNull { (field, message) ->
                val row = Regex("stops\\[(\\d+)]").find(field)?.groupValues?.get(1)?.toIntOrNull()
                kept.getOrNull(row ?: return@mapNotNull null)?.key?.to(message)
            }.toMap()
            setState {
                copy(
                    saving = false,
                    rowErrors = rowErrors,
                    // The summary line is shown only when no row-level error matched.
                    saveError = if (rowErrors.isEmpty())
                        "Nothing was saved. ${r.error.message ?: "Please try again."}" else null,
                )
            }
        }
    }
}
