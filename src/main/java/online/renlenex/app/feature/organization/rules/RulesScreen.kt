/*
 * Renders the screen for editing the student and staff rules text and choosing how each set is
 * shown. RulesScreen collects the view model's state and passes it, with the intent callback, to
 * RulesContent. RulesContent shows a loading skeleton, a load-error banner or the form body, and
 * shows the save bar only after a load that ended without error. Body keeps a local toggle that
 * picks which of the two sections is visible. Every edit and format change goes back as an intent
 * instead of being stored here.
 */
package online.renlenex.app.feature.organization.rules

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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import org.koin.compose.viewmodel.koinViewModel
import online.renlenex.app.domain.model.RulesFormat
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.scaledByFont
import online.renlenex.app.ui.component.APP_FORM_MAX_WIDTH
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppCardHeading
import online.renlenex.app.ui.component.AppChoicePills
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppFormSkeleton
import online.renlenex.app.ui.component.AppFormSubmitBar
import online.renlenex.app.ui.component.AppFormTopBar
import online.renlenex.app.ui.component.AppSegmentedControl
import online.renlenex.app.ui.component.AppTextField

@Composable
fun RulesScreen(onBack: () -> Unit, viewModel: RulesViewModel = koinViewModel()) {
    // collectAsState recomposes this screen each time the view model's state flow emits a new
    // RulesState.
    val state by viewModel.state.collectAsState()
    // Passing the method reference keeps RulesContent free of the view model, so the previews can
    // drive it with plain state and no-op lambdas.
    RulesContent(state, viewModel::onIntent, onBack)
}

@Composable
internal fun RulesContent(state: RulesState, onIntent: (RulesIntent) -> Unit, onBack: () -> Unit) {
    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            AppFormTopBar(
                title = "Rules & regulations",
                onBack = onBack,
                subtitle = "Printed on admission and job letters",
            )
        },
        bottomBar = {
            if (!state.isLoading && state.loadError == null) {
                // The bar is left out while loading or after a load error, so Save can only be
                // sent once the rules have loaded. While isSaving is true it shows the loading
                // label, and saveError appears under it.
                AppFormSubmitBar(
                    label = "Save rules",
                    onClick = { onIntent(RulesIntent.Save) },
                    isLoading = state.isSaving,
                    loadingLabel = "Saving…",
                    error = state.saveError,
                )
            }
        },
    ) { padding ->
        Box(
            modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(padding),
            contentAlignment = Alignment.TopCenter,
        ) {
            // Branches are checked in order, so while isLoading is true the skeleton shows even if
            // loadError is also set.
            when {
                state.isLoading ->
                    AppFormSkeleton(listOf("Rules"))
                state.loadError != null ->
                    Column(Modifier.padding(24.dp)) {
                        AppBanner(state.loadError, AppBannerType.Error)
                    }
                else -> Body(state, onIntent)
            }
        }
    }
}

@Composable
private fun Body(state: RulesState, onIntent: (RulesIntent) -> Unit) {
    // The Students/Staff choice lives only in this composable, not in RulesState. rememberSaveable
    // keeps it across configuration changes, and false means Students.
    var staff by rememberSaveable { mutableStateOf(false) }
    Column(
        modifier = Modifier.widthIn(max = APP_FORM_MAX_WIDTH).fillMaxWidth().verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The success banner sits above the toggle and animates in or out as successMessage turns
        // non-null or null.
        Banner(state.successMessage, AppBannerType.Success)

        AppSegmentedControl(
            options = listOf("Students" to false, "Staff" to true),
            value = staff,
            onChange = { staff = it },
            modifier = Modifier.fillMaxWidth(),
        )

        AppFlatCard(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Only one Section is composed at a time. Switching tabs keeps both texts because
                // they come from state, not from the text field.
                if (staff) {
                    Section(
                        title = "Staff rules",
                        hint = "Printed on the job letter.",
                        value = state.employeeRules,
                        onChange = { onIntent(RulesIntent.EmployeeRulesChanged(it)) },
                        format = state.employeeRulesFormat,
                        onFormatChange = { onIntent(RulesIntent.EmployeeRulesFormatChanged(it)) },
                    )
                } else {
                    Section(
                        title = "Student rules",
                        hint = "Printed on the admission letter.",
                        value = state.studentRules,
                        onChange = { onIntent(RulesIntent.StudentRulesChanged(it)) },
                        format = state.studentRulesFormat,
                        onFormatChange = { onIntent(RulesIntent.StudentRulesFormatChanged(it)) },
                    )
                }
            }
        }

        Spacer(Modifier.height(8.dp))
    }
}

@Composable
private fun Section(
    title: String,
    hint: String,
    value: String,
    onChange: (String) -> Unit,
    format: String,
    onFormatChange: (String) -> Unit,
) {
    AppCardHeading(title)
    Text(
        hint,
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    Spacer(Modifier.height(10.dp))
    // A multi-line field whose height comes from scaledByFont applied to 200 dp. The placeholder
    // asks for one rule per line.
    AppTextField(
        value = value,
        onChange = onChange,
        modifier = Modifier.height(scaledByFont(200.dp)),
        label = null,
        placeholder = "Write one rule per line…",
        singleLine = false,
    )
    // Options pair each RulesFormat entry's label with its value string, so format and the
    // callback carry that string rather than the enum. A null choice is dropped because
    // onFormatChange takes a non-null String.
    AppChoicePills(
        label = "Show as",
        options = RulesFormat.entries.map { it.label to it.value },
        value = format,
        onChange = { if (it != null) onFormatChange(it) },
        nullable = false,
    )
}

@Composable
private fun Banner(message: String?, type: AppBannerType) {
    // Visibility follows whether message is null, and the enter and exit animations combine fading
    // with a vertical size change.
    AnimatedVisibility(
        visible = message != null,
        enter = fadeIn() + expandVertically(),
        exit = fadeOut() + shrinkVertically(),
    ) {
        Column {
            // During the exit animation message is already null, so the empty-string fallback
            // gives AppBanner a String while it fades out.
            AppBanner(message ?: "", type)
            Spacer(Modifier.height(16.dp))
        }
    }
}

@Preview(widthDp = 400, heightDp = 900)
@Composable
fun RulesPreview() {
    // isLoading = false makes the preview skip the skeleton and render Body and the save bar from
    // the other RulesState defaults.
    AppTheme(darkTheme = false) { RulesContent(RulesState(isLoading = false), {}, {}) }
}

@Preview(widthDp = 400, heightDp = 900)
@Composable
fun RulesDarkPreview() {
    // Same content as the light preview, rendered with the dark theme to check colours.
    AppTheme(darkTheme = true) { RulesContent(RulesState(isLoading = false), {}, {}) }
}
