/*
 * Renders the fee preferences form from one state object and turns every user action into an
 * intent, so the composables here never change state themselves. FeePreferencesScreen collects the
 * view model's state and hands it, with the view model's onIntent, to FeePreferencesContent.
 * FeePreferencesContent depends only on its arguments, which is why the previews can drive it with
 * hand-built states. It shows one of three views: a skeleton while loading, an error banner with
 * Retry when loading fails, or the form body. Fields show raw text and error strings taken from
 * state, and edits go out as intents and come back as new state.
 */
package online.renlenex.app.feature.organization.fees

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.CollectionFrequency
import online.renlenex.app.domain.model.DiscountKind
import online.renlenex.app.domain.model.DiscountType
import online.renlenex.app.domain.model.ThermalWidth
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.ui.component.APP_FORM_MAX_WIDTH
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppChoicePills
import online.renlenex.app.ui.component.AppFormSection
import online.renlenex.app.ui.component.AppFormSkeleton
import online.renlenex.app.ui.component.AppFormSubmitBar
import online.renlenex.app.ui.component.AppFormTopBar
import online.renlenex.app.ui.component.AppSwitchRow
import online.renlenex.app.ui.component.AppTextField
import org.koin.compose.viewmodel.koinViewModel

/**
 * Fee preferences — collection frequency, how concessions are entered, the
 * receipt-printer roll width, and the late-fee rule.
 *
 * The late-fee rule is only a setting here: the charges are added when the
 * next period's bills are published.
 */
@Composable
fun FeePreferencesScreen(
    onBack: () -> Unit,
    viewModel: FeePreferencesViewModel = koinViewModel(),
) {
    // collectAsState recomposes this screen each time the view model emits a new state, and the by
    // delegate reads the current value.
    val state by viewModel.state.collectAsState()
    FeePreferencesContent(
        state = state,
        onIntent = viewModel::onIntent,
        onBack = onBack,
    )
}

/**
 * Stateless: everything it draws comes from state, and every action leaves through onIntent or
 * onBack.
 */
@Composable
internal fun FeePreferencesContent(
    state: FeePreferencesState,
    onIntent: (FeePreferencesIntent) -> Unit,
    onBack: () -> Unit,
) {
    // The bottom bar is composed only when loading is over and no load error is set, so Save is
    // offered only once the form body is on screen.
    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            AppFormTopBar(
                title = "Fee preferences",
                onBack = onBack,
                subtitle = "How fees are collected and receipted",
            )
        },
        bottomBar = {
            if (!state.isLoading && state.loadError == null) {
                // Save failures appear here through saveError, apart from loadError, so a failed
                // save keeps the form and its edits visible.
                AppFormSubmitBar(
                    label = "Save preferences",
                    onClick = { onIntent(FeePreferencesIntent.Save) },
                    isLoading = state.isSaving,
                    loadingLabel = "Saving…",
                    error = state.saveError,
                )
            }
        },
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(padding),
            contentAlignment = Alignment.TopCenter,
        ) {
            // The order of the branches matters: isLoading is checked first, so a state with both
            // isLoading and a loadError shows the skeleton, and the body appears only when both
            // are clear.
            when {
                state.isLoading -> AppFormSkeleton(sectionTitles = listOf("Collection", "Late fees"))
                state.loadError != null -> {
                    Column(
                        modifier = Modifier.padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        AppBanner(message = state.loadError, type = AppBannerType.Error)
                        Spacer(Modifier.height(16.dp))
                        // Retry sends the same Load intent again; there is no separate retry
                        // intent.
                        AppButton(
                            text = "Retry",
                            onClick = { onIntent(FeePreferencesIntent.Load) },
                            variant = AppButtonVariant.Secondary,
                            fullWidth = false,
                        )
                    }
                }
                else -> Body(state, onIntent)
            }
        }
    }
}

@Composable
private fun Body(
    state: FeePreferencesState,
    onIntent: (FeePreferencesIntent) -> Unit,
) {
    // widthIn comes before fillMaxWidth, so the column fills narrow screens but stops at
    // APP_FORM_MAX_WIDTH on wide ones, where the parent Box centres it. Padding comes after
    // verticalScroll, so the padding scrolls with the content.
    Column(
        modifier = Modifier
            .widthIn(max = APP_FORM_MAX_WIDTH)
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The success banner sits above the sections and slides in or out as successMessage
        // becomes non-null or null.
        Banner(state.successMessage, AppBannerType.Success)
        AppFormSection(title = "Collection") {
            // Options come from the enum entries in declaration order, each shown by its label.
            // The it?.let ignores a null selection, so a pill reporting no choice never clears the
            // stored frequency.
            AppChoicePills(
                label = "How often fees are collected",
                options = CollectionFrequency.entries.map { it.label to it },
                selected = state.collectionFrequency,
                onSelected = { it?.let { f -> onIntent(FeePreferencesIntent.FrequencyChanged(f)) } },
                false,
            )
            // AppChoicePills is given no error argument, so the frequency error is drawn as plain
            // error-coloured text beneath it.
            if (state.frequencyError != null) {
                Text(
                    state.frequencyError,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error,
                )
            }
            AppChoicePills(
                label = "Concessions are entered as",
                options = DiscountType.entries.map { it.label to it },
                selected = state.discountType,
                onSelected = { it?.let { t -> onIntent(FeePreferencesIntent.DiscountChanged(t)) } },
                false,
            )
            if (state.discountError != null) {
                Text(
                    state.discountError,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error,
                )
            }
            // Unlike the two pickers above it, the roll width has no error text below it.
            AppChoicePills(
                label = "Receipt printer roll",
                options = ThermalWidth.entries.map { it.label to it },
                selected = state.thermalWidth,
                onSelected = { it?.let { w -> onIntent(FeePreferencesIntent.ThermalWidthChanged(w)) } },
                false,
            )
            Text(
                "The Thermal button on a receipt prints this width — set it once so " +
                    "the counter never has to choose.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        AppFormSection(title = "Late fees") {
            LateFeeSection(state, onIntent)
        }
        // Adds space after the last section on top of the 14.dp column spacing, so the form
        // doesn't end flush with the scroll edge.
        Spacer(Modifier.height(8.dp))
    }
}

@Composable
private fun LateFeeSection(
    state: FeePreferencesState,
    onIntent: (FeePreferencesIntent) -> Unit,
) {
    AppSwitchRow(
        title = "Charge a late fee",
        description = "On bills left unpaid past the grace period — added when you " +
            "publish the next period's bills.",
        checked = state.lateFeeEnabled,
        onCheckedChange = { onIntent(FeePreferencesIntent.LateFeeEnabledChanged(it)) },
    )
    // Grace days, fee type and value are composed only while the switch is on. Hiding them doesn't
    // clear their state here, so switching back on shows whatever values the state still holds.
    if (state.lateFeeEnabled) {
        // KeyboardType.Number only chooses the soft keyboard and doesn't filter input, so
        // LateFeeGraceDaysChanged can carry any text. Checking it is left to whatever produces
        // lateFeeGraceError.
        AppTextField(
            value = state.lateFeeGraceDays,
            onValueChange = { onIntent(FeePreferencesIntent.LateFeeGraceDaysChanged(it)) },
            label = "Grace period (days after due date)",
            isError = state.lateFeeGraceError != null,
            errorMessage = state.lateFeeGraceError,
            keyboardType = KeyboardType.Number,
        )
        // The options are listed by hand instead of taken from DiscountKind.entries, so only FLAT
        // and PERCENT can be picked for the late fee.
        AppChoicePills(
            label = "Late fee is",
            options = listOf(
                "Fixed ₹" to DiscountKind.FLAT,
                "% of amount due" to DiscountKind.PERCENT,
            ),
            selected = state.lateFeeType,
            onSelected = { it?.let { k -> onIntent(FeePreferencesIntent.LateFeeTypeChanged(k)) } },
            false,
        )
        // The label and supporting text both depend on lateFeeType. Any value other than PERCENT
        // gets the flat wording. For example, PERCENT with value "2" reads "Percentage of amount
        // due".
        AppTextField(
            value = state.lateFeeValue,
            onValueChange = { onIntent(FeePreferencesIntent.LateFeeValueChanged(it)) },
            label = if (state.lateFeeType == DiscountKind.PERCENT) "Percentage of amount due"
            else "Amount (₹)",
            isError = state.lateFeeValueError != null,
            errorMessage = state.lateFeeValueError,
            supportingText = if (state.lateFeeType == DiscountKind.PERCENT)
                "Charged on what's still owed on each overdue bill."
            else
                "A flat charge added once to each overdue bill.",
            keyboardType = KeyboardType.Number,
        )
    }
}

@Composable
private fun Banner(message: String?, type: AppBannerType) {
    AnimatedVisibility(
        visible = message != null,
        enter = fadeIn() + expandVertically(),
        exit = fadeOut() + shrinkVertically(),
    ) {
        Column {
            // AnimatedVisibility keeps its content composed while the exit animation runs, after
            // message has already become null, so the fallback empty string keeps AppBanner's
            // argument non-null during the fade-out.
            AppBanner(message = message ?: "", type = type)
            Spacer(Modifier.height(16.dp))
        }
    }
}

// region ── Previews ─────────────────────────────────────────────────────────────

@Preview(widthDp = 400, heightDp = 600)
@Composable
fun FeePreferencesPreview() {
    AppTheme(darkTheme = false) {
        // Uses the default state with loading off, so it shows the plain form with the late-fee
        // fields hidden.
        FeePreferencesContent(
            state = FeePreferencesState(isLoading = false),
            onIntent = {}, onBack = {},
        )
    }
}

@Preview(widthDp = 400, heightDp = 760)
@Composable
fun FeePreferencesLateFeePreview() {
    AppTheme(darkTheme = false) {
        // The switch is on, so this preview shows the expanded late-fee section: a 3-day grace
        // period and a 2 percent fee with the percentage wording.
        FeePreferencesContent(
            state = FeePreferencesState(
                isLoading = false,
                lateFeeEnabled = true,
                lateFeeGraceDays = "3",
                lateFeeType = DiscountKind.PERCENT,
                lateFeeValue = "2",
            ),
            onIntent = {}, onBack = {},
        )
    }
}

@Preview(widthDp = 400, heightDp = 600)
@Composable
fun FeePreferencesEmptyDarkPreview() {
    AppTheme(darkTheme = true) {
        // Uses the same state as the first preview, drawn in the dark theme.
        FeePreferencesContent(
            state = FeePreferencesState(isLoading = false),
            onIntent = {}, onBack = {},
        )
    }
}

// endregion
