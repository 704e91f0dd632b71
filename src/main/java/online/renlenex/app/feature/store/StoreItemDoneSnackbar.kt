/*
 * Shows one fixed message in the given snackbar host each time it is invoked, suspending until
 * that snackbar is dismissed.
 */
package online.renlenex.app.feature.store

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

internal class StoreItemDoneSnackbar(
    private val snackbar: SnackbarHostState,
    private val message: String,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        snackbar.showSnackbar(message)
    }
}
