/*
 * The default state is loading, with no setup status yet and the dashboard hidden.
 */
package online.renlenex.app.feature.onboarding

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.SetupStatus

data class FirstRunState(
    val loading: Boolean = true,
    val status: SetupStatus? = null,
    val showDashboard: Boolean = false,
) : UiState
