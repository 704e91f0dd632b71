/*
 * Holds a preview composable that shows the add-staff form filled with sample values.
 */
package online.renlenex.app.feature.staff.add

import androidx.compose.runtime.Composable

internal object ComposableSingletonsAddStaffScreenKt {
    internal val addStaffPreview: @Composable () -> Unit = @Composable {
        // The two positional arguments after the state are empty lambdas, so anything
        // AddStaffContent calls through them has no effect here.
        AddStaffContent(
            state = AddStaffState(
                firstName = "Priya", lastName = "Sharma",
                qualifications = "B.Ed, M.Sc Mathematics",
                subjects = "Math, Science",
            ),
            {},
            {},
        )
    }
}
