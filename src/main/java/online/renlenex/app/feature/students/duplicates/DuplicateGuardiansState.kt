package online.renlenex.app.feature.students.duplicates

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.DuplicateGuardianPair

/**
 * The screen state. [pairs] holds every loaded pair; the **visible** list is derived
 * from it with the search query and the user's per-pair direction swaps.
 */
data class DuplicateGuardiansState(
    val isLoading: Boolean = true,
    val pairs: List<DuplicateGuardianPair> = emptyList(),
    val errorMessage: String? = null,
    /** Pair keys whose keep/remove direction the user has flipped. */
    val swapped: Set<Pair<Long, Long>> = emptySet(),
    val query: String = "",
    /** The pair awaiting a merge confirmation, or null. */
    val confirming: DuplicateGuardianPair? = null,
    /** The guardian id a merge is in flight for, or null. */
    val mergingWinnerId: Long? = null,
    /** Feedback for the last merge attempt, or null. */
    val resultMessage: String? = null,
) : UiState {

    /** Pairs after applying [query], with swapped pairs presented flipped. */
    val visiblePairs: List<DuplicateGuardianPair>
        get() = pairs.mapNotNull { pair ->
            if (!pair.matches(query)) {
                // The query is checked against the loaded pair before any flip, so whether a pair
                // matches never depends on its direction.
                null
            } else {
                // Swaps are looked up by the loaded pair's key and applied on every read, so pairs
                // itself always keeps its loaded direction.
                if (pair.key in swapped) pair.swapped() else pair
            }
        }

    /** Loading is done and there are no possible duplicates at all. */
    val isEmpty: Boolean
        get() = !isLoading && pairs.isEmpty()

    /** There are pairs, but the filter leaves none. */
    val hasNoMatches: Boolean
        get() = !isLoading && pairs.isNotEmpty() && visiblePairs.isEmpty()

    /**
     * A whitespace-only query counts as unfiltered here.
     */
    val isFiltered: Boolean
        get() = query.isNotBlank()
}
