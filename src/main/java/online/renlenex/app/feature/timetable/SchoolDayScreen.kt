/*
 * Edits the bell times of each weekday for one bell schedule, drawing everything from
 * SchoolDayState and sending every change back as a SchoolDayIntent. The entry point turns save
 * and error effects into snackbar messages. The content shows the schedule chips, one chip per
 * weekday, the selected day's slots as editable rows and buttons to add more. Field errors from
 * the server are matched to rows by keys built from the day's submission index and the slot's
 * position. Dialogs for naming a schedule, closing a day, confirming dropped lessons and
 * rebuilding a day open from state fields, and leaving with unsaved changes asks first.
 */
package online.renlenex.app.feature.timetable

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import online.renlenex.app.domain.model.BellSchedule
import online.renlenex.app.domain.model.dayName
import online.renlenex.app.ui.component.AlertDialogV2
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.AppToggleChip
import online.renlenex.app.ui.component.TextButtonV2
import org.koin.compose.viewmodel.koinViewModel

/** The school day: the periods and breaks of each weekday, on one bell schedule at a time. */
@Composable
fun SchoolDayScreen(
    onBack: () -> Unit,
    viewModel: SchoolDayViewModel = koinViewModel(),
) {
    // The snackbar host is passed down to the content, so the host is drawn inside the content's
    // box.
    val state by viewModel.state.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    // Keyed on the view model, so effects are collected once; each snackbar waits for the one
    // before it to finish.
    LaunchedEffect(viewModel) {
        viewModel.effects.collect { effect ->
            when (effect) {
                is SchoolDayEffect.Saved -> snackbar.showSnackbar(
                    if (effect.droppedEntries == 0) "School day saved"
                    else "School day saved · ${effect.droppedEntries} lessons removed",
                )
                is SchoolDayEffect.Error -> snackbar.showSnackbar(effect.message)
            }
        }
    }
    // The content stays stateless, apart from the leave prompt, so previews can drive it from
    // sample state.
    SchoolDayContent(state, viewModel::onIntent, onBack, snackbar)
}

@Composable
fun SchoolDayContent(
    state: SchoolDayState,
    onIntent: (SchoolDayIntent) -> Unit,
    onBack: () -> Unit,
    snackbarHostState: SnackbarHostState,
) {
    // Kept in composition rather than in the view model, since it only gates leaving the screen.
    var leaving by remember { mutableStateOf(false) }
    // With unsaved changes the back action opens the prompt instead of leaving; without them it
    // leaves at once.
    val back = { if (state.hasChanges) leaving = true else onBack() }
    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        Column(Modifier.fillMaxSize()) {
            AppPageTopBar(
                title = "School day",
                onBack = back,
                subtitle = "${dayName(state.selectedDay)} · ${state.teachingCount} periods · ${state.breakCount} breaks",
                breadcrumbRoot = "Timetable",
                actions = {
                    AppButton("Save", { onIntent(SchoolDayIntent.Save) }, enabled = state.hasChanges, loading = state.saving, fullWidth = false, dense = true)
                },
            )
            // While loading, the editor is not shown at all, so no field can be edited against
            // half-loaded state.
            if (state.loading) {
                Box(Modifier.padding(16.dp)) { AppRowsShimmer(5, false) }
            } else {
                Column(
                    Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    state.errorMessage?.let { AppBanner(it, AppBannerType.Error, onDismiss = { onIntent(SchoolDayIntent.DismissError) }) }
                    // Lists the schedules and lets a new one be added.
                    ScheduleChips(state.schedules, state.scheduleId, onIntent)
                    // All seven weekdays are offered; a day with slots shows its count, e.g. "Mon
                    // · 5", and an empty day shows only its name.
                    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        (1..7).forEach { day ->
                            val count = state.slotCount(day)
                            AppToggleChip("${dayName(day).take(3)}${if (count > 0) " · $count" else ""}", day == state.selectedDay) {
                                onIntent(SchoolDayIntent.SelectDay(day))
                            }
                        }
                    }
                    DayMenu(onIntent)
                    // The selected day's index in the submission, so error keys line up with the
                    // server's paths.
                    val dayIndex = state.submissionIndexOf(state.selectedDay)
                    // Each row's key has the form days[i].slots[j], so a server error keyed as
                    // that path plus ".label", ".startTime" or ".endTime" marks the matching
                    // field.
                    state.slots.forEachIndexed { index, slot ->
                        SlotRow(index, slot, state.slots.size, state.fieldErrors, "days[$dayIndex].slots[$index]", onIntent)
                    }
                    // Shown under an empty day so adding or copying periods still has a starting
                    // point.
                    if (state.slots.isEmpty()) {
                        Notice("No school on ${dayName(state.selectedDay)}", "Add a period, or copy another day's periods here.")
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        AppButton("Add a period", { onIntent(SchoolDayIntent.AddPeriod) }, variant = AppButtonVariant.Secondary, fullWidth = false)
                        AppButton("Add a break", { onIntent(SchoolDayIntent.AddBreak) }, variant = AppButtonVariant.Secondary, fullWidth = false)
                    }
                }
            }
        }
        // Drawn last in the box so messages sit above the scrolling editor.
        SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter))
    }
    // The dialogs sit outside the box and open over the whole screen whenever their state fields
    // are set.
    SchoolDayDialogs(state, onIntent)
    if (leaving) {
        // Leave drops the unsaved changes and goes back; Keep editing and dismissing both just
        // close the prompt.
        AlertDialogV2(
            onDismissRequest = { leaving = false },
            confirmButton = { TextButtonV2(onClick = { leaving = false; onBack() }) { Text("Leave") } },
            dismissButton = { TextButtonV2(onClick = { leaving = false }) { Text("Keep editing") } },
            title = { Text("Leave without saving?") },
            text = { Text("The school day has been changed and not saved.") },
        )
    }
}

@Composable
private fun ScheduleChips(schedules: List<BellSchedule>, selected: Long?, onIntent: (SchoolDayIntent) -> Unit) {
    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // One set of timings needs no chooser; a second can still be added.
        if (schedules.size > 1) {
            schedules.forEach { s -> AppToggleChip(s.name, s.id == selected) { onIntent(SchoolDayIntent.SelectSchedule(s.id)) } }
        }
        TextButtonV2(onClick = { onIntent(SchoolDayIntent.AddScheduleClicked) }) { Text("Add a school day") }
    }
}

/**
 * Actions on the whole selected day; each only sends an intent, and the dialogs for rebuild and
 * close open from state.
 */
@Composable
private fun DayMenu(onIntent: (SchoolDayIntent) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        TextButtonV2(onClick = { onIntent(SchoolDayIntent.QuickSetClicked) }) { Text("Build the day again…") }
        TextButtonV2(onClick = { onIntent(SchoolDayIntent.CopyToAllDays) }) { Text("Copy to all days") }
        TextButtonV2(onClick = { onIntent(SchoolDayIntent.CloseDayClicked) }) { Text("Close this day") }
    }
}

/** One period or break: its name and times, with a menu to move or remove it. */
@Composable
private fun SlotRow(
    index: Int,
    slot: SlotDraft,
    count: Int,
    errors: Map<String, String>,
    key: String,
    onIntent: (SchoolDayIntent) -> Unit,
) {
    // Each row holds its own menu state, so opening one menu does not affect the others.
    var menu by remember { mutableStateOf(false) }
    AppFlatCard(Modifier.fillMaxWidth()) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Every field change sends the row's index, so the view model edits the slot at that
            // position.
            AppTextField(
                slot.label, onValueChange = { onIntent(SchoolDayIntent.SetLabel(index, it)) }, modifier = Modifier.weight(1f),
                label = if (slot.isBreak) "Break" else "Period", errorMessage = errors["$key.label"], isError = "$key.label" in errors,
            )
            AppTextField(
                slot.startTime, onValueChange = { onIntent(SchoolDayIntent.SetStart(index, it)) }, modifier = Modifier.width(96.dp),
                label = "Starts", errorMessage = errors["$key.startTime"], isError = "$key.startTime" in errors,
            )
            // The end field's supporting text shows the slot's length from lengthLabel.
            AppTextField(
                slot.endTime, onValueChange = { onIntent(SchoolDayIntent.SetEnd(index, it)) }, modifier = Modifier.width(96.dp),
                label = "Ends", errorMessage = errors["$key.endTime"], isError = "$key.endTime" in errors,
                supportingText = slot.lengthLabel(),
            )
            Box {
                IconButton(onClick = { menu = true }) { Icon(Icons.Outlined.MoreVert, "More for this period") }
                DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                    DropdownMenuItem(text = { Text(if (slot.isBreak) "Make it a period" else "Make it a break") }, onClick = { menu = false; onIntent(SchoolDayIntent.ToggleBreak(index)) })
                    // Move up is left out for the first row and Move down for the last, so a move
                    // never leaves the list.
                    if (index > 0) DropdownMenuItem(text = { Text("Move up") }, onClick = { menu = false; onIntent(SchoolDayIntent.MovePeriod(index, -1)) })
                    if (index < count - 1) DropdownMenuItem(text = { Text("Move down") }, onClick = { menu = false; onIntent(SchoolDayIntent.MovePeriod(index, 1)) })
                    // Every item closes the menu before sending its intent.
                    DropdownMenuItem(text = { Text("Remove") }, onClick = { menu = false; onIntent(SchoolDayIntent.RemovePeriod(index)) })
                }
            }
        }
    }
}

@Composable
private fun SchoolDayDialogs(state: SchoolDayState, onIntent: (SchoolDayIntent) -> Unit) {
    // The naming dialog edits newScheduleName through intents, so the typed name lives in state.
    if (state.namingSchedule) {
        AlertDialogV2(
            onDismissRequest = { onIntent(SchoolDayIntent.DismissNewSchedule) },
            confirmButton = { TextButtonV2(onClick = { onIntent(SchoolDayIntent.ConfirmNewSchedule) }) { Text("Create") } },
            dismissButton = { TextButtonV2(onClick = { onIntent(SchoolDayIntent.DismissNewSchedule) }) { Text("Cancel") } },
            title = { Text("Add a school day") },
            text = {
                AppTextField(state.newScheduleName, onValueChange = { onIntent(SchoolDayIntent.NewScheduleNameChanged(it)) }, label = "Name", placeholder = "Primary, Senior…")
            },
        )
    }
    // Closing only marks the day; the dialog text says the periods go when the day is saved.
    if (state.confirmingCloseDay) {
        AlertDialogV2(
            onDismissRequest = { onIntent(SchoolDayIntent.CancelCloseDay) },
            confirmButton = { TextButtonV2(onClick = { onIntent(SchoolDayIntent.ConfirmCloseDay) }) { Text("Close the day") } },
            dismissButton = { TextButtonV2(onClick = { onIntent(SchoolDayIntent.CancelCloseDay) }) { Text("Keep periods") } },
            title = { Text("Close ${dayName(state.selectedDay)}?") },
            text = { Text("Its periods are removed when you save.") },
        )
    }
    // Shown when a save would remove lessons; each class's line joins its name and section,
    // leaving out whichever is null, followed by its count.
    state.pendingDrop?.let { drop ->
        AlertDialogV2(
            onDismissRequest = { onIntent(SchoolDayIntent.CancelDrop) },
            confirmButton = { TextButtonV2(onClick = { onIntent(SchoolDayIntent.ConfirmDrop) }) { Text("Save anyway") } },
            dismissButton = { TextButtonV2(onClick = { onIntent(SchoolDayIntent.CancelDrop) }) { Text("Cancel") } },
            title = { Text("${drop.entries} lessons will be removed") },
            text = { Text(drop.byClass.joinToString("\n") { "${listOfNotNull(it.className, it.section).joinToString(" ")}: ${it.entries}" }) },
        )
    }
    // The Build button stays disabled until the draft is valid, so an unusable rebuild cannot be
    // confirmed.
    state.quickSet?.let { draft ->
        AlertDialogV2(
            onDismissRequest = { onIntent(SchoolDayIntent.DismissQuickSet) },
            confirmButton = { TextButtonV2(onClick = { onIntent(SchoolDayIntent.ConfirmQuickSet) }, enabled = draft.isValid) { Text("Build") } },
            dismissButton = { TextButtonV2(onClick = { onIntent(SchoolDayIntent.DismissQuickSet) }) { Text("Cancel") } },
            title = { Text("Build the day again") },
            text = { QuickSetFields(draft) { onIntent(SchoolDayIntent.QuickSetChanged(it)) } },
        )
    }
}

@Composable
private fun QuickSetFields(draft: QuickSetDraft, onChange: (QuickSetDraft) -> Unit) {
    // Keeps digits only and at most three of them, so "4a5" gives 45, "1234" gives 123 and an
    // empty field gives 0.
    fun number(text: String) = text.filter(Char::isDigit).take(3).toIntOrNull() ?: 0
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The start time is passed through as typed; only the numeric fields are cleaned.
        AppTextField(draft.startsAt, onValueChange = { onChange(draft.copy(startsAt = it)) }, label = "The day starts at")
        AppTextField("${draft.periods}", onValueChange = { onChange(draft.copy(periods = number(it))) }, label = "Periods")
        AppTextField("${draft.periodMinutes}", onValueChange = { onChange(draft.copy(periodMinutes = number(it))) }, label = "Minutes a period")
        AppTextField("${draft.breakAfter}", onValueChange = { onChange(draft.copy(breakAfter = number(it))) }, label = "Break after period")
        AppTextField("${draft.breakMinutes}", onValueChange = { onChange(draft.copy(breakMinutes = number(it))) }, label = "Minutes of break")
        // The summary follows every change, since each edit sends a new copy of the draft.
        Text(draft.summary, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** A Monday of two periods, a break and two more; [unsaved] leaves a change pending. */
fun sampleSchoolDayState(unsaved: Boolean = false): SchoolDayState {
    // Five slots on one day, the third of them a break.
    val day = listOf(
        SlotDraft("Period 1", "08:00", "08:40"),
        SlotDraft("Period 2", "08:40", "09:20"),
        SlotDraft("Short break", "09:20", "09:40", isBreak = true),
        SlotDraft("Period 3", "09:40", "10:20"),
        SlotDraft("Period 4", "10:20", "11:00"),
    )
    // The same map is used as both days and original, so the clean sample has nothing to save.
    val saved = mapOf(1 to day)
    return SchoolDayState(
        loading = false,
        schedules = listOf(BellSchedule(1, "School day", true)),
        scheduleId = 1,
        days = if (unsaved) mapOf(1 to day + SlotDraft("Period 5", "11:00", "11:40")) else saved,
        original = saved,
    )
}
