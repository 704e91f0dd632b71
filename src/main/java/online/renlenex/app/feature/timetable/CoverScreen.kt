/*
 * Renders the cover screen for one absent teacher from CoverState. The stateful entry point asks
 * the view model to open the teacher, collects its state and sends effects to a snackbar. The
 * stateless content draws the top bar, a day stepper and the lessons of the day, and turns every
 * tap into a CoverIntent. Because of that split the content can be previewed with the sample day
 * built at the end. The small label helpers here are internal, so other code in the module can use
 * them.
 */
package online.renlenex.app.feature.timetable

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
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
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.plus
import online.renlenex.app.domain.model.Cover
import online.renlenex.app.domain.model.CoverDay
import online.renlenex.app.domain.model.CoverPeriod
import online.renlenex.app.domain.model.dayShortName
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppTag
import online.renlenex.app.ui.component.SquareIconButton
import org.koin.compose.viewmodel.koinViewModel

/** Arranging cover for one absent teacher's lessons, a day at a time. */
@Composable
fun CoverScreen(
    teacherId: Long,
    onBack: () -> Unit,
    viewModel: CoverViewModel = koinViewModel(),
) {
    // Keyed on teacherId, so the view model is opened again whenever a different teacher is passed
    // in.
    LaunchedEffect(teacherId) { viewModel.open(teacherId) }
    val state by viewModel.state.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    // Keyed on the view model, so effects are collected once for its lifetime rather than on every
    // recomposition.
    LaunchedEffect(viewModel) { viewModel.effects.collect(CoverEffectCollector(snackbar)) }
    Box(Modifier.fillMaxSize()) {
        // The snackbar host is drawn after the content so it sits on top of the list.
        CoverContent(state, viewModel::onIntent, onBack)
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter))
    }
}

/**
 * Stateless, so previews can pass any CoverState and no-op callbacks.
 */
@Composable
fun CoverContent(state: CoverState, onIntent: (CoverIntent) -> Unit, onBack: () -> Unit) {
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        AppPageTopBar(
            title = state.teacherName ?: "Arrange cover",
            onBack = onBack,
            subtitle = state.day?.let { "${shortDate(it.onDate, it.dayOfWeek)} · ${state.progress}" },
            breadcrumbRoot = "Timetable",
            actions = { SquareIconButton(Icons.Outlined.Print, "Print the cover sheet", { onIntent(CoverIntent.Print) }, state.canPrint) },
        )
        // With no date in state the stepper is left out.
        state.onDate?.let { date -> DateStepper(date, onIntent) }
        state.errorMessage?.let {
            AppBanner(it, AppBannerType.Error, Modifier.padding(horizontal = 16.dp), onDismiss = { onIntent(CoverIntent.DismissError) })
        }
        // Read once, so the closed day's name below comes from the same value that chose that
        // branch.
        val closed = state.day?.closed
        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = androidx.compose.foundation.layout.PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The order matters: the shimmer shows only before any day has loaded, so a reload
            // keeps the old day on screen; a closed school day wins over an empty one, and the
            // lessons show only when neither applies.
            when {
                state.loading && state.day == null -> item { AppRowsShimmer(5, false) }
                closed != null -> item { Notice("School is closed", "${closed.name}: no lessons need cover.") }
                state.teachesNothingToday -> item {
                    Notice("No lessons today", "They are not timetabled on this day, so nothing needs cover.")
                }
                else -> items(state.lessons, key = { it.timetableEntryId }) { lesson ->
                    LessonCard(lesson, enabled = !state.assigning) { onIntent(CoverIntent.FindCover(lesson.timetableEntryId)) }
                }
            }
        }
    }
    // The picker is drawn outside the column, so it opens over the whole screen while pickingFor
    // is set.
    state.pickingFor?.let { CoverPickerSheet(it, state, onIntent) }
}

/** The day shown, with a step back and forward. */
@Composable
private fun DateStepper(date: String, onIntent: (CoverIntent) -> Unit) {
    // A date that is not ISO text leaves the stepper out instead of failing the screen.
    val day = runCatching { LocalDate.parse(date) }.getOrNull() ?: return
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SquareIconButton(Icons.AutoMirrored.Outlined.KeyboardArrowLeft, "Previous day") {
            // Steps by whole calendar days, across month and year ends, and sends the new date
            // back as ISO text.
            onIntent(CoverIntent.SelectDate(day.plus(-1, DateTimeUnit.DAY).toString()))
        }
        // DayOfWeek starts at Monday, so its ordinal plus one gives 1 for Monday through 7 for
        // Sunday.
        Text(shortDate(date, day.dayOfWeek.ordinal + 1), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
        SquareIconButton(Icons.AutoMirrored.Outlined.KeyboardArrowRight, "Next day") {
            onIntent(CoverIntent.SelectDate(day.plus(1, DateTimeUnit.DAY).toString()))
        }
    }
}

@Composable
private fun LessonCard(lesson: CoverPeriod, enabled: Boolean, onClick: () -> Unit) {
    val tints = MaterialTheme.extendedColors.tints
    // A null click handler makes the card not clickable, which holds taps back while a cover is
    // being assigned.
    AppFlatCard(Modifier.fillMaxWidth(), onClick = onClick.takeIf { enabled }) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(
                    "${lesson.label} · ${lesson.timeRange}",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Falls back to the note when there is no subject; nulls are dropped, so the
                // separator never stands alone.
                Text(
                    listOfNotNull(lesson.subjectName ?: lesson.note, classLabel(lesson)).joinToString(" · "),
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.ExtraBold,
                )
            }
            val cover = lesson.cover
            // Amber marks a lesson still needing cover; teal shows who is covering it.
            if (cover == null) AppTag("Find cover", tints.amber.colorContainer, tints.amber.onColorContainer)
            else AppTag(cover.label, tints.teal.colorContainer, tints.teal.onColorContainer)
        }
    }
}

/**
 * Kept as a function so every cover view labels a class the same way.
 */
internal fun classLabel(lesson: CoverPeriod): String = lesson.classDisplayName

/** "Period 3" → "P3"; other labels stay as they are. */
internal fun periodShortLabel(label: String): String =
    label.removePrefix("Period ").takeIf { it != label && it.toIntOrNull() != null }?.let { "P$it" } ?: label

/** "Tue 15 Sep" for an ISO date and its weekday. */
internal fun shortDate(iso: String, dayOfWeek: Int): String = "${dayShortName(dayOfWeek)} ${shortDate(iso)}"

/** A teacher's Tuesday with three lessons; the second has cover when [arranged]. */
fun sampleCoverDay(arranged: Boolean = true): CoverDay {
    // Each sample period is on day 2, not a break, in the same class and for the same teacher;
    // only the id, position, times, subject and cover change.
    fun period(id: Long, position: Int, start: String, end: String, subject: String, cover: Cover? = null) = CoverPeriod(
        id, 2, position, "Period $position", start, end, false, 7, "Class 5", "A", id, subject, null, 11, "Asha Verma", cover,
    )
    // The periods take positions 1, 2 and 4, so the sample also shows a day that skips a position.
    return CoverDay(
        teacherId = 11,
        teacherName = "Asha Verma",
        onDate = "2026-09-15",
        dayOfWeek = 2,
        periods = listOf(
            period(11, 1, "08:00", "08:40", "English"),
            period(12, 2, "08:40", "09:20", "Mathematics", Cover(1, "2026-09-15", 12, 5, "Rina Kapoor", null).takeIf { arranged }),
            period(13, 4, "09:40", "10:20", "Science"),
        ),
    )
}

/**
 * A loaded state with no error or picker, for the previews.
 */
fun sampleCoverState(arranged: Boolean = true): CoverState =
    CoverState(loading = false, day = sampleCoverDay(arranged), teacherId = 11, onDate = "2026-09-15")

/**
 * The two previews differ in theme and in whether the second lesson has cover.
 */
@Preview(widthDp = 400, heightDp = 760)
@Composable
private fun CoverPreview() {
    AppTheme(darkTheme = false) { CoverContent(sampleCoverState(), {}, {}) }
}

@Preview(widthDp = 400, heightDp = 760)
@Composable
private fun CoverNothingArrangedPreview() {
    AppTheme(darkTheme = true) { CoverContent(sampleCoverState(false), {}, {}) }
}
