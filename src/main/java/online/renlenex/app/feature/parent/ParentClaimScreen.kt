/*
 * Renders the account setup screen for a parent, choosing a phone or a wide layout from the window
 * size and putting the same form in either one. The form shows one of two paths, picked by
 * state.useFallback: a single setup-code field, or admission number, date of birth and phone.
 * Every edit and button press except going back becomes a ParentClaimIntent sent to onIntent. The
 * screen keeps no state of its own; it redraws from whatever ParentClaimState the caller passes
 * next.
 */
package online.renlenex.app.feature.parent

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Badge
import androidx.compose.material.icons.outlined.ConfirmationNumber
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.navigation.WindowSize
import online.renlenex.app.core.navigation.windowSizeFor
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppDateField
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.AuthBackButton
import online.renlenex.app.ui.component.AuthPanel
import online.renlenex.app.ui.component.AuthPhonePage
import online.renlenex.app.ui.component.AuthTitle
import online.renlenex.app.ui.component.AuthTopBar
import online.renlenex.app.ui.component.AuthWidePage
import online.renlenex.app.ui.component.dismissKeyboardOnTap
import online.renlenex.app.ui.preview.FontScalePreviews

/**
 * Shared by both layouts through ClaimTitle, so the compact and wide headers read the same.
 */
private const val TITLE = "Set up your account"

internal val NoInsets = PaddingValues(0.dp)

/**
 * Account setup for a parent the school has already registered.
 *
 * The phone field only appears on the fallback path.
 */
@Composable
fun ParentClaimScreen(
    state: ParentClaimState,
    onIntent: (ParentClaimIntent) -> Unit,
    /** Back to sign-in. */
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The Scaffold's content padding is ignored. Horizontal safe-drawing insets are applied to the
    // Box below, and vertical ones are passed down as barInsets instead of being padded here.
    Scaffold(modifier = modifier) { _ ->
        Box(
            Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                // Tapping outside a field dismisses the keyboard.
                .dismissKeyboardOnTap()
                .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Horizontal)),
        ) {
            // Read once and handed to whichever layout is chosen, which decides where the top and
            // bottom insets go.
            val barInsets = WindowInsets.safeDrawing.only(WindowInsetsSides.Vertical).asPaddingValues()
            BoxWithConstraints(Modifier.fillMaxSize()) {
                // windowSizeFor sees both the width and the height of the space, so a screen's
                // class can depend on more than its width alone.
                val width = windowSizeFor(maxWidth, maxHeight)
                // Adapts above the keyboard.
                Box(Modifier.fillMaxSize().imePadding()) {
                    // Only Compact gets the phone page. Medium and Expanded share WideClaim, and
                    // both branches pass the same four arguments.
                    when (width) {
                        WindowSize.Compact -> CompactClaim(
                            state = state, barInsets = barInsets,
                            onIntent = onIntent, onBack = onBack,
                        )
                        WindowSize.Medium,
                        WindowSize.Expanded -> WideClaim(
                            state = state, barInsets = barInsets,
                            onIntent = onIntent, onBack = onBack,
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun ClaimTitle(state: ParentClaimState, large: Boolean = false) {
    // The subtitle follows the active path, so the instruction always matches the fields shown
    // below it.
    val subtitle = if (state.useFallback)
        "Enter your child's details exactly as the school has them."
    else
        "Enter the code printed on your child's fee bill."
    // The overline and badge icon are fixed. Only the title size changes, and it is large only
    // when WideClaim asks for it.
    AuthTitle(
        title = TITLE,
        subtitle = AnnotatedString(subtitle),
        largeTitle = large,
        overline = "Parent",
        icon = { Icon(Icons.Outlined.Badge, contentDescription = null) },
    )
}

@Composable
fun CompactClaim(
    state: ParentClaimState,
    barInsets: PaddingValues,
    onIntent: (ParentClaimIntent) -> Unit,
    onBack: () -> Unit,
) {
    // On the phone page the way back is a button inside the content, placed above the title.
    AuthPhonePage(
        barInsets = barInsets,
        content = {
            AuthBackButton(onClick = onBack, label = "Back to sign in")
            ClaimTitle(state)
            AuthPanel(topSpacing = 0.dp) { ClaimForm(state, onIntent, onBack) }
        },
    )
}

@Composable
fun WideClaim(
    state: ParentClaimState,
    barInsets: PaddingValues,
    onIntent: (ParentClaimIntent) -> Unit,
    onBack: () -> Unit,
) {
    // The wide page caps the form at 584dp and moves the way back into the top bar. That link
    // calls the same onBack as the back button.
    AuthWidePage(
        barInsets = barInsets,
        formMaxWidth = 584.dp,
        topBar = { AuthTopBar("School staff?", "Sign in", onBack) },
        content = {
            ClaimTitle(state, large = true)
            AuthPanel(panelPadding = 28.dp, topSpacing = 0.dp) { ClaimForm(state, onIntent, onBack) }
        },
    )
}

/**
 * The claim form itself, shared by every size.
 */
@Composable
private fun ClaimForm(
    state: ParentClaimState,
    onIntent: (ParentClaimIntent) -> Unit,
    onBack: () -> Unit,
) {
    // Placed first so any error sits above the fields on either path.
    ClaimErrorBanner(state.error)

    // Only the active path's fields are composed. This form does no validation; whether input is
    // complete comes entirely from state.canSubmit.
    if (state.useFallback) {
        AppTextField(
            value = state.admissionNo,
            onValueChange = { onIntent(ParentClaimIntent.AdmissionNoChanged(it)) },
            label = "Admission number",
            placeholder = "ADM-2-00034",
            leadingIcon = Icons.Outlined.Badge,
        )
        Spacer(Modifier.height(20.dp))
        AppDateField(
            value = state.dateOfBirth,
            onValueChange = { onIntent(ParentClaimIntent.DateOfBirthChanged(it)) },
            label = "Child's date of birth",
        )
        Spacer(Modifier.height(20.dp))
        // The phone text is sent unchanged through PhoneChanged, spaces included. The Phone
        // keyboard type only changes which keys are offered.
        AppTextField(
            value = state.phone,
            onValueChange = { onIntent(ParentClaimIntent.PhoneChanged(it)) },
            label = "Your mobile number",
            placeholder = "98765 43210",
            leadingIcon = Icons.Outlined.Phone,
            keyboardType = KeyboardType.Phone,
            supportingText = "This must be the number the school has on file for you.",
        )
    } else {
        AppTextField(
            value = state.code,
            onValueChange = { onIntent(ParentClaimIntent.CodeChanged(it)) },
            label = "Setup code",
            placeholder = "K7M-4Q2",
            leadingIcon = Icons.Outlined.ConfirmationNumber,
            supportingText = "Printed on your child's latest fee bill.",
        )
    }

    Spacer(Modifier.height(24.dp))

    // Both flags come straight from state. Submit carries no field values, so whoever handles it
    // must read them from the state it already holds.
    AppButton(
        text = "Continue",
        onClick = { onIntent(ParentClaimIntent.Submit) },
        enabled = state.canSubmit,
        loading = state.isSubmitting,
        loadingLabel = "Checking…",
    )

    Spacer(Modifier.height(8.dp))

    AppButton(
        text = if (state.useFallback) "I have a setup code" else "I don't have a bill",
        variant = AppButtonVariant.Secondary,
        onClick = { onIntent(ParentClaimIntent.ToggleFallback) },
    )

    Spacer(Modifier.height(8.dp))
    // This button calls onBack directly instead of going through onIntent, so the state holder
    // never sees it.
    AppButton(
        text = "Back to sign in",
        variant = AppButtonVariant.Text,
        onClick = onBack,
    )

    Spacer(Modifier.height(12.dp))
    // Shown on both paths, below all the buttons.
    Text(
        text = "Still stuck? The school office can give you a setup code.",
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/**
 * Error banner that animates in while a message is present.
 */
@Composable
private fun ClaimErrorBanner(message: String?) {
    // During the exit animation the content is still composed while message is already null.
    // orEmpty() gives the banner empty text as it fades and shrinks.
    AnimatedVisibility(
        visible = message != null,
        enter = fadeIn() + expandVertically(),
        exit = fadeOut() + shrinkVertically(),
    ) {
        Column {
            AppBanner(message = message.orEmpty(), type = AppBannerType.Error)
            // The spacer sits inside the animated column, so the 20dp gap collapses together with
            // the banner. With no error there is no gap above the first field.
            Spacer(Modifier.height(20.dp))
        }
    }
}

// --- Previews --------------------------------------------------------------

@Preview(widthDp = 360, heightDp = 760)
@Composable
private fun ParentClaimCodePreview() = AppTheme(darkTheme = false) {
    // Default state at phone width: the setup-code path with no error.
    PreviewSurface {
        ParentClaimScreen(state = ParentClaimState(), onIntent = {}, onBack = {})
    }
}

@Preview(widthDp = 360, heightDp = 760)
@Composable
private fun ParentClaimFallbackPreview() = AppTheme(darkTheme = true) {
    // Fallback path in the dark theme, with the phone pre-filled to check field layout.
    PreviewSurface {
        ParentClaimScreen(
            state = ParentClaimState(useFallback = true, phone = "98765 43210"),
            onIntent = {}, onBack = {},
        )
    }
}

@Preview(widthDp = 720, heightDp = 900)
@Composable
private fun ParentClaimMediumPreview() = AppTheme(darkTheme = false) {
    // Error banner at a 720dp width, to check the banner inside the wider layout.
    PreviewSurface {
        ParentClaimScreen(
            state = ParentClaimState(error = "That setup code is no longer valid."),
            onIntent = {}, onBack = {},
        )
    }
}

@Preview(widthDp = 1280, heightDp = 800)
@Composable
private fun ParentClaimExpandedPreview() = AppTheme(darkTheme = false) {
    // Submitting state at a 1280dp width, showing the Continue button's loading label.
    PreviewSurface {
        ParentClaimScreen(
            state = ParentClaimState(isSubmitting = true),
            onIntent = {}, onBack = {},
        )
    }
}

@FontScalePreviews
@Composable
private fun ParentClaimFontScalePreview() = AppTheme(darkTheme = false) {
    // The fallback path has the most fields and text, so it is the one checked under larger font
    // scales.
    PreviewSurface {
        ParentClaimScreen(
            state = ParentClaimState(useFallback = true),
            onIntent = {}, onBack = {},
        )
    }
}

/** Full-size themed background for previews. */
@Composable
internal fun PreviewSurface(content: @Composable () -> Unit) {
    // Fills the preview and paints the theme background, so the light and dark previews show their
    // real backdrop.
    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) { content() }
}
