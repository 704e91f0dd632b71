package online.renlenex.app.feature.exams

import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import online.renlenex.app.core.navigation.effectiveWidth
import online.renlenex.app.domain.model.ExamComponent
import online.renlenex.app.domain.model.ExamPaper
import online.renlenex.app.domain.model.ExamStatus
import online.renlenex.app.domain.model.MarkState
import online.renlenex.app.domain.model.MarksRoster
import online.renlenex.app.domain.model.MarksRosterEntry
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.BadgeTints
import online.renlenex.app.theme.ColorFamily
import online.renlenex.app.theme.LocalBadgeTints
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppGroupedSlice
import online.renlenex.app.ui.component.AppMarkBox
import online.renlenex.app.ui.component.AppMarkBoxTone
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.AppToggleChip
import online.renlenex.app.ui.component.TextButtonV2
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.material3.Scaffold
import androidx.compose.material3.HorizontalDivider
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.AppLoadingBlock
import online.renlenex.app.ui.component.dismissKeyboardOnTap

// Width of the mark input fields on the marks entry screen.
private val MARK_FIELD_WIDTH = 72.dp

/**
 * The three ids reach the view model positionally through parametersOf, so their order here must
 * match the order its definition reads them in. The paperId default is -1.
 */
@Composable
fun MarksEntryScreen(
    examId: Long,
    classId: Long,
    paperId: Long = -1L,
    onBack: () -> Unit,
    viewModel: MarksEntryViewModel = koinViewModel { parametersOf(examId, classId, paperId) },
) {
    // Collection pauses while the lifecycle is below STARTED, so state may lag until the screen is
    // visible again.
    val stateRef = viewModel.state.collectAsStateWithLifecycle()
    val state by stateRef
    val roster = state.roster
    val klass = roster?.let {
        // listOfNotNull drops a missing section, so the label reads "Class 8" with no trailing
        // space.
        listOfNotNull(it.className, it.section).joinToString(" ")
    }
    // Without a roster the title is just "Marks". With a single paper the screen names it:
    // "Maths · Class 8 A"; otherwise it reads as the class alone.
    val title = when {
        klass == null -> "Marks"
        state.paper != null && state.papers.size == 1 ->
            "${state.paper!!.subjectName} · $klass"
        else -> klass
    }
    val subtitle = state.paper
        ?.let { paper ->
        // A part replaces the paper's "out of N · pass M" with its own name and ceiling.
        val part = state.component
        val exam = state.roster?.examName
        // A lone paper is already the screen's title, so only when there are several papers
        // does the subject lead here.
        val head = if (state.papers.size == 1) exam
            else listOfNotNull(paper.subjectName, exam).joinToString(" · ")
        when {
            paper.gradedOnly -> "$head · graded"
            // gradedOnly is checked first, so a graded paper never shows a part's ceiling, even
            // when a part is set.
            part != null -> "$head · ${part.name} out of ${part.maxMarks.trimZeroes()}"
            else -> "$head · out of ${paper.maxMarks.trimZeroes()} · pass ${paper.passMarks.trimZeroes()}"
        }
    }

    // Both BACK and the top-bar arrow route here. A dirty sheet stops for one prompt; a clean one
    // simply leaves.
    val leave: () -> Unit = {
        if (state.hasUnsaved) {
            // This does not leave. It only raises the discard prompt, and onBack runs from that
            // dialog's confirm button.
            viewModel.onIntent(MarksEntryIntent.DiscardRequested)
        } else {
            onBack()
        }
    }

    BackHandler(enabled = state.hasUnsaved) { leave() }

    BoxWithConstraints(Modifier.fillMaxSize()) {
        ScreenBody(
            state = state,
            title = title,
            subtitle = subtitle,
            onLeave = leave,
            onIntent = viewModel::onIntent,
        )
    }

    // Each dialog has its own flag, so nothing here stops two of them from showing at once.
    if (state.confirmDiscard) {
        AlertDialog(
            onDismissRequest = remember(viewModel) {
                { viewModel.onIntent(MarksEntryIntent.DiscardDismissed) }
            },
            confirmButton = {
                DiscardConfirmButton(viewModel, onBack)
            },
            dismissButton = {
                DiscardButton(viewModel)
            },
            title = {
                Text("Leave without saving")
            },
            text = {
                DirtyCountText(stateRef)
            },
        )
    }
    if (state.askReason) {
        AlertDialog(
            onDismissRequest = remember(viewModel) {
                { viewModel.onIntent(MarksEntryIntent.ReasonDismissed) }
            },
            confirmButton = {
                ReasonConfirmButton(viewModel, stateRef)
            },
            dismissButton = {
                ReasonDismissButton(viewModel)
            },
            title = {
                Text("Sending back a verified sheet")
            },
            text = {
                ReasonField(viewModel, stateRef)
            },
        )
    }
    if (state.askSendBack) {
        AlertDialog(
            onDismissRequest = remember(viewModel) {
                { viewModel.onIntent(MarksEntryIntent.SendBackDismissed) }
            },
            confirmButton = {
                SendBackConfirmButton(viewModel)
            },
            dismissButton = {
                SendBackCancelButton(viewModel)
            },
            title = {
                SendBackTitle(stateRef)
            },
            text = {
                SendBackNoteField(viewModel, stateRef)
            },
        )
    }
    // Dismissing asks grace for no one, which closes the dialog.
    if (state.graceFor != null) {
        AlertDialog(
            onDismissRequest = remember(viewModel) {
                { viewModel.onIntent(MarksEntryIntent.GraceRequested(null)) }
            },
            confirmButton = {
                GraceApplyButton(viewModel, stateRef)
            },
            dismissButton = {
                GraceCancelButton(viewModel)
            },
            title = {
                Text("Give grace marks")
            },
            text = {
                GraceCardContent(viewModel, stateRef)
            },
        )
    }
}

// This part of the MarksEntryScreen file holds the MarksEntryBody composable: it lays out the
// error and resit notes, the review banner, the paper and component chips, the progress card,
// the marks list beside the optional panel, and the footer bar.
// Members declared in other parts that this code uses:
//   private fun PaperChips(state: MarksEntryState, onIntent: (MarksEntryIntent) -> Unit)
//   private fun ComponentChips(state: MarksEntryState, paper: ExamPaper, onIntent: (MarksEntryIntent) -> Unit)
//   private fun PaperPanel(state: MarksEntryState, onJump: () -> Unit, onFillAbsent: () -> Unit)
//   private fun ReviewBanner(state: MarksEntryState, onIntent: (MarksEntryIntent) -> Unit)
//   fun FooterBar(state: MarksEntryState, onJump: () -> Unit, onFillAbsent: () -> Unit, onSave: () -> Unit, onIntent: (MarksEntryIntent) -> Unit)
//   fun ProgressCard(state: MarksEntryState, onJump: () -> Unit, onFillAbsent: () -> Unit)
@Composable
fun MarksEntryBody(
  state: MarksEntryState,
  pane: MarksPane,
  columns: Int,
  onIntent: (MarksEntryIntent) -> Unit,
  inlineRows: Boolean = pane != MarksPane.Stacked,
) {
  val scheme = MaterialTheme.colorScheme
  val listState = rememberLazyListState()
  val scope = rememberCoroutineScope()
  val paper = state.paper
  // Set only for a split paper, so an unsplit paper gets null even if a component is still
  // selected.
  val slot = if (paper?.isSplit == true) state.component?.id else null
  val entries = state.roster?.entries.orEmpty()
  // Recomputed only when the entries or the column count change, not on every recomposition.
  val split = remember(entries, columns) { entries.inColumns(columns) }
  // Height of the longest column; 0 when there are no entries.
  val rowCount = split.maxOfOrNull { it.size } ?: 0
  // Does nothing when no row is unmarked. Example: 10 entries over 3 columns gives (10 + 2) / 3 =
  // 4 rows per column; with one column (or fewer) it uses the whole entry count.
  val jump: () -> Unit = {
    state.nextUnmarkedIndex?.let { i ->
      // Rows per column when the entries are spread over several columns.
      scope.launch { jumpToRow(listState, if (columns <= 1) entries.size else (entries.size + columns - 1) / columns, i) }
    }
  }

  Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
    state.errorMessage?.let {
      Text(it, color = scheme.error, style = MaterialTheme.typography.bodySmall,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp))
    }
    // Resit-roster note, with the resit rule beneath it when that is not blank.
    state.resitRosterNote?.let { note ->
      Column(Modifier.padding(horizontal = 16.dp, vertical = 6.dp)) {
        Text(
          note,
          style = MaterialTheme.typography.bodySmall,
          color = scheme.onSurfaceVariant,
        )
        state.resitRuleNote?.takeIf { it.isNotBlank() }?.let { noted ->
          Text(
            noted,
            style = MaterialTheme.typography.labelSmall,
            color = scheme.onSurfaceVariant,
          )
        }
      }
    }

    // Review banner.
    ReviewBanner(state, onIntent)

    // Paper chips: hidden when there is only one paper.
    if (state.papers.size > 1) PaperChips(state, onIntent)

    // Sub-component chips: a split paper enters its marks one component at a time.
    if (paper != null && paper.isSplit) {
      ComponentChips(state, paper, onIntent)
    }

    // Compact progress card — rows-only panes; RowsWithPanel has PaperPanel instead.
    if (pane != MarksPane.RowsWithPanel && state.roster != null && paper != null) {
      ProgressCard(state, jump) { onIntent(MarksEntryIntent.FillBlanksAbsent(false)) }
    }

    // The weight gives the list all height left over, so the footer below stays on screen.
    Row(Modifier.fillMaxWidth().weight(1f), Arrangement.Start, Alignment.Top) {
      LazyColumn(
        Modifier.weight(1f).padding(horizontal = 12.dp),
        listState,
        contentPadding = PaddingValues(top = 4.dp, bottom = 16.dp),
      ) {
        MarksEntryList(paper, state, rowCount, split, entries, columns, slot, pane, inlineRows, onIntent)
      }
      if (pane == MarksPane.RowsWithPanel) {
        // The panel takes the progress card's and footer's place here, with the same jump and
        // fill-absent actions.
        PaperPanel(state, jump) { onIntent(MarksEntryIntent.FillBlanksAbsent(false)) }
      }
    }

    // Footer bar — not shown for RowsWithPanel.
    if (pane != MarksPane.RowsWithPanel && state.roster != null) {
      // Needs the roster but not a paper, unlike the progress card.
      FooterBar(
        state = state,
        onJump = jump,
        onFillAbsent = { onIntent(MarksEntryIntent.FillBlanksAbsent(false)) },
        onSave = { onIntent(MarksEntryIntent.Save) },
        onIntent = onIntent,
      )
    }
  }
}

/**
 * One student's row: name, caption and this paper's mark, with the absent toggle and,
 * when editable, the menu of further states. On narrow widths the name sits above the
 * entry controls; otherwise everything shares one line.
 */
@Composable
private fun StudentRow(
    index: Int,
    entry: MarksRosterEntry,
    paper: ExamPaper,
    value: MarkValue,
    total: Pair<String?, String>?,
    stacked: Boolean,
    editable: Boolean = true,
    grades: List<String>,
    last: Boolean,
    error: String?,
    previousMarks: String? = null,
    countsAs: ResitOutcome? = null,
    onMarks: (String) -> Unit,
    onGrade: (String) -> Unit,
    onAbsent: () -> Unit,
    onState: (String) -> Unit = {},
    onGrace: () -> Unit = {},
    belowPass: Boolean = false,
    passMarks: String = "",
) {
    val scheme = MaterialTheme.colorScheme
    val amber = MaterialTheme.extendedColors.tints.amber
    // Shared by both layouts. The "below pass" wording is shown only for a student who is not
    // absent, but the amber colour follows belowPass alone. Index 0 shows as "#1".
    val caption: @Composable () -> Unit = {
        Text(
            if (belowPass && !value.isAbsent) "#${index + 1} · below pass ($passMarks)" else "#${index + 1}",
            style = MaterialTheme.typography.labelSmall,
            color = if (belowPass) amber.color else scheme.onSurfaceVariant,
        )
    }
    Column(
        Modifier
            .fillMaxWidth()
            .padding(vertical = if (stacked) 10.dp else 8.dp),
    ) {
        if (stacked) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(
                        entry.fullName,
                        color = scheme.onSurface,
                        fontWeight = FontWeight.ExtraBold,
                        style = MaterialTheme.typography.titleSmall,
                    )
                    caption()
                }
                total?.let { RunningTotal(it) }
            }
            Spacer(Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // An excluded state replaces the entry control entirely and takes precedence over
                // a graded-only paper.
                if (value.isExcluded) {
                    ExcludedStamp(value.state, Modifier.weight(1f))
                } else if (paper.gradedOnly) {
                    GradeChooser(
                        value,
                        grades,
                        if (editable) onGrade else remember<(String) -> Unit> { {} },
                        Modifier.weight(1f),
                    )
                } else {
                    // Weighted so the field fills the width left beside the absent toggle and
                    // menu.
                    MarkField(value, error, last, onMarks, Modifier.weight(1f), editable, belowPass, null)
                }
                Spacer(Modifier.size(10.dp))
                AbsentToggle(value.isAbsent, onAbsent, editable)
                // The absent toggle always shows, with its own editable flag, but the
                // further-states menu appears only when editable.
                if (editable) {
                    MoreStates(value, paper.gradedOnly, onState, onGrace)
                }
            }
        } else {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    // Kept to one ellipsized line because the name shares its row with the entry
                    // controls; the stacked layout lets it wrap.
                    Text(
                        entry.fullName,
                        color = scheme.onSurface,
                        fontWeight = FontWeight.ExtraBold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.titleSmall,
                    )
                    caption()
                }
                // The gap follows the total only when a total is present.
                total?.let {
                    RunningTotal(it)
                    Spacer(Modifier.size(8.dp))
                }
                if (value.isExcluded) {
                    // Fixed to MARK_FIELD_WIDTH so the stamp fills the same slot a mark field
                    // would.
                    ExcludedStamp(value.state, Modifier.width(MARK_FIELD_WIDTH))
                } else if (paper.gradedOnly) {
                    GradeChooser(
                        value,
                        grades,
                        if (editable) onGrade else remember<(String) -> Unit> { {} },
                        Modifier.widthIn(min = MARK_FIELD_WIDTH),
                    )
                } else {
                    MarkField(value, error, last, onMarks, Modifier, editable, belowPass)
                }
                Spacer(Modifier.size(8.dp))
                AbsentToggle(value.isAbsent, onAbsent, editable)
                if (editable) {
                    MoreStates(value, paper.gradedOnly, onState, onGrace)
                }
            }
        }
        // Shown beneath the whole row in either layout.
        error?.let {
            Text(it, color = scheme.error, style = MaterialTheme.typography.labelSmall)
        }
        // Shown only when there is something to show; the separator appears only when both parts
        // are present.
        if (previousMarks != null || countsAs != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                previousMarks?.let {
                    Text(
                        "First attempt $it",
                        color = scheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                countsAs?.let {
                    if (previousMarks != null) {
                        Text(
                            " · ",
                            color = scheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                    Text(
                        if (it.passed) "counts as ${it.counts}" else "not cleared — ${it.counts} stands",
                        color = if (it.passed) scheme.primary else scheme.onSurfaceVariant,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
        // Omitted when grace is blank. A non-blank reason is appended, so grace "2" with reason
        // "moderation" reads "+2 grace · moderation".
        value.grace.takeIf { it.isNotBlank() }?.let {
            val why = value.graceReason.takeIf { reason -> reason.isNotBlank() }?.let { reason -> " · $reason" } ?: ""
            Text(
                "+$it grace$why",
                color = scheme.primary,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}


@Composable
private fun RollNumber(entry: MarksRosterEntry, index: Int) {
    Text(
        text = entry.rollNo ?: index.toString(),
        modifier = Modifier.width(24.dp),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

@Composable
private fun RunningTotal(total: Pair<String?, String>) {
    val (text, max) = total
    // A null total renders as "— /100" in muted, normal-weight text; a value renders as "42 /100",
    // semi-bold.
    val hasTotal = text != null
    Text(
        text = "${text ?: "—"} /$max",
        style = MaterialTheme.typography.bodySmall,
        color = if (hasTotal) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant,
        fontWeight = if (hasTotal) FontWeight.SemiBold else FontWeight.Normal,
    )
}

/**
 * One marks field over the shared [AppMarkBox]: an absent value shows "AB" as the placeholder and
 * cannot be edited, a validation error gets the `Error` tone, and a mark below the pass mark the
 * `Warning` tone.
 */
@Composable
private fun MarkField(
    value: MarkValue,
    error: String?,
    last: Boolean,
    onMarks: (String) -> Unit,
    modifier: Modifier = Modifier,
    editable: Boolean = true,
    belowPass: Boolean = false,
    width: Dp? = MARK_FIELD_WIDTH,
) {
    // An absent value keeps the field disabled even when editable is true. Only the last field
    // gets Done on the keyboard; every other field gets Next.
    AppMarkBox(
        value = value.marks,
        onValueChange = onMarks,
        placeholder = if (value.isAbsent) "AB" else "—",
        width = width ?: Dp.Unspecified,
        modifier = modifier,
        enabled = editable && !value.isAbsent,
        tone = when {
            // Error is checked first, so a mark that fails validation and is also below the pass
            // mark shows the Error tone, not Warning.
            error != null -> AppMarkBoxTone.Error
            belowPass -> AppMarkBoxTone.Warning
            else -> AppMarkBoxTone.Normal
        },
        imeAction = if (last) ImeAction.Done else ImeAction.Next,
    )
}

// Grade chooser: when there are no grades it shows a single text field for the grade;
// otherwise it shows a horizontally scrolling row of selectable grade chips.
@Composable
private fun GradeChooser(
    value: MarkValue,
    grades: List<String>,
    onGrade: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val cs = MaterialTheme.colorScheme
    if (grades.isEmpty()) {
        // No configured scale — free text grade.
        AppTextField(
            value = value.grade ?: "",
            onValueChange = onGrade,
            label = "Grade",
            enabled = !value.isAbsent,
            modifier = modifier,
        )
        // Without this return the chip row would also be drawn under the text field.
        return
    }
    Row(
        modifier = modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        grades.forEach { g ->
            val selected = value.grade.equals(g, ignoreCase = true)
            // The clip comes before the background so the fill follows the rounded corners. The
            // border gets its own shape because the clip doesn't apply to it. While the mark is
            // absent, taps do nothing but the current selection stays highlighted.
            Box(
                modifier = Modifier
                    .heightIn(min = 40.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (selected) cs.primaryContainer else cs.surface)
                    .border(
                        BorderStroke(1.dp, if (selected) cs.primaryContainer else cs.outlineVariant),
                        RoundedCornerShape(10.dp),
                    )
                    .clickable(enabled = !value.isAbsent) { onGrade(g) }
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = g,
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                    color = if (selected) cs.onPrimaryContainer else cs.onSurfaceVariant,
                )
            }
        }
    }
}

// Overflow icon for a mark, opening a dropdown menu of its other states.
@Composable
private fun MoreStates(
    value: MarkValue,
    gradedOnly: Boolean,
    onState: (String) -> Unit,
    onGrace: () -> Unit,
) {
    // The menu starts closed, and each item closes it after running its callback.
    val open = remember { mutableStateOf(false) }
    val scheme = MaterialTheme.colorScheme

    Box(contentAlignment = Alignment.TopStart) {
        // Padding comes after clickable, so the whole 28dp square takes taps while the glyph is
        // drawn in the inner 20dp.
        Icon(
            Icons.Outlined.MoreVert,
            contentDescription = "More options for this mark",
            tint = scheme.onSurfaceVariant,
            modifier = Modifier.size(28.dp).clickable { open.value = true }.padding(4.dp),
        )
        DropdownMenu(expanded = open.value, onDismissRequest = { open.value = false }) {
            MoreStatesMenu(value, gradedOnly, onState, onGrace, open)
            // Absent appears only when gradedOnly is set, while Clear mark is always offered.
            if (gradedOnly) {
                DropdownMenuItem(text = { Text("Absent") }, onClick = { onState(MarkState.ABSENT); open.value = false })
            }
            DropdownMenuItem(text = { Text("Clear mark") }, onClick = { onState(MarkState.ENTERED); open.value = false })
        }
    }
}

// An excluded row's state stamp, replacing the mark field. The attendance state
// is shown as a quiet, non-interactive label.
@Composable
private fun ExcludedStamp(state: String, modifier: Modifier = Modifier) {
    val scheme = MaterialTheme.colorScheme
    // There is no clickable here, so the stamp takes no taps. The 40dp minimum height and 10dp
    // corners match AbsentToggle, so rows line up.
    Box(
        modifier = modifier
            .heightIn(min = 40.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(scheme.surfaceContainerHigh)
            .padding(horizontal = 10.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        // maxLines = 1 keeps a long state label from wrapping and making the row taller.
        Text(
            text = MarkState.label(state),
            color = scheme.onSurfaceVariant,
            maxLines = 1,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

// An "Absent" toggle. It always shows the absent code ("AB"); its ON style (the
// navy tint) signals an absent student.
@Composable
private fun AbsentToggle(on: Boolean, onClick: () -> Unit, enabled: Boolean = true) {
    val scheme = MaterialTheme.colorScheme
    val navy = MaterialTheme.extendedColors.tints.navy
    // Modifier order matters here: clip comes before background and clickable so the tint and the
    // ripple stay inside the rounded shape, and clickable comes before padding so the padding is
    // part of the tap area. When on, the border also thickens from 1dp to 2dp.
    Box(
        modifier = Modifier
            .heightIn(min = 40.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(if (on) navy.colorContainer else scheme.surface)
            .border(
                BorderStroke(if (on) 2.dp else 1.dp, if (on) navy.onColorContainer else scheme.outlineVariant),
                RoundedCornerShape(10.dp),
            )
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            // "AB": the absence code.
            text = "AB",
            color = if (on) navy.onColorContainer else scheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.ExtraBold,
        )
    }
}

@Composable
private fun PaperChips(
    state: MarksEntryState,
    onIntent: (MarksEntryIntent) -> Unit,
) {
    val c = MaterialTheme.colorScheme
    val papers = state.papers
    // This is -1 when no paper is selected or the selected one is not in the list.
    val selectedIndex = papers.indexOfFirst { it.id == state.paper?.id }
    val listState = rememberLazyListState()
    // Keep the selected paper's chip in view.
    LaunchedEffect(selectedIndex) {
        // Re-runs only when the index changes, so it never scrolls to -1.
        if (selectedIndex >= 0) listState.animateScrollToItem(selectedIndex)
    }
    LazyRow(
        state = listState,
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        modifier = Modifier.fillMaxWidth(),
    ) {
        // Keying by id keeps each chip's state with its paper; duplicate ids make LazyRow throw.
        items(papers, key = { it.id }) { paper ->
            val c = MaterialTheme.colorScheme
            // Entries look like "paperId:..."; the trailing colon keeps paper 1 from also counting
            // entries of paper 12.
            val entered = state.enteredIn(paper.id)
            val total = state.studentCount * paper.slots
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(22.dp))
                    .background(
                        if (paper.id == state.paper?.id) c.primary else c.surfaceContainerHigh,
                        RoundedCornerShape(22.dp),
                    )
                    .clickable(onClick = { onIntent(MarksEntryIntent.PaperSelected(paper.id)) })
                    .padding(horizontal = 16.dp, vertical = 8.dp),
            ) {
                Text(
                    "${paper.subjectName} · $entered/$total",
                    fontWeight = FontWeight.SemiBold,
                    color = if (paper.id == state.paper?.id) c.onPrimary else c.onSurface,
                )
            }
        }
    }
}

@Composable
private fun ComponentChips(
    state: MarksEntryState,
    paper: ExamPaper,
    onIntent: (MarksEntryIntent) -> Unit,
) {
    val c = MaterialTheme.colorScheme
    val selectedId = state.component?.id
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 4.dp),
    ) {
        paper.components.forEach { comp ->
            val entered = state.enteredInComponent(paper.id, comp.id)
            AppToggleChip(
                "${comp.name} $entered/${state.studentCount}",
                selected = comp.id == selectedId,
                onClick = { onIntent(MarksEntryIntent.ComponentSelected(comp.id)) },
            )
        }
    }
}

@Composable
private fun Chip(
    text: String,
    selected: Boolean,
    background: Color,
    foreground: Color,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(999.dp))
            .background(background)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
    ) {
        Text(
            text = text,
            color = foreground,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

// ---------------- paper panel ----------------

/**
 * The header action buttons: "Save" while the paper is editable, plus "Submit for review" while
 * the paper is being graded, or "Send back to teacher" when a manager looks at a submitted paper.
 * Neither of the last two appears once the class is published.
 */
@Composable
internal fun HeaderActions(
    state: MarksEntryState,
    onIntent: (MarksEntryIntent) -> Unit,
    onSave: () -> Unit,
) {
    val grading = state.paper != null && !state.classPublished && !state.paperSubmitted
    // Never true together with grading, since one needs the paper unsubmitted and the other
    // submitted, so at most one of the two extra buttons shows.
    val reviewing = state.canManage && state.paperSubmitted && !state.classPublished
    if (state.editable) {
        AppButton(
            text = "Save",
            onClick = onSave,
            enabled = state.canSave,
            loading = state.saveState == SaveState.Saving,
            variant = if (grading || reviewing) AppButtonVariant.Secondary else AppButtonVariant.Primary,
            fullWidth = false,
            dense = true,
        )
    }
    if (grading) {
        AppButton(
            text = "Submit for review",
            onClick = { onIntent(MarksEntryIntent.SubmitRequested) },
            enabled = state.paperComplete && !state.reviewing,
            loading = state.reviewing,
            fullWidth = false,
            dense = true,
        )
    } else if (reviewing) {
        AppButton(
            text = "Send back to teacher",
            onClick = { onIntent(MarksEntryIntent.SendBackRequested) },
            enabled = state.canSendBack,
            loading = state.reviewing,
            variant = AppButtonVariant.Secondary,
            fullWidth = false,
            dense = true,
        )
    }
}

/** A label with its value on the right; the value uses onSurface unless [valueColor] is given. */
@Composable
private fun Figure(label: String, value: String, valueColor: Color? = null) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            text = value,
            style = MaterialTheme.typography.bodyMedium,
            color = valueColor ?: MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * The paper's progress card. It counts the students whose marks are below the paper's pass
 * marks; graded-only and split papers count none. Nothing is shown without a paper.
 */
@Composable
private fun ProgressCard(
    state: MarksEntryState,
    onJump: () -> Unit,
    onFillAbsent: () -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    val tints = MaterialTheme.extendedColors.tints
    val paper = state.paper ?: return
    // Counts a student only when both the marks and the pass marks parse as numbers, so blank or
    // non-numeric entries never count; marks "35" against pass "40" counts, "40" against "40" does
    // not.
    val below = if (paper.gradedOnly || paper.isSplit) 0 else {
        // A missing roster counts zero.
        state.roster?.entries.orEmpty().count { e ->
            val valueState = state.valueOf(e.studentId, paper.id)
            val got = valueState.marks.toDoubleOrNull()
            val pass = paper.passMarks.toDoubleOrNull()
            got != null && pass != null && got < pass
        }
    }
    AppFlatCard(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp),
    ) {
        ProgressCardContent(scheme, state, below, tints, onJump, onFillAbsent)
    }
}

@Composable
private fun SaveIndicator(saveState: SaveState, unsaved: Int) {
    val scheme = MaterialTheme.colorScheme
    // Branch order sets precedence: an in-flight or failed save hides the unsaved count, and
    // "Saved" shows only once nothing is unsaved. Any other state with zero unsaved renders
    // nothing.
    val (text, color) = when {
        saveState == SaveState.Saving -> "Saving…" to scheme.onSurfaceVariant
        saveState == SaveState.Failed -> "Not saved" to scheme.error
        unsaved > 0 -> "$unsaved unsaved" to scheme.onSurfaceVariant
        saveState == SaveState.Saved -> "Saved" to scheme.primary
        else -> return
    }
    Text(text, color = color, style = MaterialTheme.typography.labelSmall)
}

/** "80.00" → "80", "7.50" → "7.5"; non-decimal input passes through. */
fun String.trimZeroes(): String =
    if ('.' in this) trimEnd('0').trimEnd('.') else this

// ── Previews ─────────────────────────────────────────────────────────────────

private fun previewPaper(split: Boolean): ExamPaper {
    // The split max of 100 equals the component maxima 10 + 5 + 5 + 80. The unsplit paper is out
    // of 20.
    val computed = if (split) "100.00" else "20.00"
    val passing = if (split) "33.00" else "7.00"
    val comps = if (split) listOf(
        ExamComponent(1, "PT", "Periodic Test", "10.00"),
        ExamComponent(2, "NB", "Notebook", "5.00"),
        ExamComponent(3, "SEA", "Subject Enrichment", "5.00"),
        ExamComponent(4, "TERM", "Term exam", "80.00"),
    ) else emptyList()
    return ExamPaper(
        id = 1, subjectId = 1, subjectName = "Mathematics",
        maxMarks = computed, passMarks = passing, components = comps,
    )
}

internal fun previewState(split: Boolean = false): MarksEntryState {
    val paper = previewPaper(split)
    val names = listOf("Aster", "Briar", "Cedric Holm", "Dana Holm", "Elio Holm", "Fenna Holm")
    // Single-word names yield a null lastName, because substringAfter falls back to "" and takeIf
    // drops blanks.
    val students = names.mapIndexed { i, name ->
        MarksRosterEntry(
            studentId = (i + 1).toLong(),
            admissionNo = "ADM-${i + 1}",
            rollNo = (i + 1).toString(),
            firstName = name.substringBefore(' '),
            lastName = name.substringAfter(' ', "").takeIf { it.isNotBlank() },
        )
    }
    // The empty fifth mark leaves one student unentered, which matches entered = 5 below.
    val marks = listOf("18.5", "5", "15", "12.5", "", "19")
    // Cells use component 1 when split and null otherwise, the same key as selectedComponentId, so
    // the previewed values line up with the selected slot.
    val cells = students.mapIndexed { i, s ->
        MarkCell(s.studentId, paper.id, if (split) 1L else null) to MarkValue(marks[i])
    }.toMap()
    return MarksEntryState(
        isLoading = false,
        roster = MarksRoster(
            examId = 1, examName = "Term 1", status = ExamStatus.DRAFT,
            classId = 1, className = "1st", section = "A",
            papers = listOf(paper), entries = students,
            entered = 5,
            total = students.size * paper.slots,
        ),
        paperId = paper.id, componentId = if (split) 1L else null,
        values = cells,
    )
}

@Preview(widthDp = 1180, heightDp = 460)
@Composable fun MarksExpandedPreview() {
    AppTheme(false) { MarksEntryContent(previewState(split = true), onPaper = {}, onComponent = {}) }
}

@Preview(widthDp = 780, heightDp = 460)
@Composable fun MarksRowsPreview() {
    AppTheme(false) { MarksEntryContent(previewState(), onPaper = {}, onComponent = {}) }
}

@Preview(widthDp = 360, heightDp = 620)
@Composable fun MarksStackedPreview() {
    AppTheme(false) { MarksEntryContent(previewState(), onPaper = {}, onComponent = {}) }
}

@Preview(widthDp = 360, heightDp = 620)
@Composable private fun MarksSplitStackedPreview() {
    AppTheme(false) { MarksEntryContent(previewState(split = true), onPaper = {}, onComponent = {}) }
}

/**
 * The dismissable notice and the paper's review state (published, submitted or sent back).
 * Shows nothing while no paper is loaded.
 */
@Composable
private fun ReviewBanner(state: MarksEntryState, onIntent: (MarksEntryIntent) -> Unit) {
    // Without a loaded paper nothing is drawn, not even a pending notice.
    val paper = state.paper ?: return
    val colors = MaterialTheme.extendedColors.tints
    // Branch order sets precedence: a published class hides the submitted and sent-back states,
    // and a submitted paper hides a sent-back status.
    val info = when {
        state.classPublished -> if (state.canManage)
            "Published \u2014 parents can see these marks. A change needs a reason and reaches them at once." to colors.amber
        else
            "Published \u2014 parents can see these marks. Ask the office to change one." to colors.amber
        // Managers see publish and send-back guidance; others are told to ask the office.
        state.paperSubmitted -> if (state.canManage)
            "Submitted by the teacher. Check it, then publish the class \u2014 or send it back." to colors.navy
        else
            "Submitted. The office reviews and publishes it. To change a mark, ask the office to send it back." to colors.navy
        // Quotes the office's note when there is one. Without a note it falls back to a generic
        // instruction to check and resubmit.
        paper.reviewStatus == "SENT_BACK" ->
            "Sent back by the office" +
                (paper.sentBackNote?.let { ": \u201c$it\u201d" } ?: ". Check the marks and submit again.") to colors.amber
        else -> null
    }
    // Emitted even when both texts are absent, so its vertical padding still takes space.
    Column(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Only the notice is dismissable: tapping it sends DismissNotice. The review-state text
        // below stays as long as that state holds.
        state.notice?.let { notice ->
            Text(
                notice,
                color = colors.teal.onColorContainer,
                style = MaterialTheme.typography.bodySmall,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .background(colors.teal.colorContainer)
                    .clickable { onIntent(MarksEntryIntent.DismissNotice) }
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 8.dp),
            )
        }
        info?.let { (text, tone) ->
            Text(
                text,
                color = tone.onColorContainer,
                style = MaterialTheme.typography.bodySmall,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .background(tone.colorContainer)
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 8.dp),
            )
        }
    }
}

/**
 * Whether the given width, adjusted for the density's font scale, leaves room for the
 * roll column on one line.
 */
@Composable
private fun fitsInlineRow(width: Dp): Boolean =
    effectiveWidth(width, LocalDensity.current.fontScale) >= ROLL_COLUMN_MIN_WIDTH

// Composables of the marks entry screen that build its discard, reason and
// send-back buttons, the unsaved-marks notice and the reason field.
@Composable
private fun ReasonField(viewModel: MarksEntryViewModel, state: State<MarksEntryState>) {
    val draft = marksEntryState(state)
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(
            "This class is published. Parents see the new marks straight away, " +
                "and the reason is kept with them.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The field shows only what the view model holds, so each keystroke must go through
        // ReasonChanged or the typed text never appears.
        AppTextField(
            value = draft.reasonDraft,
            onValueChange = { viewModel.onIntent(MarksEntryIntent.ReasonChanged(it)) },
            label = "Reason",
            placeholder = "Typed 47 instead of 74",
            imeAction = ImeAction.Done,
        )
    }
}

@Composable
private fun DiscardButton(viewModel: MarksEntryViewModel) {
    // This button dismisses the discard prompt rather than discarding, so the unsaved marks stay
    // in place and editing continues.
    TextButton(onClick = { viewModel.onIntent(MarksEntryIntent.DiscardDismissed) }) {
        Text("Keep editing")
    }
}

@Composable
private fun DirtyCountText(state: State<MarksEntryState>) {
    val status = marksEntryState(state)
    // Counts unsaved marks from the dirty collection, e.g. three edited cells give "3 mark(s)".
    Text("${status.dirty.size} mark(s) haven't been saved. They'll be lost.")
}

// Enabled only once a non-blank reason has been typed.
@Composable
private fun ReasonConfirmButton(viewModel: MarksEntryViewModel, state: State<MarksEntryState>) {
    TextButton(
        onClick = { viewModel.onIntent(MarksEntryIntent.ReasonConfirmed) },
        enabled = marksEntryState(state).reasonDraft.isNotBlank(),
    ) {
        Text("Save")
    }
}

@Composable
private fun ReasonDismissButton(viewModel: MarksEntryViewModel) {
    // Closes the reason prompt through ReasonDismissed without confirming a save.
    TextButton(onClick = { viewModel.onIntent(MarksEntryIntent.ReasonDismissed) }) {
        Text("Cancel")
    }
}

@Composable
private fun SendBackConfirmButton(viewModel: MarksEntryViewModel) {
    TextButton(onClick = { viewModel.onIntent(MarksEntryIntent.SendBackConfirmed) }) {
        Text("Send back")
    }
}

// Grace mark and its reason, entered next to the moderated student's mark.
@Composable
private fun GraceCardContent(viewModel: MarksEntryViewModel, stateDelegate: State<MarksEntryState>) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(
            "Added beside the mark, not into it. The card shows both, so the moderation stays visible later.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Both callbacks sit in remember keyed on viewModel, so the same lambda survives
        // recomposition and is rebuilt only when the view model changes.
        AppTextField(
            value = stateDelegate.value.graceDraft,
            onValueChange = remember(viewModel) { { it: String -> onGraceMarksChanged(viewModel, it) } },
            label = "Grace",
            placeholder = "2",
            keyboardType = KeyboardType.Number,
        )
        AppTextField(
            value = stateDelegate.value.graceReasonDraft,
            onValueChange = remember(viewModel) { { it: String -> onGraceReasonChanged(viewModel, it) } },
            label = "Why",
            placeholder = "Board moderation, 2 marks",
            imeAction = ImeAction.Done,
        )
    }
}

private fun onRowMarksChanged(
    onIntent: (MarksEntryIntent) -> Unit,
    entry: MarksRosterEntry,
    paper: ExamPaper,
    slot: Long?,
    v: String,
) {
    // The typed text goes out unparsed, so empty or non-numeric input still sends an intent.
    onIntent(MarksEntryIntent.MarksChanged(entry.studentId, paper.id, v, slot))
}

private fun onRowGradeChanged(
    onIntent: (MarksEntryIntent) -> Unit,
    entry: MarksRosterEntry,
    paper: ExamPaper,
    g: String,
) {
    // Grades carry no slot, so a grade change is keyed by student and paper only.
    onIntent(MarksEntryIntent.GradeChanged(entry.studentId, paper.id, g))
}

private fun onRowStateChanged(
    onIntent: (MarksEntryIntent) -> Unit,
    entry: MarksRosterEntry,
    paper: ExamPaper,
    slot: Long?,
    newState: String,
) {
    // Slot comes before the new state here but last in MarksChanged, so positional arguments must
    // follow each intent's own order.
    onIntent(MarksEntryIntent.StateChanged(entry.studentId, paper.id, slot, newState))
}

// One student's row inside the marks entry table. It places the row in a padded box, works out
// the row's values and validity flags, and wraps the edit callbacks so they only change when
// their inputs do.
@Composable
private fun MarksEntryRow(
    index: Int,
    entry: MarksRosterEntry,
    paper: ExamPaper,
    slot: Long?,
    state: MarksEntryState,
    inlineRows: Boolean,
    pane: MarksPane,
    onIntent: (MarksEntryIntent) -> Unit,
    entries: List<MarksRosterEntry>,
) {
    val value = state.valueOf(entry.studentId, paper.id, slot)
    // Split papers show the subject total beside the paper maximum; other papers pass null.
    val splitInfo = if (paper.isSplit)
        state.subjectTotal(entry.studentId, paper) to paper.maxMarks.trimZeroes()
    else null
    Box(Modifier.padding(horizontal = 14.dp)) {
        // The grade callback omits slot from its keys because it never passes slot; the other
        // callbacks rebuild when the slot changes.
        StudentRow(
            index = index,
            entry = entry,
            paper = paper,
            value = value,
            total = splitInfo,
            stacked = pane == MarksPane.Stacked && !inlineRows,
            editable = state.editable,
            grades = state.coScholasticGrades,
            last = index == entries.lastIndex,
            error = state.errorFor(entry.studentId, paper.id, slot),
            previousMarks = state.previousMarksFor(entry.studentId),
            countsAs = state.countsAsFor(entry.studentId),
            onMarks = remember(onIntent, entry, paper, slot) {
                { v -> onRowMarksChanged(onIntent, entry, paper, slot, v) }
            },
            onGrade = remember(onIntent, entry, paper) {
                { g -> onRowGradeChanged(onIntent, entry, paper, g) }
            },
            onAbsent = remember(onIntent, entry, paper, slot) {
                { onIntent(MarksEntryIntent.AbsentToggled(entry.studentId, paper.id, slot)) }
            },
            onState = remember(onIntent, entry, paper, slot) {
                { s -> onRowStateChanged(onIntent, entry, paper, slot, s) }
            },
            onGrace = remember(onIntent, entry, paper, slot) {
                { onIntent(MarksEntryIntent.GraceRequested(MarkCell(entry.studentId, paper.id, slot))) }
            },
            belowPass = run {
                // Graded-only and split papers are never flagged as failing; only plain papers are
                // compared with their pass mark.
                if (paper.gradedOnly || paper.isSplit) false else {
                    val v = state.valueOf(entry.studentId, paper.id, slot)
                    // Blank or non-numeric marks or pass mark parse to null and leave the row
                    // unflagged; "32.5" against "33" fails, "33" does not.
                    val got = v.marks.toDoubleOrNull()
                    val pass = paper.passMarks.toDoubleOrNull()
                    got != null && pass != null && got < pass
                }
            },
            passMarks = paper.passMarks.trimZeroes(),
        )
    }
}

// This part of the file holds the marks roster body: the lazy list of rows, each row's
// columns and cells, and the status text shown for a student.
// Members used here, declared in other parts:
//   @Composable fun marksEntryCell(index: Int, paper: ExamPaper, state: MarksEntryState, entry: MarksRosterEntry, slot: Long?, pane: MarksPane, inlineRows: Boolean, entries: List<MarksRosterEntry>, onIntent: (MarksEntryIntent) -> Unit)
private fun LazyListScope.MarksEntryList(
    paper: ExamPaper?,
    state: MarksEntryState,
    rowCount: Int,
    split: List<List<MarksRosterEntry>>,
    entries: List<MarksRosterEntry>,
    columns: Int,
    slot: Long?,
    pane: MarksPane,
    inlineRows: Boolean,
    onIntent: (MarksEntryIntent) -> Unit,
) {
    // Without a paper no rows are emitted. A spinner shows only while loading; otherwise the list
    // is empty.
    if (paper == null) {
        if (state.isLoading) {
            item {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                    CircularProgressIndicator()
                }
            }
        }
        return
    }

    items(rowCount) { row ->
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            split.forEach { column ->
                Box(
                    Modifier
                        .weight(1f)
                        .padding(horizontal = 4.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // A column shorter than rowCount leaves this Box empty but still weighted, so
                    // the cells in the other columns keep their widths and alignment.
                    val entry = column.getOrNull(row) ?: return@Box
                    // This is the position in the full entries list, not in this column. indexOf
                    // returns the first equal entry, or -1 if the entry is absent.
                    val index = entries.indexOf(entry)
                    // With one column the slice uses the real row of rowCount. With several
                    // columns every cell passes index 1 of count 3, so all cells get the same
                    // slice position whatever their row.
                    AppGroupedSlice(
                        index = if (columns == 1) row else 1,
                        count = if (columns == 1) rowCount else 3,
                        null,
                    ) {
                        MarksEntryRow(
                            index = index,
                            paper = paper,
                            state = state,
                            entry = entry,
                            slot = slot,
                            pane = pane,
                            inlineRows = inlineRows,
                            entries = entries,
                            onIntent = onIntent,
                        )
                    }
                }
            }
        }
    }
}

// Status line under a student's name: absent, below the pass mark, or the roll number.
@Composable
private fun StudentRowStatus(
    value: MarkValue,
    scheme: ColorScheme,
    belowPass: Boolean,
    passMarks: String,
    amber: ColorFamily,
    entry: MarksRosterEntry,
    index: Int,
) {
    // Absent is checked first, so an absent mark never shows the below-pass warning.
    if (value.isAbsent) {
        Text("Absent", color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    } else if (belowPass) {
        Text(
            "Below pass ($passMarks)",
            color = amber.onColorContainer,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.bodySmall,
        )
    } else {
        // A missing roll number falls back to the passed index.
        Text(
            "Roll ${entry.rollNo ?: index}",
            color = scheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * Every item closes the menu before calling back.
 */
@Composable
private fun ColumnScope.MoreStatesMenu(
    value: MarkValue,
    gradedOnly: Boolean,
    onState: (String) -> Unit,
    onGrace: () -> Unit,
    open: MutableState<Boolean>,
) {
    if (value.isExcluded) {
        // excluded: offer the way back to entering a mark
        DropdownMenuItem(text = { Text("Entered mark") }, onClick = { open.value = false; onState("ENTERED") })
    } else {
        DropdownMenuItem(text = { Text("Exempted — won't sit") }, onClick = { open.value = false; onState("EXEMPTED") })
        DropdownMenuItem(text = { Text("Not applicable") }, onClick = { open.value = false; onState("NOT_APPLICABLE") })
        // Grace is offered only for numeric marking and once a mark is typed.
        if (!gradedOnly && value.marks.isNotBlank()) {
            DropdownMenuItem(text = { Text(if (value.grace.isBlank()) "Grace marks…" else "Edit grace…") },
                onClick = { open.value = false; onGrace() })
        }
    }
}



// Body of the progress card: entered count, progress bar, next-unmarked hint
// and the jump and fill-absent actions.
@Composable
private fun ProgressCardContent(
    scheme: ColorScheme,
    state: MarksEntryState,
    below: Int,
    tints: BadgeTints,
    onJump: () -> Unit,
    onFillAbsent: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weight pushes the below-pass count to the right edge.
            Text(
                "${state.enteredHere} of ${state.totalHere} entered",
                modifier = Modifier.weight(1f),
                color = scheme.onSurface,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.ExtraBold,
            )
            // The amber count appears only when at least one mark is below pass.
            if (below > 0) {
                Text(
                    "$below below pass",
                    color = tints.amber.onColorContainer,
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        Box(modifier = Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(4.dp)).background(scheme.surfaceContainerHigh)) {
            // The fill width is the entered share of the total, so 12 of 40 gives 0.3. A total of
            // zero gives an empty bar rather than dividing by zero. The share is capped at 1 so
            // the fill never runs past the track.
            Box(
                modifier = Modifier
                    .fillMaxWidth(if (state.totalHere == 0) 0f else (state.enteredHere.toFloat() / state.totalHere).coerceIn(0f, 1f))
                    .height(8.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(tints.teal.onColorContainer),
            )
        }
        // The hint and both actions need an editable sheet and a next unmarked student. Once
        // everyone has marks, the whole row is hidden.
        if (state.editable && state.nextUnmarkedName != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The name is kept to one ellipsized line and takes the leftover width, so a long
                // name cannot push the buttons off the row.
                Text(
                    "Next: ${state.nextUnmarkedName}",
                    modifier = Modifier.weight(1f),
                    color = scheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                TextButtonV2(onClick = onJump) {
                    Text("Jump to student…")
                }
                TextButtonV2(onClick = onFillAbsent) {
                    Text("Fill all absent")
                }
            }
        }
    }
}

/** The delegate's current value, read where a composable was handed the state holder. */
internal fun marksEntryState(state: State<MarksEntryState>): MarksEntryState = state.value

/** Top bar and the marks body, laid out for the width the screen is given. */
@Composable
private fun BoxWithConstraintsScope.ScreenBody(
    state: MarksEntryState,
    title: String,
    subtitle: String?,
    onLeave: () -> Unit,
    onIntent: (MarksEntryIntent) -> Unit,
) {
    val width = maxWidth
    val pane = marksPaneFor(width)
    Scaffold(
        topBar = {
            AppPageTopBar(
                title = title,
                onBack = onLeave,
                subtitle = subtitle,
                trailing = {
                    // The header carries the actions only beside the side panel; narrower panes use the footer.
                    if (pane == MarksPane.RowsWithPanel && state.roster != null) HeaderActions(state, onIntent) { onIntent(MarksEntryIntent.Save) }
                },
            )
        },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding).dismissKeyboardOnTap()) {
            if (state.roster == null && state.isLoading) AppLoadingBlock()
            else MarksEntryBody(state, pane, rollColumnsFor(width), onIntent, fitsInlineRow(width))
        }
    }
}

/** The marks body alone, as the previews draw it: picking a paper or a part reports its id. */
@Composable
fun MarksEntryContent(state: MarksEntryState, onPaper: (Long) -> Unit, onComponent: (Long) -> Unit) {
    MarksEntryBody(state, MarksPane.Rows, 1, { intent ->
        when (intent) {
            is MarksEntryIntent.PaperSelected -> onPaper(intent.paperId)
            is MarksEntryIntent.ComponentSelected -> onComponent(intent.componentId)
            else -> Unit
        }
    })
}

/** Save state and the sheet's actions at the foot of a narrow pane. */
@Composable
private fun FooterBar(
    state: MarksEntryState,
    onJump: () -> Unit,
    onFillAbsent: () -> Unit,
    onSave: () -> Unit,
    onIntent: (MarksEntryIntent) -> Unit,
) {
    Column(
        Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        SaveIndicator(state.saveState, state.dirty.size)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            HeaderActions(state, onIntent, onSave)
        }
    }
}

/** The paper's progress beside the roll on a wide pane. */
@Composable
private fun PaperPanel(
    state: MarksEntryState,
    onJump: () -> Unit,
    onFillAbsent: () -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    val tints = MaterialTheme.extendedColors.tints
    // With no paper selected the panel draws nothing.
    val paper = state.paper ?: return
    val entries = state.roster?.entries ?: emptyList()
    // Below-pass count only applies to plain, unsplit papers with numeric marks.
    val below = if (!paper.gradedOnly && !paper.isSplit) {
        entries.count { e ->
            val raw = state.valueOf(e.studentId, paper.id).marks.toDoubleOrNull()
            val pass = paper.passMarks.toDoubleOrNull()
            raw != null && pass != null && raw < pass
        }
    } else 0
    AppFlatCard(modifier = Modifier.width(PANEL_WIDTH).padding(start = 4.dp, top = 4.dp, end = 16.dp)) {
        ProgressCardContent(scheme, state, below, tints, onJump, onFillAbsent)
        SaveIndicator(state.saveState, state.dirty.size)
    }
}

@Composable
private fun DiscardConfirmButton(viewModel: MarksEntryViewModel, onBack: () -> Unit) {
    TextButton(onClick = {
        viewModel.onIntent(MarksEntryIntent.DiscardDismissed)
        onBack()
    }) { Text("Leave") }
}

/** Scrolls the roll so the [index]th child's row shows; rows run [perColumn] deep in each column. */
private suspend fun jumpToRow(listState: LazyListState, perColumn: Int, index: Int) {
    listState.animateScrollToItem(if (perColumn <= 0) index else index % perColumn)
}
