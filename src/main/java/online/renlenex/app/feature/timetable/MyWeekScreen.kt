/*
 * Shows one teacher's timetable a day at a time. The entry point opens a given teacher on the view
 * model, collects its state and passes effects to a snackbar. The content then picks one of four
 * layouts from that state: loading, error, nothing timetabled, or the day's rows. Day chips choose
 * the day, and the list shows the rows that rowsOf returns for it, one card each. The links to
 * free teachers and the calendar appear only on one's own week, and tapping a lesson hands its
 * class id to the caller.
 */
package online.renlenex.app.feature.timetable

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Print
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.DaySlots
import online.renlenex.app.domain.model.PeriodSlot
import online.renlenex.app.domain.model.TeacherPeriod
import online.renlenex.app.domain.model.TeacherTimetable
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.SquareIconButton
import online.renlenex.app.ui.component.TextButtonV2
import org.koin.compose.viewmodel.koinViewModel

/**
 * A teacher's week, a day at a time: your own when [teacherId] is null, else that teacher's.
 */
@Composable
fun MyWeekScreen(
    teacherId: Long? = null,
    onBack: (() -> Unit)? = null,
    onFreeTeachers: () -> Unit = {},
    onCalendar: () -> Unit = {},
    onOpenClass: (Long) -> Unit = {},
    viewModel: MyWeekViewModel = koinViewModel(),
) {
    // A null teacherId calls nothing here; a change of teacher opens the new one.
    LaunchedEffect(teacherId) { teacherId?.let(viewModel::openTeacher) }
    val state by viewModel.state.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    // Keyed on the view model, so effects are collected once for its lifetime.
    LaunchedEffect(viewModel) { viewModel.effects.collect { snackbar.collect(it) } }
    Box(Modifier.fillMaxSize()) {
        MyWeekContent(state, viewModel::onIntent, onFreeTeachers, onCalendar, onBack, onOpenClass)
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter))
    }
}

@Composable
fun MyWeekContent(
    state: MyWeekState,
    onIntent: (MyWeekIntent) -> Unit,
    onFreeTeachers: () -> Unit,
    onCalendar: () -> Unit,
    onBack: (() -> Unit)?,
    onOpenClass: (Long) -> Unit,
) {
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        // The top bar hides the back arrow when onBack is null, which is why the own-week entry
        // can leave it out.
        AppPageTopBar(
            title = if (state.isOwn) "My timetable" else state.teacherName ?: "Timetable",
            onBack = onBack,
            subtitle = state.week?.let { "${state.periodCount} periods a week · ${state.freeCount} free" },
            breadcrumbRoot = "Timetable",
            actions = {
                if (state.isOwn) {
                    TextButtonV2(onClick = onFreeTeachers) { Text("Who's free?") }
                    TextButtonV2(onClick = onCalendar) { Text("School calendar") }
                }
                SquareIconButton(Icons.Outlined.Print, "Print", { onIntent(MyWeekIntent.Print) }, state.canPrint)
            },
        )
        // An error or loading state replaces the page only while no week has loaded; once a week
        // is shown, a failed reload leaves it in place.
        when {
            state.loading && state.week == null -> Box(Modifier.padding(16.dp)) { AppRowsShimmer(5, false) }
            state.errorMessage != null && state.week == null -> Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                AppBanner(state.errorMessage, AppBannerType.Error)
                AppButton("Retry", { onIntent(MyWeekIntent.Retry) }, variant = AppButtonVariant.Secondary, fullWidth = false)
            }
            state.hasNoSchedule -> Notice(
                "Nothing timetabled yet",
                if (state.isOwn) "Your lessons show here once the office fills in the class timetables."
                else "This teacher has no lessons on the class timetables yet.",
            )
            else -> {
                // The chips also mark today among the working days.
                DayChips(state.workingDays, state.selectedDay, state.today) { onIntent(MyWeekIntent.SelectDay(it)) }
                LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Rows are keyed by slot id, so each slot must appear once in a day.
                    items(state.rowsOf(state.selectedDay), key = { it.slot.id }) { row -> PeriodCard(row, onOpenClass) }
                }
            }
        }
    }
}

@Composable
private fun PeriodCard(row: MyPeriod, onOpenClass: (Long) -> Unit) {
    val scheme = MaterialTheme.colorScheme
    val classId = row.period?.classId
    // A row without a lesson, or whose lesson has no class, gets no click handler and cannot be
    // tapped.
    AppFlatCard(Modifier.fillMaxWidth(), onClick = classId?.let { { onOpenClass(it) } }) {
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.widthIn(min = 72.dp)) {
                Text(row.slot.label, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
                Text(row.slot.timeRange, style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant)
            }
            Column(Modifier.weight(1f)) {
                // Free periods are drawn lighter and in normal weight, so lessons stand out.
                Text(
                    row.title,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = if (row.isFree) FontWeight.Normal else FontWeight.ExtraBold,
                    color = if (row.isFree) scheme.onSurfaceVariant else scheme.onSurface,
                )
                row.subtitle?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant) }
            }
        }
    }
}

/** A Monday with [lessons] lessons (up to three) among four periods. */
fun sampleMyWeek(lessons: Int = 3): MyWeekState {
    // Four periods on day 1, starting on the hour from 08:00 and each lasting 40 minutes.
    val slots = (1..4).map { PeriodSlot(it.toLong(), 1, it, "Period $it", "${(7 + it).toString().padStart(2, '0')}:00", "${(7 + it).toString().padStart(2, '0')}:40", false) }
    // Asking for more than three gives three; the lessons fill the first periods, leaving at least
    // the fourth free.
    val periods = slots.take(lessons.coerceAtMost(3)).map {
        TeacherPeriod(it.id * 10, it.id, 1, it.position, it.label, it.startTime, it.endTime, 5, "Class 5", "A", 1, "Mathematics", null)
    }
    // The week holds only day 1 with all four slots.
    val week = TeacherTimetable(11, "Asha Verma", "2026-09-14", 1, listOf(DaySlots(1, slots)), periods)
    return MyWeekState(loading = false, week = week)
}

/**
 * The previews show a week with lessons and one with none.
 */
@Preview(widthDp = 400, heightDp = 760)
@Composable
private fun MyWeekPreview() {
    AppTheme(darkTheme = false) { MyWeekContent(sampleMyWeek(), {}, {}, {}, null, {}) }
}

@Preview(widthDp = 400, heightDp = 760)
@Composable
private fun MyWeekEmptyPreview() {
    AppTheme(darkTheme = false) { MyWeekContent(sampleMyWeek(0), {}, {}, {}, null, {}) }
}
