/*
 * Defines fixed preview states for the staff profile screen. Each lambda builds one
 * StaffProfileState from sampleProfile and, in most cases, sampleAttendance, then renders it
 * through StaffProfileContent. The variants differ only in the profile or attendance fields they
 * override or leave out.
 */
package online.renlenex.app.feature.staff.profile

import androidx.compose.runtime.Composable
import kotlinx.datetime.LocalDate

/**
 * Static previews of the staff profile screen. `month` is pinned to a fixed value inside
 * each preview so the rendered month does not depend on the current date.
 */
internal object ComposableSingletonsStaffProfileScreen {
    /**
     * Replaces the designation and empties the subjects and classes, so the screen renders with no
     * teaching lists.
     */
    val nonTeachingPreview: @Composable () -> Unit =
        @Composable {
            val previewState =
                StaffProfileState(
                    profile = sampleProfile().copy(designation = "Librarian", subjects = emptyList(), classes = emptyList()),
                    month = LocalDate(2026, 8, 1),
                    attendance = sampleAttendance(),
                    isLoading = false,
                )

            // The empty onEvent handler drops every event, so controls such as month stepping do
            // nothing in a preview.
            StaffProfileContent(state = previewState, onEvent = {})
        }

    val baselinePreview: @Composable () -> Unit =
        @Composable {
            val previewState =
                StaffProfileState(
                    profile = sampleProfile(),
                    month = LocalDate(2026, 8, 1),
                    attendance = sampleAttendance(),
                    isLoading = false,
                )

            StaffProfileContent(state = previewState, onEvent = {})
        }

    /**
     * The long name and designation test how text wraps or is cut off. Attendance has zero for
     * every count, zero working days and no days, which covers the empty month.
     */
    val overflowEmptyPreview: @Composable () -> Unit =
        @Composable {
            val previewState =
                StaffProfileState(
                    profile = sampleProfile().copy(designation = "Senior Mathematics Teacher", firstName = "Preview Firstname Long", lastName = "Previewsurname"),
                    month = LocalDate(2026, 8, 1),
                    attendance = sampleAttendance().copy(present = 0, absent = 0, late = 0, off = 0, halfDay = 0, workingDays = 0, days = emptyList()),
                    isLoading = false,
                )

            StaffProfileContent(state = previewState, onEvent = {})
        }

    /**
     * Passes no attendance, so the state keeps its default attendance value and shows the error
     * message instead.
     */
    val attendanceErrorPreview: @Composable () -> Unit =
        @Composable {
            val previewState =
                StaffProfileState(
                    profile = sampleProfile(),
                    month = LocalDate(2026, 8, 1),
                    isLoading = false,
                    attendanceError = "Couldn't load your attendance. Pull to refresh.",
                )

            StaffProfileContent(state = previewState, onEvent = {})
        }

    /**
     * Builds the same state as baselinePreview.
     */
    val secondBaselinePreview: @Composable () -> Unit =
        @Composable {
            val previewState =
                StaffProfileState(
                    profile = sampleProfile(),
                    month = LocalDate(2026, 8, 1),
                    attendance = sampleAttendance(),
                    isLoading = false,
                )

            StaffProfileContent(state = previewState, onEvent = {})
        }
}
