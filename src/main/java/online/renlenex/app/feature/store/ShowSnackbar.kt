/*
 * Shows a store message in a snackbar, suspending until it is dismissed.
 */
package online.renlenex.app.feature.store

import androidx.compose.material3.SnackbarHostState

private suspend fun showStoreMessage(snackbar: SnackbarHostState, message: String) {
    snackbar.showSnackbar(message)
}
