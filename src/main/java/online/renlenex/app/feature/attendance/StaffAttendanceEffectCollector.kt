/*
 * Turns each collected attendance effect into a snackbar: a saved-count message or the error's own
 * text.
 */
package online.renlenex.app.feature.attendance

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

internal class StaffAttendanceEffectCollector(private val snackbar: SnackbarHostState) : FlowCollector<StaffAttendanceEffect> {
     /**
      * A count of 1 reads "staff member"; any other count, 0 included, adds "s".
      */
     override suspend fun emit(effect: StaffAttendanceEffect) { when (effect) {
        is StaffAttendanceEffect.Saved -> snackbar.showSnackbar("Saved attendance for ${effect.marked} staff member${if (effect.marked == 1) "" else "s"}")
        is StaffAttendanceEffect.Error -> snackbar.showSnackbar(effect.message)
    } }
}
