/*
 * Renders the campus grade scale editor as a stateless view over GradeScaleViewModel. It reads
 * GradeScaleState, turns every tap and edit into a GradeScaleIntent, and leaves every change to
 * the view model. The open usage tab decides the layout: scholastic bands carry a start mark and
 * may be overridden per class in the side pane, while co-scholastic grades hide the mark field and
 * the whole override section. Until Customise is chosen the main pane lists presets; after that it
 * shows editable band rows, an add button and a running validity banner. Save stays disabled until
 * the state reports a valid scale, and a Saved effect closes the screen through onBack.
 */
package online.renlenex.app.feature.exams

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.RadioButtonUnchecked
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.koin.compose.viewmodel.koinViewModel
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppDropdownField
import online.renlenex.app.ui.component.AppLoadingBlock
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.AppSegmentedControl
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.dismissKeyboardOnTap

/**
 * The grade scale, set once at campus level. Both usages live here as tabs.
 *
 * Scholastic is a key *with* a `from` line (percentages place the mark).
 * Co-scholastic is every grade a teacher gives directly, with no `from` at all —
 * nothing is ever worked out from marks. The screen reshapes itself around
 * whichever tab is open.
 */
@Composable
fun GradeScaleScreen(
    onBack: () -> Unit,
    viewModel: GradeScaleViewModel = koinViewModel(),
) {
    // collectAsStateWithLifecycle stops collecting while the screen is below STARTED, so state
    // changes made in the background appear when the screen returns.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val scheme = MaterialTheme.colorScheme

    // Keyed on Unit, so one collector starts with the composable and is not restarted on
    // recomposition. Only the Saved effect is handled here, and it leaves the screen the same way
    // the back arrow does.
    LaunchedEffect(Unit) { viewModel.effects.collect { if (it is GradeScaleEffect.Saved) onBack() } }

    Scaffold(
        topBar = {
            AppPageTopBar(
                title = "Grade scale",
                onBack = onBack,
                subtitle = "Shown with or instead of marks",
                eyebrow = "Exams",
            )
        },
    ) { padding ->
        ExamTwoPane(
            modifier = Modifier.fillMaxSize().padding(padding).dismissKeyboardOnTap(),
            false,
            side = {
                // ── Per-class override — scholastic only, and tucked away when there is nothing to choose.
                if (!state.isCoScholastic && state.classes.isNotEmpty() && state.scholasticScales.size > 1) {
                    // The arrow glyph is the only cue for the expanded state. Because clickable
                    // comes before padding, the whole label including its padding is the tap
                    // target that flips showOverrides in the view model.
                    Text(
                        text = if (state.showOverrides) "▾ A different scale for some classes?" else "▸ A different scale for some classes?",
                        modifier = Modifier
                            .clickable { viewModel.onIntent(GradeScaleIntent.ToggleOverrides) }
                            .padding(vertical = 8.dp),
                        color = scheme.primary,
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = FontWeight.SemiBold,
                    )
                    if (state.showOverrides) {
                        Card {
                            // The first class gets no divider, and each later row is preceded by a
                            // Rule.
                            state.classes.forEachIndexed { index, klass ->
                                if (index > 0) Rule()
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // listOfNotNull drops a null section, so a class without one
                                    // shows only its name; for example, name "7" with section "B"
                                    // reads "7 B".
                                    Text(
                                        text = listOfNotNull(klass.name, klass.section).joinToString(" "),
                                        modifier = Modifier.weight(1f),
                                        style = MaterialTheme.typography.bodyMedium,
                                    )
                                    // The label is blank because the class name sits beside the
                                    // field. The shown value comes from state.overrideName, not
                                    // from this option list. Choosing "Campus default" sends a
                                    // null id, and any other option sends that scale's id.
                                    AppDropdownField(
                                        label = "",
                                        value = state.overrideName(klass.id),
                                        options = buildList<Pair<String, Long?>> {
                                            // Listed first, and its null id is the only option
                                            // that does not name a scholastic scale.
                                            add("Campus default" to null)
                                            state.scholasticScales.forEach { add(it.name to it.id) }
                                        },
                                        onSelect = { viewModel.onIntent(GradeScaleIntent.OverrideChanged(klass.id, it)) },
                                        modifier = Modifier.width(180.dp),
                                    )
                                }
                            }
                        }
                        Text(
                            text = "Anything left on the campus default follows the scale above.",
                            color = scheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            },
            main = {
                AppSegmentedControl(
                    options = listOf("Scholastic" to "SCHOLASTIC", "Co-scholastic" to "CO_SCHOLASTIC"),
                    selected = state.usage,
                    onSelect = { viewModel.onIntent(GradeScaleIntent.UsageSelected(it)) },
                )

                state.errorMessage?.let { message ->
                    Text(text = message, color = scheme.error, style = MaterialTheme.typography.bodyMedium)
                }

                if (state.isLoading && state.bands.isEmpty()) {
                    // The spinner shows only while nothing has loaded yet. A reload that already
                    // has bands keeps them on screen rather than blanking the editor.
                    AppLoadingBlock()
                }

                // ── The proposed shape; editable only once you reach for Customise.
                if (state.isCoScholastic) {
                    Text(
                        text = "Grades a teacher gives directly, for Art, Discipline and the like. No percentages — these are never worked out from marks.",
                        color = scheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }

                if (state.customising) {
                    // Shown only on the scholastic tab, because co-scholastic rows have no start
                    // mark to explain.
                    if (!state.isCoScholastic) Text(
                        text = "Each grade applies from its mark upward.",
                        color = scheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // Rows follow state.ordered's sort, so the scale reads in its sorted order whatever
                    // order the bands were entered in.
                    Card {
                        // The sort key is the start mark parsed as a number. Blank or non-numeric
                        // text, such as a half-typed mark, counts as -1.0 and sinks below every
                        // real mark. sortedByDescending is stable, so ties keep their entry order.
                        // For example, from values "91", "", "75" at indices 0, 1, 2 are shown in
                        // the order 0, 2, 1.
                        state.bands.withIndex().sortedByDescending { it.value.from.toDoubleOrNull() ?: -1.0 }
                            .forEachIndexed { position, (index, band) ->
                            if (position > 0) Rule()
                            // Every intent addresses a band by its position in state.bands, which
                            // each row carries, so two equal drafts keep their own rows.
                            // The index captured in these lambdas belongs to this composition.
                            // After an add or remove, the list recomposes and the rows pick up
                            // fresh indices. Keyed by that position, a row keeps its fields (and
                            // the caret) when a typed start mark moves it elsewhere in the order.
                            key(index) { BandRow(
                                grade = band.grade,
                                from = band.from,
                                showFrom = !state.isCoScholastic,
                                onGrade = { viewModel.onIntent(GradeScaleIntent.GradeChanged(index, it)) },
                                onFrom = { viewModel.onIntent(GradeScaleIntent.FromChanged(index, it)) },
                                onRemove = { viewModel.onIntent(GradeScaleIntent.RemoveBand(index)) },
                            ) }
                        }
                    }
                    AppButton(
                        label = "＋ Add band",
                        onClick = { viewModel.onIntent(GradeScaleIntent.AddBand) },
                        variant = AppButtonVariant.Secondary,
                    )
                    // Placed under the rows so the verdict updates as each field is typed. It
                    // draws nothing while the band list is empty.
                    Validity(state)
                } else {
                    Card {
                        // Only the row whose key equals state.presetKey is marked. If presetKey
                        // matches no preset, no row is marked.
                        state.presets.forEachIndexed { index, preset ->
                            if (index > 0) Rule()
                            PresetRow(
                                label = preset.label,
                                detail = preset.detail,
                                selected = state.presetKey == preset.key,
                                onClick = { viewModel.onIntent(GradeScaleIntent.PresetSelected(preset.key)) },
                            )
                        }
                    }
                    // Switches the pane to editable rows. The label follows the tab because
                    // co-scholastic entries are plain grades, not bands of marks.
                    AppButton(
                        label = if (state.isCoScholastic) "Customise grades" else "Customise bands",
                        onClick = { viewModel.onIntent(GradeScaleIntent.Customise) },
                        variant = AppButtonVariant.Secondary,
                    )
                }

                AppButton(
                    label = "Save",
                    onClick = { viewModel.onIntent(GradeScaleIntent.Save) },
                    enabled = state.isValid && !state.saving,
                    loading = state.saving,
                )
            },
        )
    }
}

/**
 * A single radio-style choice. The whole row, padding included, is the tap target, and the icon
 * and its tint are the only sign of selection. The icon has no content description, so the label
 * and detail carry the meaning for accessibility services.
 */
@Composable
private fun PresetRow(label: String, detail: String, selected: Boolean, onClick: () -> Unit) {
    val scheme = MaterialTheme.colorScheme
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = if (selected) Icons.Outlined.CheckCircle else Icons.Outlined.RadioButtonUnchecked,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = if (selected) scheme.primary else scheme.onSurfaceVariant,
        )
        Spacer(Modifier.size(12.dp))
        // Takes the remaining width, so a long detail wraps inside the row instead of pushing it
        // wider.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = label, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
            Text(text = detail, color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * One editable band: a grade field, an optional start-mark field with fixed "from" and "%"
 * captions, and a remove button. It holds no state of its own. Each edit goes up through the
 * callbacks and comes back as the new grade or from value on the next recomposition.
 */
@Composable
private fun BandRow(
    grade: String,
    from: String,
    showFrom: Boolean = true,
    onGrade: (String) -> Unit,
    onFrom: (String) -> Unit,
    onRemove: () -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The grade field is a fixed 84dp when the mark field shares the row. Otherwise it takes
        // all the width left beside the remove button.
        AppTextField(
            value = grade,
            onValueChange = onGrade,
            modifier = Modifier.then(if (showFrom) Modifier.width(84.dp) else Modifier.weight(1f)),
            placeholder = "A1",
        )
        if (showFrom) {
            Spacer(Modifier.size(8.dp))
            Text(text = "from", color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.size(8.dp))
            // Asks for a numeric keyboard, but the value still arrives as free text. The sort in
            // GradeScaleScreen parses it, and anything non-numeric there counts as -1.0.
            AppTextField(
                value = from,
                onValueChange = onFrom,
                modifier = Modifier.weight(1f),
                placeholder = "91",
                keyboardType = KeyboardType.Number,
            )
            Text(text = " %", color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        // Removes at once, with no confirmation step.
        IconButton(onClick = onRemove) {
            Icon(imageVector = Icons.Outlined.Close, contentDescription = "Remove band", modifier = Modifier.size(18.dp), tint = scheme.onSurfaceVariant)
        }
    }
}

/** The running verdict: clean, or exactly where the scale has a hole. */
@Composable
private fun Validity(state: GradeScaleState) {
    // state.problem is either a message or null. Null means the scale has no gap, and it switches
    // the banner to the secondary colours and the check icon.
    val scheme = MaterialTheme.colorScheme
    val problem = state.problem
    // No banner is drawn for an empty list, so a cleared editor shows no verdict at all.
    if (state.bands.isEmpty()) return
    Row(
        modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(if (problem == null) scheme.secondaryContainer else scheme.errorContainer)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = if (problem == null) Icons.Outlined.CheckCircle else Icons.Outlined.Warning,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = if (problem == null) scheme.onSecondaryContainer else scheme.onErrorContainer,
        )
        Spacer(Modifier.size(10.dp))
        // A problem message is shown word for word as the state supplies it. The fixed sentence
        // appears only when there is no problem.
        Text(
            text = problem ?: "Every mark from 0 to 100 has a grade",
            color = if (problem == null) scheme.onSecondaryContainer else scheme.onErrorContainer,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
