/*
 * Shows one-shot calendar effects to the user: each emitted Message has its text shown on the
 * given SnackbarHostState, and emit suspends until that snackbar is dismissed or times out.
 */
package online.renlenex.app.feature.calendar

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

internal class SchoolCalendarEffectCollector(private val snackbar: SnackbarHostState) :
    FlowCollector<SchoolCalendarEffect> {
    override suspend fun emit(value: SchoolCalendarEffect) {
        when (value) {
            is SchoolCalendarEffect.Message -> snackbar.showSnackbar(value.text)
        }
    }
}
