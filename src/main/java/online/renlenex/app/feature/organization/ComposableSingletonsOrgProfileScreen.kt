/*
 * Holds two preview composables that render OrgProfileContent with fixed OrgProfileState values
 * and no-op intent and back callbacks, so the screen shows without a view model.
 */
package online.renlenex.app.feature.organization

import androidx.compose.runtime.Composable

internal object ComposableSingletonsOrgProfileScreen {
    val filledProfilePreview: @Composable () -> Unit = @Composable {
        OrgProfileContent(
            state    = OrgProfileState(name = "Springfield High", tagline = "Learning for life", phone = "+91 98765 43210", website = "https://springfield.edu", address = "12 MG Road, Jalandhar", country = "India"),
            onIntent = {},
            onBack   = {},
        )
    }

    /**
     * Sets only error fields, pairing a top-level message with per-field errors for name and
     * phone.
     */
    val errorsPreview: @Composable () -> Unit = @Composable {
        OrgProfileContent(
            state    = OrgProfileState(errorMessage = "Please fix the errors below", nameError = "Institute name is required", phoneError = "Phone number is required"),
            onIntent = {},
            onBack   = {},
        )
    }
}
