/*
 * Lets the user pick an exam board preset, apply it, and then set how totals, failures and the
 * report-card layout are worked out. Every value drawn comes from the view model's collected
 * state, and every tap or edit goes back as a BoardSetupIntent through onIntent. Apart from the
 * column preview's scroll position, the composables here hold no state of their own. The main pane
 * lists the presets and, once state.preset is set, an apply panel. The side pane shows the rules
 * only after a board is picked or a preset is applied, and saving them waits until state.problem
 * is null.
 */
package online.renlenex.app.feature.exams

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.RadioButtonUnchecked
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import online.renlenex.app.domain.model.AggregateRule
import online.renlenex.app.domain.model.CardTemplate
import online.renlenex.app.domain.model.ResultRule
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppDropdownField
import online.renlenex.app.ui.component.AppLoadingBlock
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.AppTopBar
import online.renlenex.app.ui.component.dismissKeyboardOnTap
import org.koin.compose.viewmodel.koinViewModel

/**
 * The view model defaults to one supplied by Koin, so a caller only has to pass onBack.
 */
@Composable
fun BoardSetupScreen(
    onBack: () -> Unit,
    viewModel: BoardSetupViewModel = koinViewModel(),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so the
    // screen redraws from the newest state once it is visible again.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val scheme = MaterialTheme.colorScheme

    // Keyed on Unit, this collector starts once when the screen enters composition and is
    // cancelled when it leaves, not restarted on each recomposition.
    LaunchedEffect(Unit) { viewModel.effects.collect { } }

    // The Scaffold's inner padding is applied to the two-pane area, so its content starts below
    // the top bar.
    Scaffold(topBar = { AppTopBar(title = "Board", onBack = onBack) }) { inner ->
        ExamTwoPane(
            modifier = Modifier.fillMaxSize().padding(inner).dismissKeyboardOnTap(),
            false,
            side = {
                if (state.applied || state.picked != null) {
                    // Shown when either a board is picked or state.applied is true; with neither,
                    // the side pane stays empty.
                    RulesSection(state, viewModel)
                }
            },
            main = {
                state.errorMessage?.let {
                    // A non-null errorMessage is drawn in the error color above the question,
                    // before anything else in the main pane.
                    Text(it, color = scheme.error, style = MaterialTheme.typography.bodyMedium)
                }

                Text(
                    "Which board is your school affiliated to?",
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                )
                if (state.isLoading && state.presets.isEmpty()) {
                    // The loading block shows only while no presets have arrived, so a reload with
                    // presets already listed keeps the list on screen.
                    AppLoadingBlock()
                }

                Card {
                    // A row is checked when its preset code equals state.picked, and Rule() goes
                    // before every row except the first.
                    state.presets.forEachIndexed { index, p ->
                        if (index > 0) Rule()
                        PickRow(
                            label = p.label,
                            detail = p.detail,
                            selected = state.picked == p.code,
                            onClick = { viewModel.onIntent(BoardSetupIntent.BoardPicked(p.code)) },
                        )
                        // The State Board has no fixed name — offer one to print on the card.
                        if (state.picked == p.code && p.code == "STATE") {
                            // Only the picked "STATE" row grows this field, and each keystroke is
                            // sent to the view model as LabelChanged.
                            AppTextField(
                                value = state.labelDraft,
                                onValueChange = { viewModel.onIntent(BoardSetupIntent.LabelChanged(it)) },
                                modifier = Modifier.fillMaxWidth().padding(start = 32.dp, top = 4.dp, bottom = 4.dp),
                                label = "Board name, as you'd like it printed (optional)",
                                placeholder = "UP Board",
                                imeAction = ImeAction.Done,
                            )
                        }
                    }
                }

                state.preset?.let {
                    // The panel is shown only when state.preset is non-null; apart from that check
                    // it reads everything it needs from state.
                    ApplyPanel(state, viewModel)
                }
            },
        )
    }
}

/**
 * Switches between two views. With no apply result held it previews what the preset will add.
 * Otherwise it lists what was created and what was skipped.
 */
@Composable
private fun ApplyPanel(state: BoardSetupState, viewModel: BoardSetupViewModel) {
    val scheme = MaterialTheme.colorScheme
    Card {
        // Empty created and skipped lists mean no result is held yet; once either one has an item,
        // the results view takes over.
        if (state.created.isEmpty() && state.skipped.isEmpty()) {
            Text("Applying this will create", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelLarge)
            Spacer(Modifier.height(6.dp))
            state.willCreate().forEach { Line("＋ $it", scheme.onSurface) }
            // Items in willKeep are dimmed and marked as kept, which matches the note below that
            // nothing already set up is overwritten.
            state.willKeep().forEach { Line("· $it — kept as they are", scheme.onSurfaceVariant) }
            Spacer(Modifier.height(10.dp))
            // Disabled and showing its spinner while state.applying is true, so a second
            // ApplyPreset cannot be sent while one is running.
            AppButton("Apply preset", { viewModel.onIntent(BoardSetupIntent.ApplyPreset) }, enabled = !state.applying, loading = state.applying)
            Text(
                "Nothing you've already set up is overwritten.",
                style = MaterialTheme.typography.bodySmall,
                color = scheme.onSurfaceVariant,
                modifier = Modifier.padding(top = 6.dp),
            )
        } else {
            Text("Done", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelLarge)
            Spacer(Modifier.height(6.dp))
            state.created.forEach { Line("✓ $it", scheme.onSurface) }
            // Skipped items use the dimmer color so they stand apart from the ✓ created ones.
            state.skipped.forEach { Line("· $it", scheme.onSurfaceVariant) }
            Spacer(Modifier.height(8.dp))
            // "Apply again" sends the same ApplyPreset intent as the first apply, only with the
            // secondary look.
            AppButton(
                "Apply again",
                { viewModel.onIntent(BoardSetupIntent.ApplyPreset) },
                variant = AppButtonVariant.Secondary,
                enabled = !state.applying,
                loading = state.applying,
            )
        }
    }
}

/**
 * One compact row of small text for the preview and result lists; the caller's color separates new
 * items from kept or skipped ones.
 */
@Composable
private fun Line(text: String, color: Color) {
    Text(text, style = MaterialTheme.typography.bodySmall, color = color, modifier = Modifier.padding(vertical = 1.dp))
}

/** How the total is worked out, the failure rule, and whether the percentage is shown. */
@Composable
private fun RulesSection(state: BoardSetupState, viewModel: BoardSetupViewModel) {
    val scheme = MaterialTheme.colorScheme
    Text("How the total is worked out", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
    Card {
        // The three aggregate rule codes are fixed here. Each label comes from
        // AggregateRule.label(code), and a row is checked when its code equals
        // settings.aggregateRule.
        listOf(
            "ALL" to "Every subject a class sits counts",
            "BEST_N" to "Only the child's best subjects count",
            "ANCHOR_PLUS_BEST_N" to "One subject always counts, plus the best of the rest",
        ).forEachIndexed { index, (rule, detail) ->
            if (index > 0) Rule()
            PickRow(
                label = AggregateRule.label(rule),
                detail = detail,
                selected = state.settings.aggregateRule == rule,
                onClick = { viewModel.onIntent(BoardSetupIntent.AggregateRuleChanged(rule)) },
            )
        }
        // With an anchor rule the number means how many of the remaining subjects count, so the
        // caption changes from "How many count" to "Best of the rest".
        if (state.needsCount) {
            Rule()
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    if (state.needsAnchor) "Best of the rest" else "How many count",
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.weight(1f),
                )
                AppTextField(
                    value = state.settings.aggregateN?.toString().orEmpty(),
                    onValueChange = { viewModel.onIntent(BoardSetupIntent.AggregateCountChanged(it)) },
                    placeholder = "5",
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Done,
                    modifier = Modifier.width(80.dp),
                )
            }
        }
        if (state.needsAnchor) {
            Rule()
            // Options pair each subject's name with its id, and AnchorChanged receives the id. The
            // field shows anchorName, or a prompt while none is chosen.
            AppDropdownField(
                label = "The subject that always counts",
                value = state.anchorName ?: "Choose a subject",
                options = state.subjects.map { it.name to it.id },
                onSelected = { viewModel.onIntent(BoardSetupIntent.AnchorChanged(it)) },
            )
        }
    }

    Text(
        "When a child fails a subject",
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(top = 4.dp),
    )
    Card {
        // These result rule codes are fixed here too, and a row is checked when its code equals
        // settings.resultRule.
        listOf(
            "ALL_SUBJECTS" to "One failed subject fails the year",
            "ALLOW_COMPARTMENT" to "A few failures are a compartment, not a fail",
            "NO_DETENTION" to "The year is passed either way; the subject still shows as failed",
        ).forEachIndexed { index, (rule, detail) ->
            if (index > 0) Rule()
            PickRow(
                label = ResultRule.label(rule),
                detail = detail,
                selected = state.settings.resultRule == rule,
                onClick = { viewModel.onIntent(BoardSetupIntent.ResultRuleChanged(rule)) },
            )
        }
        // The failures-allowed field appears only for ALLOW_COMPARTMENT. Its text is sent raw as
        // CompartmentMaxChanged.
        if (state.settings.resultRule == "ALLOW_COMPARTMENT") {
            Rule()
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Failures allowed", style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
                AppTextField(
                    value = state.settings.compartmentMax.toString(),
                    onValueChange = { viewModel.onIntent(BoardSetupIntent.CompartmentMaxChanged(it)) },
                    placeholder = "1",
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Done,
                    modifier = Modifier.width(80.dp),
                )
            }
        }
    }

    // How the report card is laid out.
    Text(
        "Report card layout",
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(top = 4.dp),
    )
    Card {
        // The dropdown displays labels but hands back the template code itself, so
        // CardTemplateChanged always receives an entry of CardTemplate.ALL.
        AppDropdownField(
            label = "Layout",
            value = CardTemplate.label(state.settings.cardTemplate),
            options = CardTemplate.ALL.map { CardTemplate.label(it) to it },
            onSelected = { viewModel.onIntent(BoardSetupIntent.CardTemplateChanged(it)) },
        )
        Spacer(Modifier.height(8.dp))
        // The preview is built from CardTemplate.columns for the current template, so it changes
        // as soon as the layout does.
        ColumnPreview(CardTemplate.columns(state.settings.cardTemplate))
        Rule()
        SwitchRow(
            title = "Print percentage",
            subtitle = "Off for a card that shows marks and grades only",
            checked = state.settings.printPercentage,
            onChange = { viewModel.onIntent(BoardSetupIntent.PrintPercentageChanged(it)) },
        )
        Rule()
        // The subtitle is state.cgpaNote rather than fixed text, so the view model decides what is
        // said under this switch.
        SwitchRow(
            title = "Print CGPA",
            subtitle = state.cgpaNote,
            checked = state.settings.printCgpa,
            onChange = { viewModel.onIntent(BoardSetupIntent.PrintCgpaChanged(it)) },
        )
    }

    // The problem text sits right above the save button it disables, so the reason shows where the
    // tap fails.
    state.problem?.let {
        // A half-made rule is never written — and the reason is said, not hinted at.
        Text(it, style = MaterialTheme.typography.bodySmall, color = scheme.error)
    }
    // Enabled only when state.problem is null and no save is running.
    AppButton(
        text = "Save rules",
        onClick = { viewModel.onIntent(BoardSetupIntent.SaveRules) },
        enabled = state.problem == null && !state.saving,
        loading = state.saving,
    )
}

/**
 * The columns a header actually gets, drawn as a tiny grid.
 */
@Composable
private fun ColumnPreview(columns: List<String>) {
    val scheme = MaterialTheme.colorScheme
    // A fixed "Subject" header comes first, followed by one label per column. Horizontal scrolling
    // lets a long column list run past the edge without squeezing the labels, and clip comes
    // before background so the fill takes the rounded shape.
    Row(
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.Top,
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .clip(RoundedCornerShape(8.dp))
            .background(scheme.surfaceContainerHigh)
            .padding(horizontal = 10.dp, vertical = 8.dp),
    ) {
        Text("Subject", style = MaterialTheme.typography.labelSmall, color = scheme.onSurfaceVariant)
        columns.forEach { Text(it, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.SemiBold) }
    }
}

/**
 * The texts take the remaining width and the switch sits at the end. Only the switch responds to
 * touch, not the whole row.
 */
@Composable
private fun SwitchRow(title: String, subtitle: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    val scheme = MaterialTheme.colorScheme
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
            Text(subtitle, style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant)
        }
        Switch(checked = checked, onCheckedChange = onChange)
    }
}

/**
 * The whole row is clickable and calls onClick even when it is already selected, so picking it
 * again sends the intent again. Selection shows only through the icon and its tint.
 */
@Composable
private fun PickRow(label: String, detail: String, selected: Boolean, onClick: () -> Unit) {
    val scheme = MaterialTheme.colorScheme
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = if (selected) Icons.Outlined.CheckCircle else Icons.Outlined.RadioButtonUnchecked,
            contentDescription = null,
            tint = if (selected) scheme.primary else scheme.onSurfaceVariant,
            modifier = Modifier.size(20.dp),
        )
        Spacer(Modifier.size(12.dp))
        Column(Modifier.weight(1f)) {
            Text(label, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
            Text(detail, style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant)
        }
    }
}
