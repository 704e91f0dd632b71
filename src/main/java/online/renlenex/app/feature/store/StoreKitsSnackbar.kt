package online.renlenex.app.feature.store

import androidx.compose.material3.SnackbarHostState

/**
 * Snackbar wrapper for the Kits page.
 */
suspend fun showStoreKitsSnackbar(snackbar: SnackbarHostState, message: String) {
    // Call from a coroutine; it returns only once the snackbar is dismissed.
    snackbar.showSnackbar(message)
}
