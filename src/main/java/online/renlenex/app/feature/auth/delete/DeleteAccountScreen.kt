/*
 * Runs the account-deletion flow. DeleteAccountScreen collects the view model's state and effects,
 * then hands drawing to DeleteAccountContent. That content shows one of three things: a loading
 * spinner, a load error with a retry, or the deletion details with an optional password field.
 * Every user action goes back to the view model as a DeleteAccountIntent, and the screen holds no
 * state of its own. The confirmation dialog depends only on state.confirming, and onDeleted is
 * called only when the view model emits the Deleted effect.
 */
package online.renlenex.app.feature.auth.delete

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.AccountDeletionInfo
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.AppTopBarV2
import org.koin.compose.viewmodel.koinViewModel

/** Delete the signed-in account; a completed deletion calls [onDeleted]. */
@Composable
internal fun DeleteAccountScreen(
    onDeleted: () -> Unit,
    onBack: () -> Unit,
    viewModel: DeleteAccountViewModel = koinViewModel(),
) {
    // collectAsState recomposes the screen each time the view model emits a new
    // DeleteAccountState.
    val state by viewModel.state.collectAsState()
    // Keyed on Unit, so the collector starts once when the screen enters composition and is
    // cancelled when it leaves; recompositions don't restart it.
    LaunchedEffect(Unit) {
        viewModel.effects.collect { effect ->
            when (effect) {
                // The caller decides where to go after the account is gone; this screen only
                // reports that it happened.
                DeleteAccountEffect.Deleted -> onDeleted()
            }
        }
    }
    // Passing a method reference and plain values keeps DeleteAccountContent free of the view
    // model, so it can be drawn from a hand-built state such as one using staffInfo.
    DeleteAccountContent(state, viewModel::onIntent, onBack)
}

/**
 * Draws a DeleteAccountState with no state of its own; each button, field and dialog action
 * reports through onIntent, and onNavigateBack is wired only to the top bar.
 */
@Composable
internal fun DeleteAccountContent(
    state: DeleteAccountState,
    onIntent: (DeleteAccountIntent) -> Unit,
    onNavigateBack: () -> Unit,
) {
    Scaffold(
        topBar = { AppTopBarV2(title = "Delete account", onBack = onNavigateBack) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopCenter) {
            // Caps the column at 460 dp so it doesn't stretch across wide windows, and makes it
            // scroll so the text, banners, field and button stay reachable on short screens.
            Column(
                Modifier.widthIn(max = 460.dp).fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // Copied to a local so that after the null check the else branch can use info as
                // non-null through a smart cast.
                val info = state.info
                // Branch order matters: isLoading wins even if info is already present, and a
                // finished load without info shows the error view whether or not loadError is set.
                when {
                    state.isLoading -> CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
                    info == null -> {
                        // Falls back to a generic message when the load failed without one.
                        AppBanner(state.loadError ?: "Couldn't load your account.", AppBannerType.Error)
                        AppButton(text = "Try again", onClick = { onIntent(DeleteAccountIntent.Retry) })
                    }
                    else -> {
                        Text(
                            if (info.closesSchool) {
                                "This deletes your login and closes ${info.schoolName}, with all of its records. It can't be undone."
                            } else {
                                "This deletes your login${info.email?.let { " ($it)" } ?: ""} at ${info.schoolName}. The school's records stay."
                            },
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // errorMessage is separate from loadError and only appears once info has
                        // loaded, above the password field.
                        state.errorMessage?.let { AppBanner(it, AppBannerType.Error) }
                        // The field is composed only when info requires a password, so
                        // state.password is not shown otherwise.
                        if (info.requiresPassword) {
                            AppTextField(
                                value = state.password,
                                onValueChange = { onIntent(DeleteAccountIntent.PasswordChanged(it)) },
                                label = "Password",
                                isError = state.passwordError != null,
                                error = state.passwordError,
                                isPassword = true,
                            )
                        }
                        // Tapping this only sends DeleteTapped; nothing is deleted here, and the
                        // dialog below appears only once the state has confirming set.
                        AppButton(
                            text = "Delete account",
                            onClick = { onIntent(DeleteAccountIntent.DeleteTapped) },
                            variant = AppButtonVariant.Alarm,
                        )
                    }
                }
            }
        }
    }

    // Depends only on confirming, not on which branch the body drew.
    if (state.confirming) {
        // While isDeleting, Cancel is disabled and Delete shows its loading state. Tapping outside
        // or pressing back still sends ConfirmDismissed, so the view model decides whether to
        // honour it.
        AlertDialog(
            onDismissRequest = { onIntent(DeleteAccountIntent.ConfirmDismissed) },
            title = { Text("Delete your account?") },
            text = { Text("You will be signed out and can't sign in with this account again.") },
            confirmButton = {
                AppButton(
                    text = "Delete",
                    onClick = { onIntent(DeleteAccountIntent.ConfirmTapped) },
                    variant = AppButtonVariant.Alarm,
                    loading = state.isDeleting,
                    fullWidth = false,
                )
            },
            dismissButton = {
                TextButton(onClick = { onIntent(DeleteAccountIntent.ConfirmDismissed) }, enabled = !state.isDeleting) {
                    Text("Cancel")
                }
            },
        )
    }
}

/** Preview data: a staff login at a school that stays open when it goes. */
internal val staffInfo = AccountDeletionInfo(requiresPassword = true, closesSchool = false, schoolName = "Green Valley School", email = "teacher@school.example")
