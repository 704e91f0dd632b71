/*
 * Shows each Users effect's message in the given snackbar host.
 */
package online.renlenex.app.feature.users

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

internal class UsersScreenEffectCollector(private val snackbar: SnackbarHostState) : FlowCollector<UsersEffect> {
    /**
     * Suspends until the snackbar closes, delaying the next effect.
     */
    override suspend fun emit(value: UsersEffect) {
        when (value) {
            is UsersEffect.ShowMessage -> snackbar.showSnackbar(value.text)
        }
    }
}
