/*
 * Lets a user edit the transport fare bands (name, fare, billing frequency) and pick the
 * school-year months in which transport is not billed. FaresScreen collects FaresState from the
 * view model and shows its Message effects in a snackbar. FaresContent draws only from the state
 * it is given and sends every edit back as a FaresIntent, so the view model owns all changes and
 * the previews can render it without one. Each band row compares its draft with the saved band of
 * the same id to decide whether to show the changed marker. The save bar appears only when the
 * data is loaded and editable.
 */
package online.renlenex.app.feature.transport

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.util.moneyToPaise
import online.renlenex.app.domain.model.BillingFrequency
import online.renlenex.app.domain.model.SCHOOL_YEAR_MONTHS
import online.renlenex.app.domain.model.monthShortName
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppCardHeading
import online.renlenex.app.ui.component.AppFormSubmitBar
import online.renlenex.app.ui.component.AppOutlinedPill
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.AppPanelCardV2
import online.renlenex.app.ui.component.rememberCaretOwnedText
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun FaresScreen(
    onBack: () -> Unit,
    viewModel: FaresViewModel = koinViewModel(),
) {
    // Each new state emitted by the view model recomposes the screen through this delegate.
    val state by viewModel.state.collectAsState()
    // Remembered so the same host, and any snackbar it is showing, survives recomposition.
    val snackbar = remember { SnackbarHostState() }
    // One-shot effects from the view model are shown in the snackbar.
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so it starts once per entry into composition. collect
        // handles effects one at a time and showSnackbar suspends until the message is dismissed,
        // so later messages wait their turn. Effects other than Message are ignored here.
        viewModel.effects.collect { effect ->
            if (effect is FaresEffect.Message) snackbar.showSnackbar(effect.text)
        }
    }

    // Passing the bound onIntent keeps FaresContent free of the view model, which is what lets the
    // previews call it directly.
    FaresContent(
        state = state,
        onIntent = viewModel::onIntent,
        onBack = onBack,
        snackbar = snackbar,
    )
}

/**
 * The default snackbar host lets callers without effects, such as the previews, leave it out.
 */
@Composable
fun FaresContent(
    state: FaresState,
    onIntent: (FaresIntent) -> Unit,
    onBack: () -> Unit,
    snackbar: SnackbarHostState = remember { SnackbarHostState() },
) {
    // The Scaffold's inner padding is passed to the body so the content stays clear of the top and
    // bottom bars.
    Scaffold(
        topBar = {
            faresContentTopBar(onBack)
        },
        bottomBar = {
            faresContentSubmitBar(state, onIntent)
        },
        snackbarHost = {
            faresContentSnackbar(snackbar)
        },
        containerColor = MaterialTheme.colorScheme.background,
        content = { padding: PaddingValues ->
            paddedFaresContent(state, onIntent, padding)
        },
    )
}

@Composable
private fun MonthsCard(
    state: FaresState,
    onIntent: (FaresIntent) -> Unit,
    modifier: Modifier,
) {
    val scheme = MaterialTheme.colorScheme
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The months card's heading sits outside the panel, matching the bands section.
        AppCardHeading(text = "Months transport isn't billed")
        AppPanelCardV2(modifier = Modifier.fillMaxWidth()) { monthsCardColumn(state, scheme, onIntent) }
    }
}

// Fare bands section: heading, the bands panel, the add-band button and any consequence warnings.
@Composable
private fun BandsSection(
    state: FaresState,
    onIntent: (FaresIntent) -> Unit,
    modifier: Modifier,
) {
    // The amber tint colours the consequence warnings below the bands.
    val scheme = MaterialTheme.colorScheme
    val warning = MaterialTheme.extendedColors.tints.amber
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        AppCardHeading("Fare bands")

        AppPanelCardV2(Modifier.fillMaxWidth()) {
            // With no drafts the forEach below draws nothing, so this hint is the panel's only
            // content.
            if (state.drafts.isEmpty()) {
                Text(
                    "No bands yet. Most schools use three or four — " +
                        "Up to 3 km, 3–6 km, Over 6 km — and put every stop in one.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = scheme.onSurfaceVariant,
                    modifier = Modifier.padding(16.dp),
                )
            }
            // Dividers go only between rows (i > 0), never above the first one.
            state.drafts.forEachIndexed { i, draft ->
                if (i > 0) HorizontalDivider(color = scheme.outlineVariant.copy(alpha = 0.6f))
                BandRow(draft = draft, state = state, onIntent = onIntent)
            }
        }

        // In read-only state no band can be added.
        if (state.canEdit) {
            AppOutlinedPill(
                label = "Add a band",
                icon = Icons.Filled.Add,
                onClick = remember(onIntent) { { onIntent(FaresIntent.AddBand) } },
            )
        }

        // Consequences are ready-made lines from the state; the amber surface appears only when
        // there is at least one.
        val consequences = state.consequences
        if (consequences.isNotEmpty()) {
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = warning.colorContainer,
                contentColor = warning.onColorContainer,
            ) {
                ConsequenceList(consequences)
            }
        }
    }
}

// One fare band row: a marker when it differs from the saved band, its editable content,
// a lock or remove control, and any validation error.
@Composable
private fun BandRow(
    draft: BandDraft,
    state: FaresState,
    onIntent: (FaresIntent) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    // Drafts are matched to saved bands by id. The row's error is looked up by draft.key, not by
    // id.
    val was = state.bands.firstOrNull { it.id == draft.id }
    // A band not yet saved counts as changed.
    val changed = was == null ||
        draft.label.trim() != was.label ||
        moneyToPaise(draft.amount) != moneyToPaise(was.amount) ||
        draft.frequency != was.billingFrequency
    val error = state.rowErrors[draft.key]

    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (changed) {
                // The 3dp marker plus the 6dp spacer takes the same 9dp as the spacer alone. The
                // error text below starts at 9dp so it lines up with the content.
                Box(Modifier.width(3.dp).height(28.dp).background(scheme.primary))
            }
            // Keeps the content in line whether or not the marker is shown.
            Spacer(Modifier.width(if (changed) 6.dp else 9.dp))

            // Lets the controls wrap onto more lines on a narrow screen.
            FlowRow(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                itemVerticalAlignment = Alignment.CenterVertically,
            ) {
                // FlowRow's own scope is passed in so bandRowContent can use the row-scoped weight
                // modifier.
                bandRowContent(draft, onIntent, state, scheme, this)
            }

            when {
                // Read-only state shows neither the lock nor the remove button.
                !state.canEdit -> Unit
                // A band that still has stops can't be removed; the lock says why.
                draft.stops > 0 -> Icon(
                    imageVector = Icons.Outlined.Lock,
                    contentDescription = "Move its ${draft.stops} stops to another band first",
                    modifier = Modifier.padding(12.dp).size(18.dp),
                    tint = scheme.onSurfaceVariant,
                )
                else -> IconButton(onClick = { onIntent(FaresIntent.Remove(draft.key)) }) {
                    // This is reached only when the band has no stops, so a removed band never
                    // leaves stops without a band.
                    Icon(
                        Icons.Default.DeleteOutline,
                        contentDescription = "Remove",
                        tint = scheme.onSurfaceVariant,
                    )
                }
            }
        }
        // A validation error for this draft appears under the row, in the error colour.
        if (error != null) {
            Text(
                error,
                color = scheme.error,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(start = 9.dp, top = 4.dp),
            )
        }
    }
}

// ─────────────────────────────── Previews ───────────────────────────────

// Preview state built from the shared preview bands; when edited, band 2 carries an unsaved amount.
fun sampleFaresState(edited: Boolean = true): FaresState {
    // Saved preview bands get stop counts: 58 for band 2 and 20 for every other band, so the lock
    // icon shows on all of them.
    val bands = previewBands.map { it.copy(stops = if (it.id == 2L) 58 else 20) }
    // Drafts copy the saved bands but drop a trailing ".00" from the amount. BandRow compares
    // amounts through moneyToPaise rather than as text, so this different spelling exercises that
    // comparison.
    val drafts = previewBands.map { b ->
        BandDraft(b.id, b.id, b.label, b.amount.removeSuffix(".00"), b.billingFrequency, b.stops)
    }
    // In the edited state only band 2's draft amount is replaced, with "1150". Every other field
    // comes straight from the saved band.
    return FaresState(
        false,
        true,
        bands,
        if (edited) drafts.map { if (it.id == 2L) it.copy(amount = "1150") else it } else drafts,
        setOf(5, 6),
        setOf(5, 6),
    )
}

/**
 * The wide preview uses the edited sample so the changed-row marker can be seen.
 */
@Preview(widthDp = 1250, heightDp = 700)
@Composable
fun FaresWidePreview() { AppTheme(false) { FaresContent(sampleFaresState(true), {}, {}) } }

/**
 * At 400dp wide the band rows' FlowRow has to wrap its fields onto more lines.
 */
@Preview(widthDp = 400, heightDp = 900)
@Composable
fun FaresPhonePreview() { AppTheme(false) { FaresContent(sampleFaresState(false), {}, {}) } }

// ─────────────────────────────── Internals ───────────────────────────────
@Composable
private fun faresScreenState(viewModel: FaresViewModel) = viewModel.state.collectAsState()

@Composable
private fun frequencyPickerOpen() = remember { mutableStateOf(false) }

private fun setFrequencyPickerOpen(open: MutableState<Boolean>, value: Boolean) { open.value = value }

@Composable
private fun faresContentTopBar(onBack: () -> Unit) {
    // The title, back action, subtitle and section label are passed positionally to the shared top
    // bar.
    AppPageTopBar("Fares & months", onBack, "Each stop sits in a fare band", "Transport")
}

@Composable
private fun faresContentSubmitBar(state: FaresState, onIntent: (FaresIntent) -> Unit) {
    // Returning early emits nothing, so the bottom bar slot stays empty while loading or in
    // read-only state.
    if (!state.canEdit || state.loading) return
    // Remembered against onIntent so the submit bar gets a new save lambda only when onIntent
    // changes.
    val save = remember(onIntent) { { onIntent(FaresIntent.Save) } }
    // The bar gets the saving and hasChanges flags from the state, plus the label shown while
    // saving.
    AppFormSubmitBar(
        "Save fares", save,
        state.saving, state.hasChanges, "Saving…",
    )
}

@Composable
private fun faresContentSnackbar(snackbar: SnackbarHostState) { SnackbarHost(hostState = snackbar) }

// Private composable helpers that place the months card and the bands section inside the fares layout.

@Composable
internal fun monthsCardContent(
    state: FaresState,
    onIntent: (FaresIntent) -> Unit,
    modifier: Modifier,
) {
    // Internal wrapper that lets other files in the module place the private MonthsCard.
    MonthsCard(state, onIntent, modifier)
}

@Composable
internal fun bandsSectionContent(
    state: FaresState,
    onIntent: (FaresIntent) -> Unit,
    modifier: Modifier,
) {
    // Internal wrapper that lets other files in the module place the private BandsSection.
    BandsSection(state, onIntent, modifier)
}

@Composable
private fun paddedFaresContent(
    state: FaresState,
    onIntent: (FaresIntent) -> Unit,
    padding: PaddingValues,
) {
    // BoxWithConstraints exposes the available width to the body. The Scaffold padding is applied
    // first so that width excludes the bars.
    BoxWithConstraints(Modifier.fillMaxSize().padding(padding)) {
        faresContentBody(state, onIntent)
    }
}

/**
 * Body of the billing months card: one check per school-year month, then a line on how many months are
 * left unbilled and what that means for the bills.
 */
@Composable
private fun ColumnScope.monthsCardColumn(
    state: FaresState,
    scheme: ColorScheme,
    onIntent: (FaresIntent) -> Unit,
) {
    // maxItemsInEachRow = 6 caps each row of month chips at six, so a long list breaks into rows
    // of at most six even on a wide screen.
    Column(Modifier.padding(16.dp)) {
        FlowRow(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            maxItemsInEachRow = 6,
        ) {
            // state.months holds the months that are not billed. A chip is "on" when its month is
            // in that set. Tapping only sends ToggleMonth, and the chip changes once the new state
            // comes back.
            SCHOOL_YEAR_MONTHS.forEach { month ->
                MonthCheck(
                    month = month,
                    on = state.months.contains(month),
                    enabled = state.canEdit,
                    onToggle = { onIntent(FaresIntent.ToggleMonth(month)) },
                )
            }
        }
        Spacer(Modifier.height(12.dp))
        // Summary of the unbilled months, in amber once any are picked.
        val unbilled = state.months.size
        // Wording follows the count: 0 gives the tap hint, 1 gives "1 month not billed." and 2
        // gives "2 months not billed."
        Text(
            if (unbilled == 0) {
                "Tap a month to stop billing transport in it."
            } else {
                "$unbilled ${if (unbilled == 1) "month" else "months"} not billed."
            },
            style = MaterialTheme.typography.bodySmall,
            fontWeight = FontWeight.Bold,
            color =
                if (unbilled == 0) {
                    // With nothing picked the line stays in the neutral variant colour.
                    scheme.onSurfaceVariant
                } else {
                    // Any picked month turns the summary amber, the same tint the picked chips
                    // use.
                    MaterialTheme.extendedColors.tints.amber.onColorContainer
                },
        )
        // The short gap keeps the explanation close to the summary line above it.
        Spacer(Modifier.height(4.dp))
        // This text is fixed and does not change with the selection.
        Text(
            "Monthly bills for these months leave the bus line off; every other fee still bills. A band " +
                "billed quarterly or per term is billed whole.",
            style = MaterialTheme.typography.bodySmall,
            color = scheme.onSurfaceVariant,
        )
    }
}

@Composable
private fun MonthCheck(
    month: Int,
    on: Boolean,
    enabled: Boolean,
    onToggle: () -> Unit,
) {
    // Picked months are painted in the amber container tint, and unpicked ones stay transparent.
    val amber = MaterialTheme.extendedColors.tints.amber
    val scheme = MaterialTheme.colorScheme
    // The semantics read the state the paint does — "Not billed", not "unchecked".
    Surface(
        onClick = onToggle,
        enabled = enabled,
        modifier =
            Modifier.semantics {
                // Setting selected alongside the custom stateDescription lets accessibility
                // services report the chip as a selected item as well as read the text.
                selected = on
                stateDescription = if (on) "Not billed" else "Billed"
            },
        shape = CircleShape,
        color = if (on) amber.colorContainer else Color.Transparent,
        border = if (on) null else BorderStroke(1.dp, scheme.outlineVariant),
    ) {
        // A picked chip is filled amber with no border and amber text. A month that is still
        // billed is transparent, with an outline border and the normal surface text colour.
        Text(
            monthShortName(month),
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.ExtraBold,
            color = if (on) amber.onColorContainer else scheme.onSurface,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
        )
    }
}

@Composable
private fun ConsequenceList(consequences: List<String>) {
    // Shown only inside BandsSection's amber surface, which supplies the content colour these
    // lines inherit.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Each consequence string is drawn as its own line, in list order.
        consequences.forEach { line ->
            Text(
                line,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/** The band's name, fare, billing frequency and stop count, wrapping on narrow screens. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun bandRowContent(
    draft: BandDraft,
    onIntent: (FaresIntent) -> Unit,
    state: FaresState,
    scheme: ColorScheme,
    scope: FlowRowScope,
) = with(scope) {
        // The name field is at least 140dp wide and takes the row's spare width through weight.
        // The fare field is a fixed 110dp, so on narrow screens the controls wrap instead of
        // shrinking.
        BandField(
            value = draft.label,
            onValueChange = { onIntent(FaresIntent.SetLabel(draft.key, it)) },
            modifier = Modifier.widthIn(min = 140.dp).weight(1f),
            placeholder = "Band name",
            enabled = state.canEdit,
        )
        // numeric only changes the keyboard type. Any typed text is still sent as-is through
        // SetAmount.
        BandField(
            value = draft.amount,
            onValueChange = { onIntent(FaresIntent.SetAmount(draft.key, it)) },
            modifier = Modifier.width(110.dp),
            placeholder = "₹ Fare",
            numeric = true,
            enabled = state.canEdit,
            prefix = "₹ ",
        )
        // The picker shows the draft's current frequency. A pick is sent as SetFrequency for this
        // draft's key.
        FrequencyPicker(
            selected = draft.frequency,
            enabled = state.canEdit,
            onPick = { onIntent(FaresIntent.SetFrequency(draft.key, it)) },
        )
        // The stop count wording follows the number: 0 gives "No stops", 1 gives "1 stop" and 58
        // gives "58 stops".
        Text(
            if (draft.stops == 0) "No stops"
            else "${draft.stops} stop${if (draft.stops == 1) "" else "s"}",
            style = MaterialTheme.typography.bodySmall,
            color = scheme.onSurfaceVariant,
        )
}

@Composable
private fun BandField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier,
    placeholder: String,
    numeric: Boolean = false,
    enabled: Boolean = true,
    prefix: String? = null,
) {
    // Every band field is single-line. The prefix slot is left null when no prefix is given, so
    // plain fields draw no empty prefix.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        placeholder = { Text(placeholder) },
        singleLine = true,
        enabled = enabled,
        keyboardOptions = KeyboardOptions(
            keyboardType = if (numeric) KeyboardType.Number else KeyboardType.Text,
        ),
        prefix = if (prefix != null) { { Text(prefix) } } else null,
        textStyle = MaterialTheme.typography.bodyMedium,
    )
}

@Composable
private fun FrequencyPicker(
    selected: BillingFrequency,
    enabled: Boolean,
    onPick: (BillingFrequency) -> Unit,
) {
    // Each picker instance keeps its own open flag, so opening one row's menu leaves the other
    // rows' menus closed.
    var open by remember { mutableStateOf(false) }
    Box {
        // While editing is disabled the button cannot be pressed, so the menu never opens.
        TextButton(onClick = { open = true }, enabled = enabled) {
            Text(selected.label)
        }
        // Dismissing the menu closes it without a pick. Choosing an item closes the menu first and
        // then reports the frequency through onPick.
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // One-time billing is not offered as a recurring frequency.
            BillingFrequency.entries.filter { it != BillingFrequency.ONE_TIME }.forEach { f ->
                DropdownMenuItem(text = { Text(f.label) }, onClick = {
                    open = false
                    onPick(f)
                })
            }
        }
    }
}
