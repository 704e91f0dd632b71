/*
 * Holds preview content for the edit form. EditStaffContent gets a fixed, non-loading
 * EditStaffState with sample fields and empty onIntent and onBack lambdas, so the loaded form
 * renders without a view model or navigation.
 */
package online.renlenex.app.feature.staff.edit

import androidx.compose.runtime.Composable

public object ComposableSingletonsEditStaffScreenKt {
  /**
   * Preview content: the edit form filled with sample staff data and no-op callbacks.
   */
  internal val editStaffPreview: @Composable () -> Unit = {
    EditStaffContent(
        state = EditStaffState(
            isLoading = false,
            employeeNo = "EMP-1-00001",
            firstName = "Priya",
            lastName = "Sharma",
            phone = "+91 98765 43210",
            designation = "Teacher",
            joiningDate = "2024-06-01",
            status = "ACTIVE",
            qualifications = "B.Ed, M.Sc Mathematics",
            subjects = "Math, Science",
        ),
        onIntent = {},
        onBack = {},
    )
  }
}
