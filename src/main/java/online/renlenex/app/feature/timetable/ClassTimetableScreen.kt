package online.renlenex.app.feature.timetable

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.navigation.TimetableTier
import online.renlenex.app.core.navigation.timetableTierFor
import online.renlenex.app.domain.model.ClassTimetable
import online.renlenex.app.domain.model.DaySlots
import online.renlenex.app.domain.model.PeriodSlot
import online.renlenex.app.domain.model.TimetableEntry
import online.renlenex.app.ui.component.AlertDialogV2
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.SquareIconButton
import online.renlenex.app.ui.component.TextButtonV2
import org.koin.compose.viewmodel.koinViewModel

/** One class's week, read or edited a cell at a time. */
@Composable
fun ClassTimetableScreen(
    classId: Long,
    onBack: () -> Unit,
    viewModel: ClassTimetableViewModel = koinViewModel(),
) {
    LaunchedEffect(classId) { viewModel.onIntent(ClassTimetableIntent.SelectClass(classId)) }
    val state by viewModel.state.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    LaunchedEffect(viewModel) { viewModel.effects.collect(ClassTimetableEffectCollector(snackbar)) }
    ClassTimetableContent(state, viewModel::onIntent, onBack, snackbar)
}

@Composable
fun ClassTimetableContent(
    state: ClassTimetableState,
    onIntent: (ClassTimetableIntent) -> Unit,
    onBack: () -> Unit,
    snackbarHostState: SnackbarHostState,
) {
    var discarding by remember { mutableStateOf(false) }
    val cancel = { if (state.hasUnsavedChanges) discarding = true else onIntent(ClassTimetableIntent.CancelEditing) }
    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        Column(Modifier.fillMaxSize()) {
            AppPageTopBar(
                title = state.timetable?.displayName ?: state.selectedClass?.name ?: "Class timetable",
                onBack = onBack,
                subtitle = state.timetable?.let { listOfNotNull(it.academicYear, it.scheduleName).joinToString(" · ") },
                breadcrumbRoot = "Timetable",
                actions = { TopBarActions(state, onIntent, cancel) },
            )
            state.clashMessage?.let {
                AppBanner(it, AppBannerType.Error, Modifier.padding(horizontal = 16.dp), onDismiss = { onIntent(ClassTimetableIntent.DismissError) })
            }
            when {
                state.loading && state.timetable == null -> Box(Modifier.padding(16.dp)) { AppRowsShimmer(6, false) }
                state.errorMessage != null && state.timetable == null -> Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                    AppBanner(state.errorMessage, AppBannerType.Error)
                    AppButton("Retry", { onIntent(ClassTimetableIntent.Retry) }, variant = AppButtonVariant.Secondary, fullWidth = false)
                }
                !state.hasSchedule -> Notice(
                    "The school day isn't set up yet",
                    "Set the periods of the school day first; then each class's timetable can be filled in.",
                )
                else -> Grid(state, onIntent)
            }
        }
        SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter))
    }
    val slot = state.editingSlotId?.let(state::slotById)
    if (slot != null) {
        CellEditorSheet(slot, state.drafts[slot.id] ?: CellDraft(), state.subjects, state.teacherChoices, state.copyToDays(), onIntent)
    }
    if (discarding) {
        AlertDialogV2(
            onDismissRequest = { discarding = false },
            confirmButton = { TextButtonV2(onClick = { discarding = false; onIntent(ClassTimetableIntent.CancelEditing) }) { Text("Discard") } },
            dismissButton = { TextButtonV2(onClick = { discarding = false }) { Text("Keep editing") } },
            title = { Text("Discard your changes?") },
        )
    }
    state.pendingScheduleId?.let { id ->
        AlertDialogV2(
            onDismissRequest = { onIntent(ClassTimetableIntent.CancelSchedule) },
            confirmButton = { TextButtonV2(onClick = { onIntent(ClassTimetableIntent.ConfirmSchedule) }) { Text("Move") } },
            dismissButton = { TextButtonV2(onClick = { onIntent(ClassTimetableIntent.CancelSchedule) }) { Text("Cancel") } },
            title = { Text("Use the ${state.schedules.firstOrNull { it.id == id }?.name} timings?") },
            text = { Text("Lessons move to the same day and period; any with no such period are removed.") },
        )
    }
}

@Composable
private fun TopBarActions(state: ClassTimetableState, onIntent: (ClassTimetableIntent) -> Unit, cancel: () -> Unit) {
    var menu by remember { mutableStateOf(TopBarMenu.None) }
    if (state.editing) {
        AppButton("Cancel", cancel, variant = AppButtonVariant.Secondary, fullWidth = false, dense = true)
        AppButton(
            if (state.changeCount > 0) "Save · ${state.changeCount}" else "Save",
            { onIntent(ClassTimetableIntent.Save) }, enabled = state.hasUnsavedChanges, loading = state.saving, fullWidth = false, dense = true,
        )
        return
    }
    if (state.canEdit && state.hasSchedule) {
        AppButton("Edit", { onIntent(ClassTimetableIntent.StartEditing) }, fullWidth = false, dense = true)
    }
    Box {
        IconButton(onClick = { menu = TopBarMenu.Overflow }) { Icon(Icons.Outlined.MoreVert, "More") }
        DropdownMenu(expanded = menu != TopBarMenu.None, onDismissRequest = { menu = TopBarMenu.None }) {
            when (menu) {
                TopBarMenu.Overflow -> {
                    DropdownMenuItem(text = ClassTimetableScreenSingletons.changeClassText, onClick = { menu = TopBarMenu.Classes })
                    DropdownMenuItem(text = ClassTimetableScreenSingletons.printText, enabled = state.canPrint, onClick = {
                        menu = TopBarMenu.None
                        onIntent(ClassTimetableIntent.Print)
                    })
                    if (state.canEdit && state.schedules.size > 1) {
                        DropdownMenuItem(text = { Text("Timings…") }, onClick = { menu = TopBarMenu.Schedules })
                    }
                }
                TopBarMenu.Classes -> state.classes.forEach { c ->
                    DropdownMenuItem(text = { Text(listOfNotNull(c.name, c.section).joinToString(" ")) }, onClick = {
                        menu = TopBarMenu.None
                        onIntent(ClassTimetableIntent.SelectClass(c.id))
                    })
                }
                TopBarMenu.Schedules -> state.schedules.forEach { s ->
                    DropdownMenuItem(text = { Text(s.name) }, onClick = {
                        menu = TopBarMenu.None
                        onIntent(ClassTimetableIntent.ChooseSchedule(s.id, s.isDefault))
                    })
                }
                TopBarMenu.None -> Unit
            }
        }
    }
}

/** The week as a grid when it fits, two days at a time, or one day's periods. */
@Composable
private fun Grid(state: ClassTimetableState, onIntent: (ClassTimetableIntent) -> Unit) {
    val onCell: (Long) -> Unit = { onIntent(ClassTimetableIntent.OpenCell(it)) }
    val changed = if (state.editing) state.changedSlotIds else emptySet()
    fun cellOf(slot: PeriodSlot, day: Int): GridCell {
        val cell = state.cell(slot.id)
        return GridCell(
            slot, day, cell?.let { it.subjectName ?: it.note?.takeIf(String::isNotBlank) },
            cell?.teacherName, needsAttention = cell != null && cell.teacherId == null, changed = slot.id in changed,
            clash = state.clashOf(day, slot.position), editing = slot.id == state.editingSlotId,
        )
    }
    BoxWithConstraints(Modifier.fillMaxSize()) {
        val days = state.workingDays
        when (timetableTierFor(maxWidth, days.size)) {
            TimetableTier.Week -> WeekGrid(
                days, buildTimetableRows(days, state::slotsOf, ::cellOf), state.editing, onCell,
                Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
            )
            TimetableTier.Pair -> Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
                val start = days.indexOf(state.pairStartDay).coerceAtLeast(0)
                val pair = days.drop(start).take(2)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    SquareIconButton(Icons.AutoMirrored.Filled.KeyboardArrowLeft, "Earlier days", { onIntent(ClassTimetableIntent.PrevPair) }, start > 0)
                    SquareIconButton(Icons.AutoMirrored.Filled.KeyboardArrowRight, "Later days", { onIntent(ClassTimetableIntent.NextPair) }, start + 2 < days.size)
                }
                PairGrid(pair, buildTimetableRows(pair, state::slotsOf, ::cellOf), state.editing, onCell)
            }
            TimetableTier.Day -> Column {
                DayChips(days, state.selectedDay) { onIntent(ClassTimetableIntent.SelectDay(it)) }
                DayList(state.slotsOf(state.selectedDay).map { cellOf(it, state.selectedDay) }, state.editing, onCell, Modifier.fillMaxSize())
            }
        }
    }
}

/** Class 5 — A with three periods on Monday and Tuesday and two lessons filled. */
fun sampleTimetableState(editMode: Boolean = false, dirty: Boolean = false): ClassTimetableState {
    val days = (1..2).map { day -> DaySlots(day, (1..3).map { PeriodSlot(day * 10L + it, day, it, "Period $it", "${(7 + it).toString().padStart(2, '0')}:00", "${(7 + it).toString().padStart(2, '0')}:40", false) }) }
    val entries = listOf(
        TimetableEntry(1, 11, 1, 1, 1, "English", 3, "K. Joshi", null),
        TimetableEntry(2, 12, 1, 2, 2, "Mathematics", null, null, null),
    )
    val saved = ClassTimetableState(
        loading = false, classId = 5, canEdit = true,
        timetable = ClassTimetable(5, "Class 5", "A", "2026-27", days = days, entries = entries),
    )
    if (!editMode) return saved
    val drafts = entries.associate { it.periodSlotId to CellDraft(it.subjectId, it.subjectName, it.teacherId, it.teacherName, it.note) }
    return saved.copy(editing = true, drafts = if (dirty) drafts + (21L to CellDraft(note = "Library")) else drafts)
}
