package online.renlenex.app.feature.staff.detail

import androidx.compose.material3.SnackbarHostState

/**
 * Shows an operator-facing status message on the Staff Detail screen's snackbar
 * host.
 */
internal suspend fun showStaffDetailSnackbar(snackbar: SnackbarHostState, message: String) {
    // Suspends until this snackbar is dismissed or times out.
    snackbar.showSnackbar(message)
}
