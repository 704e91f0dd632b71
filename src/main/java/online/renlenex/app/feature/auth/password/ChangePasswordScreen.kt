/*
 * Shows a password change form whose state and one-shot effects come from a view model; every user
 * action goes back to that view model as an intent. ChangePasswordScreen gets the view model from
 * Koin by default, turns its Done and LoggedOut effects into the navigation callbacks, and passes
 * the state on. ChangePasswordContent only reads state and calls onIntent, so previews can drive
 * it with a plain state value. The isForced flag switches titles, labels, the back arrow, a notice
 * and a log-out option, while isSubmitting locks the inputs and puts the submit button into its
 * loading look.
 */
package online.renlenex.app.feature.auth.password

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppFormSection
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.AppTopBarV2
import online.renlenex.app.ui.component.dismissKeyboardOnTap
import online.renlenex.app.ui.preview.FontScalePreviews
import org.koin.compose.viewmodel.koinViewModel

/** Password change screen; when forced, a temporary password must be replaced before continuing. */
@Composable
fun ChangePasswordScreen(
    onDone: () -> Unit,
    onLoggedOut: () -> Unit,
    onBack: (() -> Unit)? = null,
    viewModel: ChangePasswordViewModel = koinViewModel(),
) {
    // Each new state value from the view model triggers a recomposition, which redraws the form
    // with the latest field values and errors.
    val state by viewModel.state.collectAsState()

    // Keyed on Unit, so collection starts once when the screen enters composition, is not
    // restarted on recomposition, and is cancelled when the screen leaves.
    LaunchedEffect(Unit) {
        viewModel.effects.collect { effect ->
            when (effect) {
                // Effects are one-shot events kept apart from state, so navigation fires once per
                // event instead of again on every recomposition.
                ChangePasswordEffect.Done -> onDone()
                ChangePasswordEffect.LoggedOut -> onLoggedOut()
            }
        }
    }

    // Passing the method reference keeps the content composable free of the view model type.
    ChangePasswordContent(
        state = state,
        onIntent = viewModel::onIntent,
        onBack = onBack,
    )
}

/**
 * Stateless form body; a null onBack, or a forced state, leaves the top bar without a back arrow.
 */
@Composable
fun ChangePasswordContent(
    state: ChangePasswordState,
    onIntent: (ChangePasswordIntent) -> Unit,
    onBack: (() -> Unit)?,
) {
    // Bottom insets are left out of the scaffold padding and applied inside the scrolling column
    // instead (see the windowInsetsPadding below), so that space is added after the last item
    // rather than as a fixed gap under the scroll area.
    Scaffold(
        topBar = {
            // Forced: nowhere to go back to, so no nav arrow.
            AppTopBarV2(
                title = if (state.isForced) "Set your password" else "Change password",
                onBack = if (!state.isForced) onBack else null,
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = ScaffoldDefaults.contentWindowInsets
            .only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal),
    ) { padding ->
        Box(
            Modifier.fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(padding)
                .dismissKeyboardOnTap(),
            contentAlignment = Alignment.TopCenter,
        ) {
            // widthIn before fillMaxWidth makes the column as wide as the screen up to 460dp; on
            // wider screens the Box's TopCenter alignment centres it. verticalScroll comes before
            // the paddings, so that padding scrolls with the content.
            Column(
                Modifier
                    .widthIn(max = 460.dp)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom))
                    .padding(horizontal = 16.dp)
                    .padding(top = 8.dp, bottom = 32.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                if (state.isForced) {
                    ForcedNotice()
                }

                // A form-wide error shows as a banner only while errorMessage is non-null; field
                // errors show under their own fields.
                state.errorMessage?.let { message ->
                    AppBanner(message, AppBannerType.Error)
                }

                // The subtitle appears only in voluntary mode with a known email. For example,
                // with isForced true the takeIf yields null, so there is no subtitle, and the
                // email is shown near the log-out button instead.
                AppFormSection(
                    title = if (state.isForced) "Choose a password" else "Your password",
                    subtitle = state.email
                        ?.takeIf { !state.isForced }
                        ?.let { "Signed in as $it. You stay signed in on this device." },
                ) {
                    // For each field, the red error style is on exactly when its error message is
                    // non-null. Every field is disabled while a submit is in progress, so the
                    // values cannot change while they are being saved.
                    AppTextField(
                        state.currentPassword,
                        { onIntent(ChangePasswordIntent.CurrentChanged(it)) },
                        label = if (state.isForced) "Temporary password" else "Current password",
                        password = true,
                        error = state.currentPasswordError != null,
                        message = state.currentPasswordError,
                        enabled = !state.isSubmitting,
                    )
                    // The helper text is only shown here; this screen does not check the length
                    // itself.
                    AppTextField(
                        state.newPassword,
                        { onIntent(ChangePasswordIntent.NewChanged(it)) },
                        label = "New password",
                        password = true,
                        helper = "At least 8 characters",
                        error = state.newPasswordError != null,
                        message = state.newPasswordError,
                        enabled = !state.isSubmitting,
                    )
                    AppTextField(
                        state.confirmPassword,
                        { onIntent(ChangePasswordIntent.ConfirmChanged(it)) },
                        label = "Confirm new password",
                        password = true,
                        error = state.confirmPasswordError != null,
                        message = state.confirmPasswordError,
                        enabled = !state.isSubmitting,
                    )
                }

                Spacer(Modifier.height(2.dp))

                // Submit carries no values; the view model is expected to read the fields from the
                // state it built from the earlier Changed intents.
                AppButton(
                    text = if (state.isForced) "Set password and continue" else "Change password",
                    onClick = { onIntent(ChangePasswordIntent.Submit) },
                    loading = state.isSubmitting,
                    loadingText = "Saving\u2026",
                )

                // While forced, logging out is the only other way out.
                if (state.isForced) {
                    // Shown only when forced, because the top bar then has no back arrow and
                    // logging out is the only way to leave.
                    Column(
                        Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        state.email?.let { email ->
                            Text(
                                "Signed in as $email",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                textAlign = TextAlign.Center,
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                        // Disabled while submitting, so a log-out cannot start while a password
                        // change is still in progress.
                        TextButton(
                            enabled = !state.isSubmitting,
                            onClick = { onIntent(ChangePasswordIntent.LogOut) },
                            content = { Text("Log out") },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Card at the top of the form that explains, in forced mode, why the user cannot skip this screen.
 */
@Composable
private fun ForcedNotice() {
    val colors = MaterialTheme.colorScheme
    // clip comes before background so the fill gets the rounded corners, and padding comes after
    // it so the coloured area includes the 16dp inset.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(colors.primaryContainer)
            .padding(16.dp),
    ) {
        Text(
            "Choose your own password",
            style = MaterialTheme.typography.titleSmall,
            color = colors.onPrimaryContainer,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(4.dp))
        Text(
            "Your school gave you a temporary one. Replace it to continue \u2014 nobody " +
                "else will know the new one.",
            style = MaterialTheme.typography.bodySmall,
            color = colors.onPrimaryContainer,
        )
    }
}

/**
 * Forced preview: onBack is null and isForced is true, so the screen shows the notice, the log-out
 * block and no back arrow.
 */
@FontScalePreviews
@Preview
@Composable
fun ChangePasswordForcedPreview() {
    AppTheme {
        ChangePasswordContent(
            ChangePasswordState(isForced = true, email = "student@example.com"),
            onIntent = {}, onBack = null,
        )
    }
}

/**
 * Voluntary preview: a non-null onBack brings back the arrow, and the email appears as the section
 * subtitle.
 */
@FontScalePreviews
@Preview
@Composable
fun ChangePasswordVoluntaryPreview() {
    AppTheme {
        ChangePasswordContent(
            ChangePasswordState(email = "student@example.com"),
            onIntent = {}, onBack = {},
        )
    }
}
