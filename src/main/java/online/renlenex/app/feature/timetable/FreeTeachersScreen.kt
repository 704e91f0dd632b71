/*
 * Renders the page that shows which teaching staff are free in a chosen period. The screen
 * collects ViewModel state and passes it to a stateless content composable, which picks one of
 * four layouts: loading, error, no schedule, or pickers with an answer. User choices go back only
 * as FreeTeachersIntent values (SelectSchedule, SelectDay, SelectPeriod, Retry), so no state
 * changes here directly. The answer lists free teachers first and then busy ones with a class tag,
 * or shows a notice when no answer can be given. Sample state and previews at the end build a
 * six-day week of slots so the page can render without a ViewModel or Koin.
 */
package online.renlenex.app.feature.timetable

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.BellSchedule
import online.renlenex.app.domain.model.BusyTeacher
import online.renlenex.app.domain.model.DaySlots
import online.renlenex.app.domain.model.FreeTeacher
import online.renlenex.app.domain.model.PeriodSlot
import online.renlenex.app.domain.model.WeekSlots
import online.renlenex.app.domain.model.dayName
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppCardHeading
import online.renlenex.app.ui.component.AppGreyTag
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppTag
import online.renlenex.app.ui.component.PersonAvatar
import online.renlenex.app.ui.preview.FontScalePreviews
import org.koin.compose.viewmodel.koinViewModel

/**
 * FreeTeachersScreen answers "who is free?": pick a day and a period, and the teaching
 * staff not already in front of a class that period appear beneath.
 */
@Composable
fun FreeTeachersScreen(
    onBack: () -> Unit,
    viewModel: FreeTeachersViewModel = koinViewModel(),
) {
    // collectAsState subscribes to the ViewModel's state, so every new state value recomposes the
    // content below.
    val state by viewModel.state.collectAsState()
    FreeTeachersContent(
        state = state,
        onBack = onBack,
        onIntent = viewModel::onIntent,
    )
}

/**
 * FreeTeachersContent composes the page from plain state, so previews can host it
 * without a ViewModel.
 */
@Composable
fun FreeTeachersContent(
    state: FreeTeachersState,
    onBack: () -> Unit,
    onIntent: (FreeTeachersIntent) -> Unit,
) {
    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        // The subtitle pins the question to the current selection.
        val question = state.selectedSlot?.let { slot ->
            // The schedule name only shows when there are several to tell apart.
            val schedule = state.scheduleName.takeIf { state.hasSeveralSchedules }
            // listOfNotNull drops the schedule name when there is only one schedule, so the
            // subtitle joins three parts instead of four. When no slot is selected, question stays
            // null and the top bar gets no subtitle.
            listOfNotNull(dayName(state.selectedDay), slot.label, slot.timeRange, schedule).joinToString(" · ")
        }
        AppPageTopBar(
            title = "Who's free?",
            onBack = onBack,
            subtitle = question,
            breadcrumbRoot = "Timetable",
        )
        // The shimmer and the error screen both need week to be null. Once a week has loaded, a
        // later reload or error falls through to the branches below, and the pickers stay on
        // screen.
        if (state.loading && state.week == null) {
            Box(
                Modifier.fillMaxWidth().padding(16.dp),
            ) { AppRowsShimmer(rows = 5) }
        } else if (state.errorMessage != null && state.week == null) {
            Column(
                Modifier.fillMaxWidth().padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                AppBanner(state.errorMessage, type = AppBannerType.Error)
                Spacer(Modifier.height(16.dp))
                // Retry only sends an intent; the ViewModel decides what to reload.
                AppButton(label = "Retry", onClick = { onIntent(FreeTeachersIntent.Retry) }, variant = AppButtonVariant.Secondary, fullWidth = false)
            }
        } else if (state.hasNoSchedule) {
            // This notice replaces the pickers as well as the answer, because there are no periods
            // to choose from.
            Notice(
                title = "The school day isn't set up yet",
                body = "There are no periods to ask about until the office sets the bell schedule.",
            )
        } else {
            // The answer takes the height left under the pickers.
            Pickers(state, onIntent)
            // weight(1f) comes from the outer Column's scope, so Answer gets only the height the
            // pickers leave. The LazyColumn inside it then scrolls within that space instead of
            // growing the page.
            Answer(state, Modifier.weight(1f))
        }
    }
}

/**
 * Pickers lays out the questions that have to be answered first: which schedule (when
 * there are several), which day, and which period. The period chips sit in one row that
 * scrolls sideways.
 */
@Composable
private fun Pickers(state: FreeTeachersState, onIntent: (FreeTeachersIntent) -> Unit) {
    val scheme = MaterialTheme.colorScheme
    androidx.compose.foundation.layout.Column(
        Modifier.fillMaxWidth().padding(bottom = 8.dp),
    ) {
        // The schedule choice only shows when there is more than one schedule.
        if (state.hasSeveralSchedules) {
            // Each chip row has its own remembered scroll state, so scrolling the schedule row
            // does not move the period row.
            androidx.compose.foundation.layout.Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 12.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // A pill is shown as selected when its id equals state.scheduleId. Tapping any
                // pill, even the selected one, sends SelectSchedule again.
                state.schedules.forEach { s ->
                    ChoicePill(s.name, on = state.scheduleId == s.id) { onIntent(FreeTeachersIntent.SelectSchedule(s.id)) }
                }
            }
        }

        // DayChips receives the working days and the current day, and each tap becomes a SelectDay
        // intent with that day.
        DayChips(state.workingDays, state.selectedDay) { day -> onIntent(FreeTeachersIntent.SelectDay(day)) }
        androidx.compose.foundation.layout.Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Period pills match on slot id, not on label. Two slots with the same label therefore
            // stay separate choices.
            state.periods.forEach { slot ->
                ChoicePill(slot.label, on = state.selectedSlotId == slot.id) {
                    onIntent(FreeTeachersIntent.SelectPeriod(slot.id))
                }
            }
        }
    }
}

/**
 * Answer shows who is free and, below them, who is already teaching. When the answer
 * cannot be given it shows a note saying why.
 *
 * `modifier` lets the single caller hand Answer the remaining height through
 * `Modifier.weight(1f)`.
 */
@Composable
private fun Answer(state: FreeTeachersState, modifier: Modifier = Modifier) {
    val scheme = MaterialTheme.colorScheme
    val teal = MaterialTheme.extendedColors.tints.teal
    val amber = MaterialTheme.extendedColors.tints.amber
    // The branch order matters: a pending teacher lookup wins over everything, then a missing
    // slot, then a missing answer. Only after all three does the list render.
    if (state.teachersLoading) {
        androidx.compose.foundation.layout.Row(
            modifier.fillMaxWidth().padding(20.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
            Text("Checking who is free…", color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        }
    } else if (state.selectedSlotId == null) {
        // A null selectedSlotId is read as a day with no periods, so the note asks for a working
        // day.
        Notice("Nothing runs on this day", "Pick a day the school works.", modifier)
    } else if (!state.hasAnswer) {
        Notice("No teaching staff on record yet", "Add employees under Staff and mark them as teachers.", modifier)
    } else {
        LazyColumn(modifier.fillMaxSize()) {
            // When nobodyFree is true, this amber line is shown above whatever the busy section
            // holds.
            if (state.nobodyFree) {
                item {
                    Text(
                        "Everybody is teaching this period.",
                        color = amber.onColorContainer,
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.fillMaxWidth().padding(16.dp),
                    )
                }
            }
            if (state.free.isNotEmpty()) {
                item {
                    // Heading for the free list, naming the selected period and its time.
                    val inSlot = state.selectedSlot?.let { " in ${it.label.lowercase()} · ${it.timeRange}" }.orEmpty()
                    AppCardHeading(
                        "Free$inSlot",
                        modifier = Modifier.padding(start = 18.dp, top = 12.dp, end = 16.dp, bottom = 8.dp),
                    )
                }
            }
            // LazyColumn keys must be unique across the whole list. The "free-" and "busy-"
            // prefixes keep a teacherId that appears in both lists apart, but each teacherId must
            // still be unique within its own list.
            itemsIndexed(state.free, key = { _, it -> "free-${it.teacherId}" }) { _, teacher ->
                TeacherRow(
                    teacher.name, teacher.designation, "Free", teal.colorContainer,
                )
            }
            // The "ALREADY TEACHING" label shows only when both blocks are present. A busy list on
            // its own needs nothing to set it apart.
            if (state.namedBusy.isNotEmpty() && state.free.isNotEmpty()) {
                item {
                    // Label that sets the busy block apart from the free one.
                    Text(
                        "ALREADY TEACHING",
                        color = scheme.onSurfaceVariant,
                        fontWeight = FontWeight.ExtraBold,
                        style = MaterialTheme.typography.labelMedium,
                        modifier = Modifier.fillMaxWidth().padding(start = 18.dp, top = 18.dp, end = 16.dp, bottom = 8.dp),
                    )
                }
            }
            itemsIndexed(state.namedBusy, key = { _, it -> "busy-${it.teacherId}" }) { _, teacher ->
                TeacherRow(
                    teacher.name, teacher.designation,
                    "${teacher.className}${teacher.section?.let { " · $it" } ?: ""}",
                    amber.colorContainer,
                )
            }
        }
    }
}

/**
 * One staff row: a letter avatar, then name and designation each cut to one line, then a tag at
 * the end. The tag is chosen by comparing the status text: exactly "Free" gives the teal tag, and
 * any other text is shown as it stands in a grey tag.
 */
@Composable
private fun TeacherRow(
    name: String,
    designation: String,
    status: String,
    // Not used; the status tag carries the colour.
    @Suppress("UNUSED_PARAMETER") statusColor: Color,
) {
    val teal = MaterialTheme.extendedColors.tints.teal
    androidx.compose.foundation.layout.Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Letter avatar built from the name.
        PersonAvatar(name, null, size = 36.dp)
        // weight(1f) gives the text column all the width the avatar and tag leave, so long names
        // end in an ellipsis instead of pushing the tag off the row.
        Column(Modifier.weight(1f)) {
            Text(name, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(designation, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // Teal "Free" tag for free staff, grey tag with the class for busy staff.
        if (status == "Free") {
            AppTag(text = "Free", container = teal.colorContainer, content = teal.onColorContainer)
        } else {
            AppGreyTag(status)
        }
    }
}

/**
 * A rounded, tappable chip used for both schedule and period choices. RoundedCornerShape(50) means
 * 50 percent corners, so each end is a full semicircle whatever the label length.
 */
@Composable
private fun ChoicePill(label: String, on: Boolean, onClick: () -> Unit) {
    val scheme = MaterialTheme.colorScheme
    val navy = MaterialTheme.extendedColors.tints.navy
    // Fill and text colour switch together on on, so the label keeps contrast with the navy fill
    // when selected.
    val bg = if (on) navy.colorContainer else scheme.surface
    val fg = if (on) navy.onColorContainer else scheme.onSurface
    // Selected pills take the navy tint; the others keep a hairline outline.
    Surface(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(50),
        color = bg,
        contentColor = fg,
        border = BorderStroke(1.dp, if (on) navy.colorContainer else scheme.outlineVariant),
    ) {
        Text(
            label,
            fontWeight = FontWeight.ExtraBold,
            style = MaterialTheme.typography.labelLarge,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
        )
    }
}

/**
 * A centred title and body used wherever an answer cannot be shown. The caller's modifier is
 * applied first, so a weight or size it carries comes before the fixed padding.
 */
@Composable
internal fun Notice(title: String, body: String, modifier: Modifier = Modifier) {
    Column(
        modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 40.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
        Text(body, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
    }
}

/** Sample content composes without a ViewModel or Koin. */
fun sampleFreeTeachers(
    nobodyFree: Boolean = false,
    schedules: Boolean = false,
    canSeeBusy: Boolean = true,
): FreeTeachersState {
    // With schedules enabled, two bell schedules are created, so hasSeveralSchedules-driven UI
    // such as the schedule pills can render in previews.
    val sched = if (schedules) listOf(
        BellSchedule(1, "Primary", true),
        BellSchedule(2, "Senior", false),
    ) else emptyList()
    // Slot ids are day * 10 + position. For example, day 2's fourth slot, "Period 3", gets 2 * 10
    // + 4 = 24, which matches the 24L passed to the state below. Each day also holds one slot
    // flagged true, the short break.
    val days = (1..6).map { day ->
        DaySlots(day, listOf(
            PeriodSlot(day * 10L + 1, day, 1, "Period 1", "08:00", "08:40", false),
            PeriodSlot(day * 10L + 2, day, 2, "Period 2", "08:40", "09:20", false),
            PeriodSlot(day * 10L + 3, day, 3, "Short break", "09:20", "09:40", true),
            PeriodSlot(day * 10L + 4, day, 4, "Period 3", "09:40", "10:20", false),
        ))
    }
    val week = WeekSlots(1, schedules = sched, days = days)
    // nobodyFree empties only the free list; the two busy teachers stay. One of them has a null
    // section, to show the tag without a section part.
    return FreeTeachersState(
        false,
        week,
        1L,
        2,
        24L,
        free = if (nobodyFree) emptyList() else listOf(
            FreeTeacher(2, 20, "Ila Menon", "Teacher"),
            FreeTeacher(4, 40, "Rina Patel", "Teacher"),
        ),
        busy = listOf(
            BusyTeacher(3, 30, "Tara Singh", "Teacher", 5, "Class 5", "A"),
            BusyTeacher(1, 10, "Uma Kapoor", "Teacher", 1, "NURSERY", null),
        ),
        canSeeBusy = canSeeBusy,
    )
}

/**
 * The light preview uses several schedules, so the schedule pills and the schedule name in the
 * subtitle appear. FontScalePreviews adds renders at other font scales.
 */
@FontScalePreviews
@Preview(widthDp = 400, heightDp = 760)
@Composable
fun FreeTeachersPreview() {
    AppTheme(darkTheme = false) {
        FreeTeachersContent(sampleFreeTeachers(schedules = true), {}, {})
    }
}

/**
 * The dark preview has an empty free list and canSeeBusy set to false, so it shows how the answer
 * area looks in that case.
 */
@Preview(widthDp = 400, heightDp = 760)
@Composable
fun FreeTeachersNobodyPreview() {
    AppTheme(darkTheme = true) {
        FreeTeachersContent(sampleFreeTeachers(nobodyFree = true, canSeeBusy = false), {}, {})
    }
}
