/*
 * Builds the fee plan editor: a grid of classes against fee-head columns, where each cell is an
 * amount typed as text. FeePlanScreen collects the view model's state and hands it, together with
 * a single onIntent sink, to FeePlanContent. Every edit, pick, save or removal goes back as a
 * FeePlanIntent. The only local state is each cell's caret, the head picked in the narrow view and
 * the add-head dialog's fields. The Scaffold holds a top bar, a bottom save bar and a body that
 * shows a loading shimmer, the load error or the plan. The plan appears as a full table when the
 * width is at least TABLE_BREAKPOINT, and otherwise as a one-head-at-a-time view. Totals and the
 * unpriced count read cell text as doubles, so blank or non-numeric text counts as 0.
 */
package online.renlenex.app.feature.fees.plan

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.BillingFrequency
import online.renlenex.app.domain.model.BillingRule
import online.renlenex.app.domain.model.FeeHead
import online.renlenex.app.domain.model.FeePlan
import online.renlenex.app.domain.model.FeePlanClass
import online.renlenex.app.theme.ColorFamily
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AlertDialogV2
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppCard
import online.renlenex.app.ui.component.AppChoicePills
import online.renlenex.app.ui.component.AppDropdownField
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppGroupedRow
import online.renlenex.app.ui.component.AppHeaderButton
import online.renlenex.app.ui.component.AppPageAction
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.TextButtonV2
import online.renlenex.app.ui.component.rememberCaretOwnedText
import org.koin.compose.viewmodel.koinViewModel

// ── Fee Plan root screen ──────────────────────────────────────────────────────

/**
 * Fee Plan — the fee matrix: one row per class, one fee column per column.
 */
@Composable
fun FeePlanScreen(
    onBack: () -> Unit,
    viewModel: FeePlanViewModel = koinViewModel(),
) {
    // collectAsState recomposes this screen on every new state, and viewModel::onIntent is the one
    // route by which any user action below reaches the view model.
    val state by viewModel.state.collectAsState()
    FeePlanContent(state, viewModel::onIntent, onBack)
}

// Grid layout constants.
private val CLASS_COL_MIN_WIDTH = 160.dp
/**
 * Amount columns never get narrower than this minimum or wider than the maximum below.
 * rememberTableWidths hands any extra width to the Class column instead.
 */
private val AMOUNT_COL_MIN_WIDTH = 128.dp
private val AMOUNT_COL_MAX_WIDTH = 200.dp
private val TOTAL_COL_WIDTH = 130.dp
/**
 * Horizontal padding of the class, amount and total cells in GridRow. It is applied after
 * Modifier.width, so it sits inside the width each cell gets from TableWidths rather than adding
 * to it.
 */
internal val CELL_H_PADDING = 16.dp
/**
 * PlanBody shows the full table when its max width is at or above this value, and HeadView when it
 * is below.
 */
private val TABLE_BREAKPOINT = 700.dp

// Background colour of a class band in the table.
private val BAND_COLOR: Color
    /**
     * The getter is composable, so it reads the current theme on each access and can only be used
     * from composition.
     */
    @Composable get() = MaterialTheme.colorScheme.surfaceContainerLow

/**
 * Root layout of the screen, driven only by FeePlanState. Both dialogs are shown or hidden by
 * state fields, not by local flags.
 */
@Composable
internal fun FeePlanContent(
    state: FeePlanState,
    onIntent: (FeePlanIntent) -> Unit,
    onBack: () -> Unit,
) {
    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        topBar = { FeePlanTopBar(onBack, state, onIntent) },
        bottomBar = { FeePlanBottomBar(state, onIntent) },
    ) { padding ->
        FeePlanPaddedContent(state, onBack, onIntent, padding)
    }

    // The dialog's presence follows isAddingColumn alone. When the flag clears, the dialog leaves
    // composition and its rememberSaveable fields are dropped, so reopening it starts blank.
    if (state.isAddingColumn) {
        // existingNames feeds the dialog's case-insensitive duplicate check on the trimmed name.
        AddColumnDialog(
            existingNames = state.columns.map { it.name },
            onAdd = { name, frequency, rule, prefill -> columnAddedIntent(onIntent, name, frequency, rule, prefill) },
            onDismiss = { onIntent(FeePlanIntent.AddColumnDismissed) },
        )
    }

    // pendingRemoval holds the name of the head awaiting confirmation, and null hides the dialog.
    // The affected-class count from classesCharging decides how the message is worded.
    state.pendingRemoval?.let { name ->
        RemoveColumnDialog(
            name = name,
            affectedClasses = state.classesCharging(name),
            onConfirm = { onIntent(FeePlanIntent.RemoveColumnConfirmed) },
            onDismiss = { onIntent(FeePlanIntent.RemoveColumnDismissed) },
        )
    }
}

/**
 * Full-body error state shown when loading failed. Its Back button calls the same onBack as the
 * top bar.
 */
@Composable
private fun ErrorBody(message: String, onBack: () -> Unit) {
    // Width is capped at 640dp, so on a wide window the banner and button stay a readable width
    // and are centred.
    Column(Modifier.widthIn(max = 640.dp).fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        AppBanner(message, AppBannerType.Error)
        Spacer(Modifier.height(20.dp))
        AppButton("Back", onBack, variant = AppButtonVariant.Secondary)
    }
}

/**
 * Year switcher above the plan. Changing the year sends AcademicYearChanged and leaves any
 * reloading to the view model.
 */
@Composable
private fun Toolbar(state: FeePlanState, wide: Boolean, onIntent: (FeePlanIntent) -> Unit) {
    // The pills only appear with more than one year to choose from. With one year, or none, the
    // toolbar renders nothing.
    if (state.availableYears.size > 1) {
        AppChoicePills(
            label = "Academic year",
            options = state.availableYears.map { it to it },
            selected = state.academicYear,
            onSelect = { onIntent(FeePlanIntent.AcademicYearChanged(it)) },
            nullable = false,
        )
    }
}

/**
 * Three summary tiles above the plan. PlanBody only shows them when there is at least one class
 * and one column.
 */
@Composable
private fun SummaryStrip(
    state: FeePlanState,
    classes: List<FeePlanClass>,
    wide: Boolean,
) {
    // A class counts as unpriced when every column's cell is blank, non-numeric or zero. For
    // example, cells "" and "0.00" both become 0.0, and "abc" parses to null and falls back to
    // 0.0.
    val unpriced = classes.count { klass ->
        state.columns.all { (state.cellText(klass.classId, it.name).toDoubleOrNull() ?: 0.0) == 0.0 }
    }
    // Counts columns whose frequency is not ONE_TIME. The billing rule is not consulted here, only
    // the frequency.
    val recurring = state.columns.count { it.frequency != BillingFrequency.ONE_TIME }
    // weight(1f) on each tile splits the row into three equal widths, whatever the lengths of the
    // labels.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        StatTile(
            label = "Classes",
            value = classes.size.toString(),
            modifier = Modifier.weight(1f),
            // Captions only show on a wide layout.
            caption = if (wide) "in ${state.academicYear}" else null,
        )
        StatTile(
            label = "Fee heads",
            value = state.columns.size.toString(),
            modifier = Modifier.weight(1f),
            caption = if (wide) "$recurring recurring" else null,
        )
        StatTile(
            label = "Not priced yet",
            value = unpriced.toString(),
            modifier = Modifier.weight(1f),
            caption = if (wide) "classes with no fees" else null,
            warn = unpriced > 0,
        )
    }
}

/**
 * A single summary stat card. [caption] may be omitted on a compact layout.
 */
@Composable
private fun StatTile(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    caption: String? = null,
    warn: Boolean = false,
) {
    // scheme and amber are read once per composition and then reused by the texts below.
    val scheme = MaterialTheme.colorScheme

    val amber = MaterialTheme.extendedColors.tints.amber
    AppFlatCard(modifier = modifier) {
        Text(label, color = scheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // softWrap off: the value stays on a single line.
        Text(
            value,
            color = if (warn) amber.onColorContainer else scheme.onSurface,
            style = MaterialTheme.typography.headlineSmall.copy(fontFamily = FontFamily.Monospace),
            softWrap = false, maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
        // The caption line is dropped entirely when null, so on a compact layout the tile is one
        // line shorter.
        if (caption != null) Text(caption, color = scheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * Centred title-and-body card used when there are no classes, or no fee heads, for the year.
 */
@Composable
private fun EmptyState(title: String, body: String) {
    val scheme = MaterialTheme.colorScheme
    PanelCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(vertical = 28.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(title, style = MaterialTheme.typography.titleSmall)
            Spacer(Modifier.height(4.dp))
            Text(body, color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Computes the grid's column widths from the width actually available,
 * widening the amount columns (within their bounds) to fill it.
 */
@Composable
internal fun rememberTableWidths(available: Dp, headCount: Int): TableWidths {
    // The fixed Total and minimum Class widths are taken off first, and the rest is shared between
    // the amount columns. For example, with 1000dp available and 3 heads, 1000 - 160 - 130 = 710,
    // and 710/3 ≈ 236.7 is capped to 200.
    val total = TOTAL_COL_WIDTH
    val forAmounts = available - CLASS_COL_MIN_WIDTH - total
    // headCount is floored at 1 only for the division, so zero heads cannot divide by zero. In
    // that case slack equals forAmounts, and the Class column takes all of it.
    val amount = (forAmounts / headCount.coerceAtLeast(1)).coerceIn(AMOUNT_COL_MIN_WIDTH, AMOUNT_COL_MAX_WIDTH)
    // Slack left over once the amounts hit their ceiling goes to the Class column.
    val slack = forAmounts - amount * headCount
    // Continuing the 1000dp example: slack = 710 - 600 = 110, so klass = 270. With 600dp and 3
    // heads, the amounts clamp up to 128 and slack is -74, which is floored to 0 so klass stays
    // 160.
    val klass = CLASS_COL_MIN_WIDTH + slack.coerceAtLeast(0.dp)
    // content is the sum of every column width. In the 600dp case it is 160 + 384 + 130 = 674,
    // which is wider than the space available. In the 1000dp case it equals 1000.
    val content = klass + (amount * headCount) + total
    return TableWidths(klass, amount, total, content)
}

/**
 * One class row of the plan table: the class name, one editable amount cell
 * per column and the row total. The row background is tinted while hovered.
 */
@Composable
internal fun GridRow(
    state: FeePlanState,
    klass: FeePlanClass,
    w: TableWidths,
    onIntent: (FeePlanIntent) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    // The interaction source is remembered per row, so hover tracking survives recompositions of
    // the row.
    val rowSource = remember { MutableInteractionSource() }
    val rowHovered by rowSource.collectIsHoveredAsState()

    // hoverable comes before background so the tint covers the whole row. Hover is only reported
    // for pointer input, so touch screens never see the tint.
    Row(
        modifier = Modifier
            .hoverable(rowSource)
            .background(
                if (rowHovered) scheme.surfaceContainerLow.copy(alpha = 0.6f)
                else Color.Transparent,
            )
            .padding(vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The class name takes the Class column width and may wrap to two lines before the row
        // grows no further.
        Text(
            text = klass.displayName,
            modifier = Modifier.width(w.klass).padding(horizontal = CELL_H_PADDING, vertical = 0.dp),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            maxLines = 2,
        )
        // Cells follow state.columns order and each uses w.amount, so every row lines up column by
        // column with the others.
        state.columns.forEach { col ->
            val txt = state.cellText(klass.classId, col.name)
            // dirty comes from state and decides the strong fill in GridAmountCell. The cell
            // itself does not compare against saved values.
            val dirty = state.cellIsDirty(klass.classId, col.name)
            // onChange is remembered and keyed on onIntent, klass and col, so its identity stays
            // stable across recompositions. GridAmountCell keys its own onValueChange on onChange,
            // so a stable lambda avoids rebuilding it.
            GridAmountCell(
                text = txt,
                dirty = dirty,
                modifier = Modifier.width(w.amount).padding(horizontal = CELL_H_PADDING, vertical = 0.dp),
                onChange = remember(onIntent, klass, col) {
                    { text -> onIntent(FeePlanIntent.CellChanged(klass.classId, col.name, text)) }
                },
            )
        }
        // The row total is recomputed from the cell texts on each recomposition, so it follows
        // every keystroke that reaches state.
        Text(
            text = rowTotal(state, klass),
            modifier = Modifier.width(w.total).padding(horizontal = CELL_H_PADDING, vertical = 0.dp),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.End,
        )
    }
}

/**
 * Wide-layout table: a card around planTableBody, which supplies the available width through
 * BoxWithConstraints.
 */
@Composable
private fun PlanTable(
    state: FeePlanState,
    classes: List<FeePlanClass>,
    onIntent: (FeePlanIntent) -> Unit,
) {
    // The scheme is read here and passed down, so the table body gets the colours without reading
    // the theme itself.
    val scheme = MaterialTheme.colorScheme
    PanelCard(modifier = Modifier.fillMaxWidth()) {
        planTableBody(state, scheme, classes, onIntent)
    }
}

/**
 * Bare amount field inside a grid cell. Non-empty cells get a soft tint;
 * dirty cells get the stronger primaryContainer wash.
 */
@Composable
private fun GridAmountCell(
    text: String,
    dirty: Boolean,
    modifier: Modifier,
    onChange: (String) -> Unit
) {
    // The interaction source is owned by this cell, and its focus state drives the primary border
    // drawn in the decoration box.
    val scheme = MaterialTheme.colorScheme
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    val shape = RoundedCornerShape(10.dp)
    // Order matters: dirty wins over non-empty, and only a blank, clean cell gets the neutral
    // grey. For example, a cell edited back to "" but still dirty keeps the strong fill.
    val fill = when {
        dirty -> scheme.primaryContainer
        text.isNotEmpty() -> scheme.primaryContainer.copy(alpha = 0.35f)
        else -> scheme.surfaceContainerHigh.copy(alpha = 0.5f)
    }
    // field is the cell's own MutableState<TextFieldValue>. The BasicTextField displays it, and
    // onAmountValueChange writes to it, which keeps the caret and selection local while the text
    // goes up through onChange.
    val field = rememberCaretOwnedText(text)
    // The handler is remembered and keyed on field, text and onChange. Filtering and the decision
    // to report a change both live in onAmountValueChange.
    BasicTextField(
        value = field.value,
        onValueChange = remember(field, text, onChange) {
            { next: TextFieldValue ->
                onAmountValueChange(field, text, onChange, next)
            }
        },
        modifier = modifier,
        singleLine = true,
        textStyle = MaterialTheme.typography.bodyLarge.copy(
            color = scheme.onSurface,
            textAlign = TextAlign.Center
        ),
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Decimal
        ),
        interactionSource = interaction,
        cursorBrush = SolidColor(scheme.primary),
        decorationBox = { inner ->
            Box(
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = 42.dp)
                    .clip(shape)
                    .background(fill)
                    .then(if (focused) Modifier.border(1.5.dp, scheme.primary, shape) else Modifier)
                    .padding(horizontal = 8.dp, vertical = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                // The "0" hint follows the committed text passed in, not the field's local value,
                // and is drawn under the typed text only while that text is empty.
                if (text.isEmpty()) {
                    Text(
                        "0",
                        style = MaterialTheme.typography.bodyLarge,
                        color = scheme.onSurfaceVariant,
                        textAlign = TextAlign.Center
                    )
                }
                // inner() is placed after the hint, so the editable text and the caret draw on top
                // of it.
                inner()
            }
        }
    )
}

/**
 * Thin wrapper that puts the table or an empty state on the shared flat card surface.
 */
@Composable
private fun PanelCard(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    AppFlatCard(modifier = modifier) { content() }
}

/**
 * Compact remove control. Its only behaviour is calling onClick, so any confirmation is up to the
 * caller.
 */
@Composable
internal fun RemoveHeadButton(onClick: () -> Unit) {
    // The 22dp button holds a 16dp icon, which keeps it small enough to sit inside a column
    // header.
    IconButton(onClick = onClick, modifier = Modifier.size(22.dp)) {
        Icon(
            Icons.Default.Close,
            contentDescription = "Remove fee head",
            tint = MaterialTheme.colorScheme.error,
            modifier = Modifier.size(16.dp)
        )
    }
}

/**
 * Confirmation before a head is removed. Both buttons only forward to the callbacks, and the
 * dialog closes when the state's pendingRemoval clears.
 */
@Composable
private fun RemoveColumnDialog(
    name: String,
    affectedClasses: Int,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    AlertDialogV2(
        onDismissRequest = onDismiss,
        confirmButton = { removeColumnConfirmButton(onConfirm) },
        dismissButton = { removeColumnDismissButton(onDismiss) },
        title = { removeColumnText(name) },
        text = {
            Text(
                removeColumnDialogMessage(affectedClasses, name),
                style = MaterialTheme.typography.bodyMedium
            )
        }
    )
}

/**
 * Uppercased, full-width label in the muted colour. align lets a caller set it flush right, for
 * example above a total.
 */
@Composable
internal fun FooterLabel(text: String, align: TextAlign = TextAlign.Start) {
    Text(
        text = text.uppercase(),
        modifier = Modifier.fillMaxWidth(),
        textAlign = align,
        style = MaterialTheme.typography.labelMedium,
        fontWeight = FontWeight.SemiBold,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

// Head view of the fee plan screen: a card for the picked fee head, then one row per class.
@Composable
private fun HeadView(
    state: FeePlanState,
    classes: List<FeePlanClass>,
    onIntent: (FeePlanIntent) -> Unit,
) {
    // The picked head is local UI state. Switching heads here sends no intent and leaves the plan
    // data untouched.
    val scheme = MaterialTheme.colorScheme
    // The head is remembered by name, not position, and survives recreation through
    // rememberSaveable.
    val picked = rememberSaveable { mutableStateOf(state.columns.firstOrNull()?.name.orEmpty()) }
    // Falls back to the first head when the saved name no longer matches a column; PlanBody shows
    // this view only when there is at least one column.
    val column = state.columns.firstOrNull { it.name == picked.value } ?: state.columns.first()

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // head card: the heads to pick from, the picked head's caption and its remove action
        AppFlatCard(Modifier.fillMaxWidth()) {
            flatCardContent(state, column, picked, scheme, onIntent)
        }

        // class rows: each class's amount for the picked head
        Column {
            // Blank or non-numeric text counts as 0.0 here. With no columns at all, all() is true,
            // so every class reads as unpriced.
            classes.forEachIndexed { i, klass ->
                // A class is unpriced when every head is blank or zero for it.
                val unpriced = state.columns.all { c ->
                    (state.cellText(klass.classId, c.name).toDoubleOrNull() ?: 0.0) == 0.0
                }
                // Each class becomes one grouped row, built from its position and the class count.
                AppGroupedRow(i, classes.size, null) {
                    // HeadCell receives the picked column and the unpriced flag, which is worked
                    // out across all heads, not just the one shown.
                    HeadCell(state, klass, column, onIntent, unpriced, scheme)
                }
            }
        }

        // head total
        Row(Modifier.fillMaxWidth()) {
            Text(
                "Head total across classes",
                style = MaterialTheme.typography.bodySmall,
                color = scheme.onSurfaceVariant,
            )
            Spacer(Modifier.weight(1f))
            // The head total sums this column's cells over the classes passed in, and shows "—"
            // when the sum is zero.
            Text(columnTotal(state, classes, column.name), style = MaterialTheme.typography.titleMedium, color = scheme.onSurface)
        }
    }
}

/**
 * The when covers every BillingRule entry, so adding a rule will not compile until it gets a
 * caption here. Only EVERY_CYCLE shows the frequency's label.
 */
internal fun columnCaption(column: PlanColumn): String = when (column.rule) {
    BillingRule.EVERY_CYCLE -> column.frequency.label.uppercase()
    BillingRule.ON_ADMISSION -> "ON ADMISSION"
    BillingRule.ONE_TIME_CHARGE -> "ONE-TIME CHARGE"
}

/**
 * Sums every column's cell for the class, reading blank or non-numeric text as 0.0. For example,
 * "2000.00" + "" + "150.5" gives 2150.5, which displays as "₹2150.5". A zero sum shows "—" rather
 * than "₹0".
 */
internal fun rowTotal(state: FeePlanState, klass: FeePlanClass): String {
    val total = state.columns.sumOf { c -> state.cellText(klass.classId, c.name).toDoubleOrNull() ?: 0.0 }
    return if (total == 0.0) "—" else "₹${formatAmount(total)}"
}

internal fun columnTotal(state: FeePlanState, classes: List<FeePlanClass>, columnName: String): String {
    // Same parsing as rowTotal, but down one column across the given classes. For example,
    // "2000.00" and "2200.00" give "₹4200".
    val total = classes.sumOf { k -> state.cellText(k.classId, columnName).toDoubleOrNull() ?: 0.0 }
    return if (total == 0.0) "—" else "₹${formatAmount(total)}"
}

// Renders a double without a trailing ".0" for whole amounts; other amounts are
// rounded to two decimals.
private fun formatAmount(value: Double): String =
    if (value == value.toLong().toDouble()) value.toLong().toString()
    else java.math.BigDecimal.valueOf(value).setScale(2, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()

// Top bar; the "Add fee head" action only appears once the plan has loaded without error.
@Composable
private fun FeePlanTopBar(
    onBack: () -> Unit,
    state: FeePlanState,
    onIntent: (FeePlanIntent) -> Unit,
) {
    // The subtitle is dropped when the year is blank, for example before the plan has loaded.
    AppPageTopBar(
        title = "Fee plan",
        onBack = onBack,
        subtitle = state.academicYear.takeIf { it.isNotBlank() }?.let { "$it · every class's fees" },
        eyebrow = "Fees",
        actions = {
            if (!state.isLoading && state.loadError == null) {
                // The click lambda is remembered and keyed on onIntent. The dialog only opens once
                // the view model sets isAddingColumn.
                AppHeaderButton(
                    action = AppPageAction("Add fee head", Icons.Outlined.Add, remember(onIntent) { { onIntent(FeePlanIntent.AddColumnClicked) } }),
                )
            }
        },
    )
}

/**
 * The bottom bar is just the SaveBar, which renders nothing while there is nothing to save.
 */
@Composable
private fun FeePlanBottomBar(state: FeePlanState, onIntent: (FeePlanIntent) -> Unit) {
    SaveBar(state, onIntent)
}

// Body switches between a loading shimmer, the load error and the plan itself.
@Composable
private fun FeePlanPaddedContent(
    state: FeePlanState,
    onBack: () -> Unit,
    onIntent: (FeePlanIntent) -> Unit,
    padding: PaddingValues,
) {
    // Applying the Scaffold padding keeps the body clear of the top bar and the save bar.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(padding),
        contentAlignment = Alignment.TopCenter,
    ) {
        // isLoading is checked first, so the shimmer wins even if a load error is also set.
        when {
            state.isLoading -> Box(Modifier.padding(16.dp), contentAlignment = Alignment.TopStart) {
                // Six placeholder rows stand in for the plan while it loads.
                AppRowsShimmer(rows = 6, false)
            }
            state.loadError != null -> ErrorBody(message = state.loadError, onBack = onBack)
            else -> PlanBody(state = state, onIntent = onIntent)
        }
    }
}

/** Forwards a new column as a [FeePlanIntent.ColumnAdded]. */
private fun columnAddedIntent(
    onIntent: (FeePlanIntent) -> Unit,
    name: String,
    frequency: BillingFrequency,
    rule: BillingRule,
    prefill: String?,
) {
    // Passes the dialog's values through unchanged. The dialog itself does not close here.
    onIntent(FeePlanIntent.ColumnAdded(name, frequency, rule, prefill))
}

/** Banner for a failed save; an absent error shows an empty banner. */
@Composable
private fun AnimatedVisibilityScope.SaveErrorSection(state: FeePlanState) {
    Column {
        // AnimatedVisibility keeps drawing its content during the exit animation, after saveError
        // has already become null. orEmpty covers that window.
        AppBanner(state.saveError.orEmpty(), AppBannerType.Error)
        Spacer(Modifier.height(16.dp))
    }
}

/** Banner summarising the last save; missing counts show as 0. */
@Composable
private fun AnimatedVisibilityScope.SaveSuccessSection(state: FeePlanState) {
    // For the same reason, lastSave is null while the banner animates out, so each count falls
    // back to 0 instead of failing.
    val s = state.lastSave
    Column {
        AppBanner(
            "Saved — ${s?.created ?: 0} added, ${s?.updated ?: 0} re-priced, " +
                "${s?.removed ?: 0} removed. Changes apply to future invoices only.",
            AppBannerType.Success,
        )
        Spacer(Modifier.height(16.dp))
    }
}

/**
 * Loaded-plan body: toolbar, save banners, then the empty state, or the summary plus table or head
 * view.
 */
@Composable
private fun PlanBody(
    state: FeePlanState,
    onIntent: (FeePlanIntent) -> Unit,
) {
    BoxWithConstraints {
        // wide is measured from the space this body actually gets, not from the screen size, so
        // the layout switch follows the Scaffold content area.
        val wide = maxWidth >= TABLE_BREAKPOINT
        // Content is capped at 1100dp and the whole body scrolls vertically, so long class lists
        // scroll together with the summary above them.
        Column(
            modifier = Modifier
                .widthIn(max = 1100.dp)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = if (wide) 24.dp else 16.dp)
                .padding(top = 16.dp, bottom = 32.dp),
            verticalArrangement = Arrangement.Top,
        ) {
            // ── Toolbar: year + actions ───────────────────────────────────────
            Toolbar(state, wide, onIntent)

            Spacer(Modifier.height(16.dp))

            // ── Last-save banner — surfaces error / success ────────
            AnimatedVisibility(
                visible = state.saveError != null,
                enter = fadeIn() + expandVertically(),
                exit = fadeOut() + shrinkVertically(),
            ) { SaveErrorSection(state) }

            AnimatedVisibility(
                visible = state.lastSave != null,
                enter = fadeIn() + expandVertically(),
                exit = fadeOut() + shrinkVertically(),
            ) { SaveSuccessSection(state) }

            // A null plan yields an empty class list and so shows the "No classes" message.
            val plan = state.plan
            val classes = plan?.classes.orEmpty()
            when {
                // The no-classes check comes before the no-heads check, so a year without classes
                // never prompts for fee heads.
                classes.isEmpty() -> {
                    EmptyState(
                        title = "No classes for ${state.academicYear}",
                        body = "Create the classes for this year first, then come back to set what each one is charged.",
                    )
                }
                state.columns.isEmpty() -> {
                    EmptyState(
                        title = "No fee heads yet",
                        body = "Add your first fee head — Tuition, Transport, Books — then fill in each class's amount and save.",
                    )
                }
                else -> {
                    SummaryStrip(state, classes, wide)
                    Spacer(Modifier.height(16.dp))

                    // Wide layouts get the full matrix. Narrow ones show one head at a time
                    // through HeadView.
                    if (wide) {
                        PlanTable(state, classes, onIntent)
                    } else {
                        HeadView(state, classes, onIntent)
                    }
                }
            }
        }
    }
}

// This file holds one part of the fee plan screen: the table body, a grid row,
// the amount cell with its focus border, the panel card and the remove-column
// dialog buttons. The members below live in other parts and are used here:
//
// @Composable fun PlanTable(state: FeePlanState, classes: List<FeePlanClass>, onIntent: (FeePlanIntent) -> Unit)
// @Composable fun GridRow(state: FeePlanState, klass: FeePlanClass, w: TableWidths, onIntent: (FeePlanIntent) -> Unit)
// @Composable fun GridAmountCell(text: String, dirty: Boolean, modifier: Modifier, onChange: (String) -> Unit)
// @Composable fun PanelCard(modifier: Modifier, content: @Composable () -> Unit)
// @Composable fun RemoveHeadButton(onClick: () -> Unit)
// private fun gridAmountCellFocused(focused: State<Boolean>): Boolean
// @Composable private fun planTableBoxContent(state: FeePlanState, scheme: ColorScheme, classes: List<FeePlanClass>, onIntent: (FeePlanIntent) -> Unit, scope: BoxWithConstraintsScope)
@Composable
private fun planTableBody(
    state: FeePlanState,
    scheme: ColorScheme,
    classes: List<FeePlanClass>,
    onIntent: (FeePlanIntent) -> Unit,
) {
    // BoxWithConstraints gives PlanTableContent the card's width constraints to lay the table out
    // in.
    BoxWithConstraints {
        PlanTableContent(state, scheme, classes, onIntent)
    }
}

/**
 * Composable pass-through to PlanTable with the same arguments.
 */
@Composable
private fun planTableRecompose(state: FeePlanState, classes: List<FeePlanClass>, onIntent: (FeePlanIntent) -> Unit) { PlanTable(state, classes, onIntent) }

/**
 * Builds the same CellChanged intent that GridRow's remembered lambda sends: class id, column name
 * and the new text.
 */
private fun onCellChanged(onIntent: (FeePlanIntent) -> Unit, klass: FeePlanClass, column: PlanColumn, value: String) { onIntent(FeePlanIntent.CellChanged(klass.classId, column.name, value)) }

@Composable
private fun gridRowRecompose(state: FeePlanState, klass: FeePlanClass, w: TableWidths, onIntent: (FeePlanIntent) -> Unit) { GridRow(state, klass, w, onIntent) }

/**
 * Rejected input is dropped without touching field, so the keystroke simply does not appear. For
 * example, "12a" is refused, and so is any 13-character text such as "12345678901.5".
 */
private fun onAmountValueChange(field: MutableState<TextFieldValue>, text: String, onChange: (String) -> Unit, value: TextFieldValue) {
    // Accept at most 12 characters, digits and dots only.
    if (value.text.length <= 12 && value.text.all { it.isDigit() || it == '.' }) {
        field.value = value
        // Edits that only move the caret or selection update field but are not reported. onChange
        // fires only when the text differs from the committed one.
        if (value.text != text) onChange(value.text)
    }
}

/**
 * Composable pass-through to GridAmountCell.
 */
@Composable
private fun gridAmountCellRecompose(text: String, dirty: Boolean, modifier: Modifier, onChange: (String) -> Unit) { GridAmountCell(text, dirty, modifier, onChange) }

/**
 * Calls content directly. The ColumnScope argument is not used in the body.
 */
@Composable
private fun panelCardContent(scope: ColumnScope, content: @Composable () -> Unit) {
    content()
}

/**
 * Composable pass-through to PanelCard.
 */
@Composable
private fun panelCardRecompose(modifier: Modifier, content: @Composable () -> Unit) { PanelCard(modifier, content) }

/**
 * Composable pass-through to RemoveHeadButton.
 */
@Composable
private fun removeHeadButtonRecompose(onClick: () -> Unit) { RemoveHeadButton(onClick) }

/**
 * Confirm button of the removal dialog, labelled "Remove".
 */
@Composable
private fun removeColumnConfirmButton(onConfirm: () -> Unit) {
    TextButtonV2(onClick = onConfirm, content = { Text("Remove") })
}

/**
 * Dismiss button of the removal dialog, labelled "Cancel".
 */
@Composable
private fun removeColumnDismissButton(onDismiss: () -> Unit) {
    TextButtonV2(
        onClick = onDismiss,
        content = { Text("Cancel") },
    )
}

/**
 * Dialog title that names the head, for example "Remove Tuition?".
 */
@Composable
private fun removeColumnText(name: String) {
    Text("Remove $name?")
}

/**
 * Message text of the Remove-fee-head confirmation, worded by how many classes the head is charged to.
 */
private fun removeColumnDialogMessage(affectedCount: Int, headName: String): String {
    // With zero classes the message is fixed and omits the name. One class reads "class", and any
    // other count reads "classes", for example "Tuition is charged to 3 classes."
    return if (affectedCount == 0) {
        "This fee head isn't charged to any class, so removing it changes nothing that's been billed."
    } else {
        val noun = if (affectedCount == 1) "class" else "classes"
        "$headName is charged to $affectedCount $noun. Removing it clears those amounts when you save — " +
            "future invoices stop carrying the head, and invoices already issued are unchanged."
    }
}

/**
 * A bordered numeric amount cell. Input is limited to digits and '.'. The local [field] state holds the
 * cursor + selection so typing is smooth; we report only *real* text changes upward. A subtle primary
 * tint marks a cell that differs from the saved value so the dirty cell is findable at a glance.
 */
@Composable
internal fun AmountField(
    text: String,
    dirty: Boolean,
    modifier: Modifier,
    onChange: (String) -> Unit,
) {
    // Unlike GridAmountCell, this field keeps its caret state itself, with remember plus a
    // LaunchedEffect.
    val scheme = MaterialTheme.colorScheme
    // Preserve the caret + selection across recompositions.
    var field by remember { mutableStateOf(TextFieldValue(text, TextRange(text.length))) }
    // Follow external changes to the committed amount (only adopt the incoming text when it differs
    // from what the field already shows).
    LaunchedEffect(text) {
        // Adopts the incoming text and moves the caret to the end only when it differs, for
        // example after a discard. When the incoming text echoes what the user just typed, the
        // caret stays where it is.
        if (field.text != text) field = TextFieldValue(text, TextRange(text.length))
    }
    BasicTextField(
        value = field,
        onValueChange = { new ->
            // Accept only digits and '.', at most 12 characters.
            if (new.text.length <= 12 && new.text.all { it.isDigit() || it == '.' }) {
                // The local value is updated first, so the caret moves even when the text is
                // unchanged. The onChange check below then reports only real text edits.
                field = new
                if (new.text != text) onChange(new.text)
            }
        },
        singleLine = true,
        textStyle = MaterialTheme.typography.bodyMedium.copy(
            color = scheme.onSurface,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.End,
        ),
        cursorBrush = SolidColor(scheme.primary),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        modifier = modifier,
        // A bordered box with a ₹ cue ahead of the amount, and a faint dash while the amount is empty.
        decorationBox = { inner ->
            Row(
                modifier = Modifier
                    .background(
                        color = if (dirty) scheme.primaryContainer.copy(alpha = 0.5f) else scheme.surfaceContainerLowest,
                        shape = RoundedCornerShape(10.dp),
                    )
                    .border(
                        width = if (dirty) 1.5.dp else 1.dp,
                        color = if (dirty) scheme.primary else scheme.outlineVariant,
                        shape = RoundedCornerShape(10.dp),
                    )
                    .padding(horizontal = 10.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The ₹ sign dims to 40% while the committed amount is empty.
                Text(
                    text = "₹",
                    style = MaterialTheme.typography.bodyMedium,
                    color = scheme.onSurfaceVariant.copy(alpha = if (text.isEmpty()) 0.4f else 1f),
                )
                Box(contentAlignment = Alignment.CenterEnd, modifier = Modifier.weight(1f)) {
                    // The dash hint, like GridAmountCell's "0", keys off the committed text rather
                    // than the local field.
                    if (text.isEmpty()) {
                        Text(
                            text = "—",
                            style = MaterialTheme.typography.bodyMedium,
                            color = scheme.onSurfaceVariant.copy(alpha = 0.5f),
                        )
                    }
                    inner()
                }
            }
        },
    )
}

/**
 * Bottom action bar. It shows the unsaved-change count plus Discard and Save, and both buttons
 * only send intents.
 */
@Composable
private fun SaveBar(state: FeePlanState, onIntent: (FeePlanIntent) -> Unit, modifier: Modifier = Modifier) {
    val amber = MaterialTheme.extendedColors.tints.amber
    // Shown while there are unsaved cells, and while a save runs.
    if (!state.hasChanges && !state.isSaving) return
    AppFlatCard(modifier = modifier.padding(12.dp)) {
        Row(
            Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // changeCount picks the noun, for example "1 change" and "3 changes".
            Text(
                text = "${state.changeCount} ${if (state.changeCount == 1) "change" else "changes"} not saved — future bills use the new amounts; bills already published keep theirs.",
                style = MaterialTheme.typography.bodySmall,
                color = amber.onColorContainer,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f),
            )
            AppButton(
                text = "Discard",
                onClick = { onIntent(FeePlanIntent.DiscardChanges) },
                variant = AppButtonVariant.Secondary,
                fullWidth = false,
            )
            // While isSaving is set, the button shows its loading state with "Saving…".
            AppButton(
                text = "Save changes",
                onClick = { onIntent(FeePlanIntent.SaveClicked) },
                loading = state.isSaving,
                loadingText = "Saving…",
                fullWidth = false,
            )
        }
    }
}

/**
 * A null pick is ignored, and any other value replaces the saved head name.
 */
private fun headViewOnPicked(pickedDelegate: MutableState<String>, it: String?) {
    if (it != null) { val n = it; pickedDelegate.value = n }
}

/** Card content for one fee head column: head picker, caption and a remove action. */
@Composable
private fun ColumnScope.flatCardContent(
    state: FeePlanState,
    column: PlanColumn,
    picked: MutableState<String>,
    scheme: ColorScheme,
    onIntent: (FeePlanIntent) -> Unit,
) {
    // Card body of HeadView: pills for switching heads, the picked head's caption and a Remove
    // link.
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Pills use the head name as both label and key, which assumes names are unique.
        // AddColumnDialog enforces this case-insensitively.
        AppChoicePills(
            label = "Fee head",
            options = state.columns.map { it.name to it.name },
            selected = column.name,
            onSelect = remember(picked) { { picked.value = it } },
            nullable = false,
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The caption is lowercased and then given a leading capital, so "ON ADMISSION" shows
            // as "On admission" and "ONE-TIME CHARGE" as "One-time charge".
            Text(
                columnCaption(column).lowercase().replaceFirstChar { it.uppercase() },
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodySmall,
                color = scheme.onSurfaceVariant,
            )
            // Remove only sends RemoveColumnClicked with the head's name. Nothing is removed here.
            Text(
                "Remove",
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .clickable { onIntent(FeePlanIntent.RemoveColumnClicked(column.name)) }
                    .padding(6.dp),
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.ExtraBold,
                color = MaterialTheme.colorScheme.error,
            )
        }
    }
}

/**
 * Dialog for a new fee head. It validates the name, collects a rule, a cycle and an optional
 * prefill, and hands the trimmed values to onAdd.
 */
@Composable
private fun AddColumnDialog(
    existingNames: List<String>,
    onAdd: (name: String, frequency: BillingFrequency, rule: BillingRule, prefill: String) -> Unit,
    onDismiss: () -> Unit,
) {
    // All fields use rememberSaveable, so typed values survive a configuration change while the
    // dialog stays open.
    var name by rememberSaveable { mutableStateOf("") }
    var nameError by rememberSaveable { mutableStateOf<String?>(null) }
    // The rule defaults to the first BillingRule entry, and the frequency to MONTHLY.
    var rule by rememberSaveable { mutableStateOf(BillingRule.entries.first()) }
    var frequency by rememberSaveable { mutableStateOf(BillingFrequency.MONTHLY) }
    var prefill by rememberSaveable { mutableStateOf("") }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Add a fee column") },
        confirmButton = {
            TextButton(
                onClick = {
                    val trimmed = name.trim()
                    when {
                        // Names are trimmed before checking. For example, "  " is rejected as
                        // empty, and "tuition " clashes with an existing "Tuition".
                        trimmed.isEmpty() -> nameError = "Enter a name"
                        existingNames.any { it.equals(trimmed, ignoreCase = true) } ->
                            nameError = "That name is already used"
                        else -> onAdd(trimmed, frequency, rule, prefill.trim())
                    }
                },
            ) { Text("Add") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        },
        text = {
            Column(Modifier) {
                AppTextField(
                    value = name,
                    onValueChange = { name = it; nameError = null },
                    label = "Fee head name",
                    placeholder = "e.g. Transport",
                    isError = nameError != null,
                    errorText = nameError,
                )
                Spacer(Modifier.height(12.dp))
                AppDropdownField(
                    label = "Charge type",
                    options = BillingRule.entries.map { it.label to it },
                    selected = rule.label,
                    onSelected = { rule = it },
                )
                // Explains what the chosen charge type does.
                Spacer(Modifier.height(4.dp))
                Text(
                    rule.description,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // For one-time rules the cycle picker is hidden, but the last selected frequency
                // is still passed to onAdd.
                if (!rule.isOnce) {
                    Spacer(Modifier.height(12.dp))
                    AppDropdownField(
                        label = "Billing cycle",
                        options = BillingFrequency.entries
                            .filter { it != BillingFrequency.ONE_TIME }
                            .map { it.label to it },
                        selected = frequency.label,
                        onSelected = { frequency = it },
                    )
                }
                Spacer(Modifier.height(12.dp))
                // The prefill is trimmed on Add but not checked as a number here, and a blank
                // value is passed as "".
                AppTextField(
                    value = prefill,
                    onValueChange = { prefill = it },
                    label = "Amount for all classes (optional)",
                    placeholder = "Leave blank to fill per class",
                    keyboardType = KeyboardType.Decimal,
                    supportingText = "Pre-fills every class's cell; you can still adjust each one before saving.",
                )
            }
        },
    )
}

/** A sample plan of three classes for the previews. */
internal fun samplePlan() = FeePlan(
    "2026-27", 1L,
    listOf(
        FeePlanClass(1L, "Class 1", null, listOf(FeeHead(1, "Tuition", "2000.00", BillingFrequency.MONTHLY, false))),
        FeePlanClass(2L, "Class 2", null, listOf(FeeHead(2, "Tuition", "2200.00", BillingFrequency.MONTHLY, false),
            FeeHead(3, "Admission Fee", "5000.00", BillingFrequency.ONE_TIME, true, BillingRule.ON_ADMISSION))),
        FeePlanClass(3L, "Class 3", "A", emptyList()),
    ),
)
