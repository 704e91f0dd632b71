/*
 * Shows the onboarding form that asks for a school name and a branch name and reports the outcome
 * through onDone. WelcomeScreen reads state from WelcomeViewModel and sends every user action back
 * as a WelcomeIntent through onIntent. It calls onDone only when the view model emits
 * WelcomeEffect.Done. The available space picks a compact or a wide layout, and both wrap the same
 * WelcomeHeading and WelcomeForm. Horizontal safe-drawing insets pad the outer box, while vertical
 * insets are passed down so each layout can add them inside its own scrolling content.
 */
package online.renlenex.app.feature.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LocationCity
import androidx.compose.material.icons.outlined.School
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.navigation.WindowSize
import online.renlenex.app.core.navigation.windowSizeFor
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.AuthCard
import online.renlenex.app.ui.component.AuthHeading
import online.renlenex.app.ui.component.ScrollableCenter
import online.renlenex.app.ui.component.dismissKeyboardOnTap
import online.renlenex.app.ui.preview.FontScalePreviews
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun WelcomeScreen(
    onDone: () -> Unit,
    viewModel: WelcomeViewModel = koinViewModel(),
) {
    // Each new WelcomeState emission recomposes the screen, which keeps field values, errors and
    // the saving flag in sync with the view model.
    val state by viewModel.state.collectAsState()

    // Keyed on Unit, the collector starts once when the screen enters composition and is not
    // restarted by recomposition. Effects other than Done are consumed and ignored.
    LaunchedEffect(Unit) {
        viewModel.effects.collect { effect -> if (effect is WelcomeEffect.Done) onDone() }
    }

    Scaffold { _ ->
        Box(
            modifier = Modifier
                // Form screen: tap empty space to dismiss the keyboard.
                .fillMaxSize().background(MaterialTheme.colorScheme.background)
                .dismissKeyboardOnTap()
                .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Horizontal)),
            contentAlignment = Alignment.TopStart,
        ) {
            // Kept as padding values rather than a modifier so each layout can add the bar heights
            // inside its scrollable area instead of shrinking that area.
            val barInsets = WindowInsets.safeDrawing.only(WindowInsetsSides.Vertical).asPaddingValues()
            BoxWithConstraints(Modifier.fillMaxSize()) {
                // Measured inside the horizontal inset padding, so maxWidth excludes display
                // cutouts and side bars, not the full screen width.
                val window = windowSizeFor(maxWidth, maxHeight)
                // Only the form reacts to the keyboard.
                Box(modifier = Modifier.fillMaxSize().imePadding()) {
                    when (window) {
                        // Only Compact gets the narrow single-column layout. Every other window
                        // size falls through to the wide layout.
                        WindowSize.Compact -> CompactWelcome(state, barInsets, viewModel::onIntent)
                        else -> WideWelcome(state, barInsets, viewModel::onIntent)
                    }
                }
            }
        }
    }
}

@Composable
private fun CompactWelcome(
    state: WelcomeState,
    barInsets: PaddingValues,
    onIntent: (WelcomeIntent) -> Unit,
) {
    // Padding is applied after verticalScroll, so it sits inside the scrolled content. With a 24dp
    // status bar, for example, the top padding is 24 + 16 = 40dp.
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())
            .padding(top = barInsets.calculateTopPadding() + 16.dp,
                     bottom = barInsets.calculateBottomPadding() + 20.dp)
            .padding(horizontal = 18.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Caps the form at 420dp on wide compact screens. The outer column's centre alignment
        // centres this block, while its children stay start-aligned.
        Column(
            modifier = Modifier.widthIn(max = 420.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            WelcomeHeading(showLogo = true)
            Spacer(Modifier.height(20.dp))
            // The compact card uses 24dp padding, while the wide layout uses 32dp.
            AuthCard(pad = 24.dp) { WelcomeForm(state, onIntent) }
        }
    }
}

@Composable
private fun WideWelcome(
    state: WelcomeState,
    barInsets: PaddingValues,
    onIntent: (WelcomeIntent) -> Unit,
) {
    // Vertical insets go to ScrollableCenter here instead of being padded directly, as the compact
    // layout does.
    ScrollableCenter(barInsets = barInsets) {
        // widthIn comes before padding, so the 40dp side padding is taken from the 480dp cap,
        // leaving at most 400dp for the heading and card.
        Column(
            modifier = Modifier.widthIn(max = 480.dp).padding(horizontal = 40.dp, vertical = 28.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            WelcomeHeading(showLogo = true)
            Spacer(Modifier.height(22.dp))
            AuthCard(pad = 32.dp) { WelcomeForm(state, onIntent) }
        }
    }
}

@Composable
fun WelcomeHeading(showLogo: Boolean) {
    AuthHeading(
        title = "Welcome to Renlenex",
        subtitle = "Tell us what your school is called. You can change this any time.",
        showLogo = showLogo,
    )
}

@Composable
fun WelcomeForm(state: WelcomeState, onIntent: (WelcomeIntent) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // The banner takes space only when errorMessage is non-null, and it is separate from the
        // per-field nameError.
        state.errorMessage?.let { AppBanner(it, AppBannerType.Error) }

        AppTextField(
            value = state.schoolName,
            onValueChange = remember(onIntent) { { onIntent(WelcomeIntent.SchoolNameChanged(it)) } },
            label = "School name",
            placeholder = "Brightside Academy",
            leadingIcon = Icons.Outlined.School,
            isError = state.nameError != null,
            errorMessage = state.nameError,
            hint = "Prints on bills, receipts and ID cards",
            isEnabled = !state.isSaving,
            imeAction = ImeAction.Next,
        )

        // This field has no error state, so only the school name can show a validation message.
        AppTextField(
            value = state.campusName,
            onValueChange = remember(onIntent) { { onIntent(WelcomeIntent.CampusNameChanged(it)) } },
            label = "Branch name",
            leadingIcon = Icons.Outlined.LocationCity,
            hint = "Leave as it is if you have only one branch",
            isEnabled = !state.isSaving,
            imeAction = ImeAction.Done,
        )

        // Enablement comes entirely from canSave, and the loading label shows while isSaving is
        // true.
        AppButton(
            text = "Continue",
            onClick = remember(onIntent) { { onIntent(WelcomeIntent.Save) } },
            isEnabled = state.canSave,
            isLoading = state.isSaving,
            loadingLabel = "Saving…",
        )
        // Skip is disabled only while saving and does not depend on canSave, so it stays usable
        // with an empty or invalid name.
        AppButton(
            text = "Skip for now",
            onClick = remember(onIntent) { { onIntent(WelcomeIntent.Skip) } },
            variant = AppButtonVariant.Text,
            isEnabled = !state.isSaving,
        )
    }
}

@FontScalePreviews
@Composable
private fun WelcomeEmptyPreview() {
    AppTheme {
        WelcomeForm(WelcomeState(), onIntent = {})
    }
}

@Preview
@Composable
private fun WelcomeFilledPreview() {
    AppTheme {
        WelcomeForm(
            WelcomeState(schoolName = "Brightside Academy", campusName = "Main Campus"),
            onIntent = {},
        )
    }
}
