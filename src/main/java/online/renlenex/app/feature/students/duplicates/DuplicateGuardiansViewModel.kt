/*
 * Drives a screen of suspected duplicate guardian pairs, which the user can filter by query, mark
 * as swapped, merge or mark as not duplicates. Each intent goes through onIntent. Simple intents
 * only update state, while loading, merging and dismissing call the parent repository inside
 * viewModelScope. A successful merge or dismissal ends with a quiet reload, so the list shows what
 * the server now returns. A merge runs only after MergeRequested has stored the pair in
 * confirming. A successful merge also notifies the shared DataChanges and sends a StudentsChanged
 * effect.
 */
package online.renlenex.app.feature.students.duplicates

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.DuplicateGuardianPair
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ParentRepository

class DuplicateGuardiansViewModel(
    private val repository: ParentRepository,
    private val authRepository: AuthRepository,
    private val campusRepository: CampusRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<DuplicateGuardiansState, DuplicateGuardiansIntent, DuplicateGuardiansEffect>(
    DuplicateGuardiansState(),
) {
    /**
     * The first load starts as soon as the view model is built and shows the loading indicator.
     */
    init { onIntent(DuplicateGuardiansIntent.Load) }

    // Only a super-admin passes the active campus; everyone else sends no campus.
    private fun campusId(): Long? =
        authRepository.currentUser()
            ?.takeIf { it.isSuperAdmin }
            ?.let { campusRepository.activeCampusId() }

    override fun onIntent(intent: DuplicateGuardiansIntent) {
        when (intent) {
            is DuplicateGuardiansIntent.Load -> load()
            is DuplicateGuardiansIntent.Refresh -> load(quiet = true)
            is DuplicateGuardiansIntent.QueryChanged -> setState { copy(query = intent.text) }
            is DuplicateGuardiansIntent.SwapSides -> setState {
                val key = intent.pair.key
                // A key that is already present is removed and a missing key is added, so two
                // SwapSides on the same pair cancel out.
                copy(swapped = if (key in swapped) swapped - key else swapped + key)
            }
            is DuplicateGuardiansIntent.MergeRequested -> setState { copy(confirming = intent.pair, resultMessage = null) }
            is DuplicateGuardiansIntent.MergeDismissed -> setState { copy(confirming = null) }
            is DuplicateGuardiansIntent.MergeConfirmed -> merge()
            is DuplicateGuardiansIntent.NotDuplicate -> dismiss(intent.pair)
            is DuplicateGuardiansIntent.ResultDismissed -> setState { copy(resultMessage = null) }
        }
    }

    private fun load(quiet: Boolean = false) {
        // A quiet reload keeps isLoading false, so the current list stays on screen without a
        // spinner; any old error is cleared in both cases.
        setState { copy(isLoading = !quiet, errorMessage = null) }
        viewModelScope.launch {
            when (val r = repository.duplicateGuardians(campusId())) {
                is AppResult.Success -> setState {
                    copy(
                        isLoading = false,
                        pairs = r.data,
                        swapped = swapped.intersect(r.data.map { it.key }.toSet()),
                    )
                }
                is AppResult.Failure -> setState { copy(isLoading = false, errorMessage = r.error.message) }
            }
        }
    }

    private fun merge() {
        // Does nothing when no pair is waiting for confirmation, for example after MergeDismissed
        // has cleared it.
        val pair = currentState.confirming ?: return
        // Closes the confirmation before the request starts and records the winner's id as in
        // progress. Both outcomes reset it to null.
        setState { copy(confirming = null, mergingWinnerId = pair.winner.guardianId) }
        viewModelScope.launch {
            when (val r = repository.mergeGuardians(
                pair.winner.guardianId,
                pair.loser.guardianId,
                pair.evidence,
                campusId(),
            )) {
                is AppResult.Success -> {
                    val moved = r.data.studentsMoved
                    setState {
                        copy(
                            mergingWinnerId = null,
                            resultMessage = buildString {
                                append("Merged into ${pair.winner.name}")
                                // With 3 students moved and the sign-in revoked, the message reads
                                // "Merged into X · 3 students moved · the other sign-in was
                                // revoked". When no students moved, that part is left out.
                                if (moved > 0) append(" · ${plural(moved, "student")} moved")
                                if (r.data.loginRevoked) append(" · the other sign-in was revoked")
                            },
                        )
                    }
                    // Students may have moved to another guardian; flag the student list as stale.
                    dataChanges.notifyStudentsChanged()
                    sendEffect(DuplicateGuardiansEffect.StudentsChanged)
                    load(quiet = true)
                }
                is AppResult.Failure -> setState {
                    copy(mergingWinnerId = null, errorMessage = r.error.message)
                }
            }
        }
    }

    private fun dismiss(pair: DuplicateGuardianPair) {
        viewModelScope.launch {
            // On failure only errorMessage is set and the list stays as it is. On success a quiet
            // reload fetches the pairs again from the server.
            when (val r = repository.notDuplicate(pair.winner.guardianId, pair.loser.guardianId)) {
                is AppResult.Success -> load(quiet = true)
                is AppResult.Failure -> setState { copy(errorMessage = r.error.message) }
            }
        }
    }

    /**
     * Adds a plain "s" for any count other than 1, so 1 gives "1 student" and 2 gives "2
     * students".
     */
    private fun plural(n: Int, unit: String): String = if (n == 1) "1 $unit" else "$n ${unit}s"
}
