/*
 * Renders the register form's compact, medium and expanded layouts in the IDE preview pane. Each
 * preview wraps one layout in PreviewSurface and feeds it the fixed sample state SchoolTyped or
 * LoginTyped, or a modified copy of one, along with NoInsets. The event and back callbacks are
 * no-ops, so the previews show static layouts only.
 */
package online.renlenex.app.feature.auth.register

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview

/**
 * Previews of the register form at each window size.
 */
@Preview(name = "Register · compact · type school", device = Devices.PHONE)
@Composable
private fun CompactSchoolTypePreview() = PreviewSurface {
    // NoInsets is passed by position after the named state argument, which Kotlin accepts only
    // because it sits in its declared slot.
    CompactRegister(
        state = SchoolTyped,
        NoInsets,
        onEvent = {},
        onBack = {},
    )
}

@Preview(name = "Register · compact · type login", device = Devices.PHONE)
@Composable
private fun CompactLoginTypePreview() = PreviewSurface {
    CompactRegister(
        state = LoginTyped,
        NoInsets,
        onEvent = {},
        onBack = {},
    )
}

@Preview(name = "Register · compact · errors", device = Devices.PHONE)
@Composable
private fun CompactErrorsPreview() = PreviewSurface {
    // Copies LoginTyped and overrides three fields, so the field error and the form-level error
    // render together; the state is set directly rather than produced by validation.
    CompactRegister(
        state = LoginTyped.copy(
            confirmPassword = "schoolpas",
            confirmPasswordError = "Passwords do not match",
            generalError = "An account with this email already exists",
        ),
        NoInsets,
        onEvent = {},
        onBack = {},
    )
}

/**
 * Calls MediumRegister directly on a tablet device, so this shows the medium layout at tablet
 * dimensions whatever layout the screen itself would choose there.
 */
@Preview(name = "Register · medium · type school (the tablet case)", device = Devices.PIXEL_TABLET)
@Composable
private fun MediumSchoolTypePreview() = PreviewSurface {
    MediumRegister(
        state = SchoolTyped,
        NoInsets,
        onEvent = {},
        onBack = {},
    )
}

@Preview(name = "Register · expanded · type login", device = Devices.TABLET)
@Composable
private fun ExpandedLoginTypePreview() = PreviewSurface {
    ExpandedRegister(
        state = LoginTyped,
        NoInsets,
        onEvent = {},
        onBack = {},
    )
}

@Preview(name = "Register · expanded · type school", device = Devices.TABLET)
@Composable
private fun ExpandedSchoolTypePreview() = PreviewSurface {
    // Uses the same device and layout as the login preview above, so only the sample state differs
    // between the two.
    ExpandedRegister(
        state = SchoolTyped,
        NoInsets,
        onEvent = {},
        onBack = {},
    )
}
