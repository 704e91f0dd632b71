package online.renlenex.app.feature.onboarding

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.storage.FirstRunStorage
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.SetupRepository

/**
 * Aggregates the setup status to gate the initial dashboard. Monotonic: once
 * [FirstRunStorage.isFinished] the dashboard is always shown; otherwise it shows
 * *unless* the status call confirms `complete == false` (fail-open → never trap a user offline).
 */
class FirstRunViewModel(
    private val setupRepository: SetupRepository,
    private val authRepository: AuthRepository,
    private val campusRepository: CampusRepository,
    private val storage: FirstRunStorage,
    dataChanges: DataChanges,
) : MviViewModel<FirstRunState, FirstRunIntent, FirstRunEffect>(FirstRunState()) {

    init {
        // Runs before the change collector starts, so the first status request is sent on
        // construction.
        onIntent(FirstRunIntent.Load)
        // Re-aggregate progress whenever staff, classes or students change elsewhere.
        viewModelScope.launch {
            merge(dataChanges.staffChanged, dataChanges.classesChanged, dataChanges.studentsChanged).collect {
                // Changes are ignored once the dashboard shows, so an ungated screen is never
                // re-gated by edits elsewhere.
                if (!currentState.showDashboard) load()
            }
        }
    }

    override fun onIntent(intent: FirstRunIntent) {
        when (intent) {
            FirstRunIntent.Load -> load()
            FirstRunIntent.Dismiss -> {
                // With no signed-in user nothing is persisted, but the dashboard still opens for
                // this session.
                scope()?.let { (org, campus) -> storage.markFinished(org, campus) }
                setState { it.copy(showDashboard = true) }
            }
        }
    }

    /**
     * Organization id plus the managed campus (which may be null); null when no user is signed in.
     */
    private fun scope(): Pair<Long, Long?>? {
        val user = authRepository.currentUser() ?: return null
        val managedCampus = if (user.isSuperAdmin) campusRepository.activeCampusId() else user.campusId
        return user.organizationId to managedCampus
    }

    fun load() {
        val scope = scope()
        // No user, or an already finished scope: show the dashboard without any status request.
        if (scope == null || storage.isFinished(scope.first, scope.second)) {
            setState { it.copy(loading = false, showDashboard = true) }
            return
        }
        // The spinner shows only on the first load; later reloads keep the previous status
        // visible.
        setState { it.copy(loading = it.status == null) }
        viewModelScope.launch {
            val user = authRepository.currentUser()
            // Only super admins send a campus id; everyone else sends null.
            val campusId = if (user?.isSuperAdmin == true) scope.second else null
            when (val result = setupRepository.status(campusId)) {
                is AppResult.Success -> {
                    // Monotonic: a complete status marks this scope
                    // permanently finished so later offline/failed loads can't re-gate.
                    if (result.data.complete) storage.markFinished(scope.first, scope.second)
                    setState { it.copy(loading = false, status = result.data, showDashboard = result.data.complete || storage.isFinished(scope.first, scope.second)) }
                }
                // Fail-open: offline or an error never traps the user.
                is AppResult.Failure -> setState { it.copy(loading = false, showDashboard = it.status == null || it.showDashboard) }
            }
        }
    }

}
