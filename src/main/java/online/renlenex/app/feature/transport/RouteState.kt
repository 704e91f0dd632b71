package online.renlenex.app.feature.transport

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.FareBand
import online.renlenex.app.domain.model.RouteDetail
import online.renlenex.app.domain.model.Stop
import online.renlenex.app.domain.model.StopStudent

/**
 * Facts the UI renders. Purely derived ones are getters, so they can't
 * drift from their source.
 */
data class RouteState(
    val loading: Boolean = true,
    val route: RouteDetail? = null,
    val errorMessage: String? = null,
    val canManage: Boolean = false,

    val editing: Boolean = false,
    val drafts: List<StopDraft> = emptyList(),
    val bands: List<FareBand> = emptyList(),
    val saving: Boolean = false,
    val saveError: String? = null,
    /** Row error messages keyed by stop id. */
    val rowErrors: Map<Long, String> = emptyMap(),
    val confirmDiscard: Boolean = false,

    val openStopId: Long? = null,
    val moving: StopStudent? = null,
    val takingOff: StopStudent? = null,
    val takingOffBusy: Boolean = false,
    val adding: AddStudentsState? = null,

    val routeForm: RouteFormDraft? = null,
    val confirmDelete: Boolean = false,
    val deleting: Boolean = false,
    val printing: Boolean = false
) : UiState {

    /** The route stop whose id is [openStopId], or null if there is none. */
    val openStop: Stop? get() = route?.stops?.firstOrNull { it.id == openStopId }

    val keptDrafts: List<StopDraft> get() = drafts.filterNot { it.removed }

    /** Removed saved stops, added stops, and saved stops that were edited or moved. */
    val changeCount: Int
        get() {
            val original = route?.stops.orEmpty()
            val kept = keptDrafts
            // A stop that was added and then removed has no id, so it counts as no change at all.
            val removedSaved = drafts.count { it.removed && it.id != null }
            val added = kept.count { it.id == null }
            var edited = 0
            // Position is compared against the original list. Removing an earlier stop therefore
            // marks every later kept stop as moved. For example, removing A from [A, B, C] gives 1
            // removed plus 2 edited, so the count is 3.
            kept.forEachIndexed { i, d ->
                val o = original.firstOrNull { it.id == d.id } ?: return@forEachIndexed
                if (d.differsFrom(o) || original.indexOf(o) != i) edited++
            }
            return removedSaved + added + edited
        }

    val hasUnsavedChanges: Boolean get() = changeCount > 0
}
