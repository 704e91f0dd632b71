/*
 * Staff homework screen in Compose: it reads one HomeworkState from a view model and sends every
 * user action back as a HomeworkIntent through a single onIntent callback. HomeworkScreen owns the
 * view model, the snackbar for one-off effects, and the overlays for the editor sheet and photo
 * viewer. HomeworkContent adds a header with an optional Post action. HomeworkLayout then chooses
 * among a loading shimmer, a full-page error, a notice, a wide two-pane layout or a phone list.
 * Both layouts render a class's day through WideHomeworkPanel, so entries, dividers and the
 * not-posted line look the same in each.
 */
package online.renlenex.app.feature.homework

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.MenuBook
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Book
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.util.Locale
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.plus
import online.renlenex.app.core.navigation.fitsHomeworkPanes
import online.renlenex.app.core.session.RefreshOnRequest
import online.renlenex.app.domain.model.Homework
import online.renlenex.app.domain.model.HomeworkClassOption
import online.renlenex.app.domain.model.HomeworkSubjectOption
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppNoticePanel
import online.renlenex.app.ui.component.AppPageAction
import online.renlenex.app.ui.component.AppPanelCardV2
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.PhotoViewer
import online.renlenex.app.ui.component.SectionPageHeader
import online.renlenex.app.ui.preview.FontScalePreviews
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Entry point for the screen. The Koin parameter lambda is remembered per initialClassId, so the
 * same parameter definition is passed on each recomposition until the class id itself changes.
 */
@Composable
fun HomeworkScreen(
    initialClassId: Long? = null,
    viewModel: HomeworkViewModel = koinViewModel(parameters = remember(initialClassId) { { parametersOf(initialClassId) } }),
) {
    // Each new state recomposes the whole screen, including the editor and viewer overlays below,
    // since both are read from this same state.
    val state by viewModel.state.collectAsState()
    // Remembered so queued and showing messages survive recomposition.
    val snackbar = remember { SnackbarHostState() }

    // One-off effects from the view model are shown in the snackbar.
    LaunchedEffect(Unit) {
        // Keyed on Unit, so it collects for as long as the screen is composed. showSnackbar
        // suspends until the message is dismissed, so effects that arrive together are shown one
        // after another rather than replacing each other.
        viewModel.effects.collect { effect -> when (effect) { is HomeworkEffect.Message -> snackbar.showSnackbar(effect.text) } }
    }

    // Outside refresh requests become the same Refresh intent that the error block's Retry button
    // sends.
    RefreshOnRequest { viewModel.onIntent(HomeworkIntent.Refresh) }

    // The Box lets the snackbar sit over the content at the bottom. The bottom safe-drawing inset
    // keeps it clear of the system bars.
    Box(Modifier.fillMaxSize()) {
        HomeworkContent(state, viewModel::onIntent)
        SnackbarHost(
            snackbar,
            Modifier
                .align(Alignment.BottomCenter)
                .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom)),
        )
    }

    // Drawn after the Box, so the sheet composes over the content. A null editor means no sheet is
    // shown.
    state.editor?.let { draft ->
        HomeworkSheet(draft, state.options, state.today, viewModel::onIntent)
    }

    // The viewer stays up until state.viewer is null. Its close callback only sends ClosePhotos.
    state.viewer?.let { v ->
        PhotoViewer(v.urls, v.index, v.title, { viewModel.onIntent(HomeworkIntent.ClosePhotos) })
    }
}


/**
 * Stateless: it takes only state and a callback, which is why the previews can drive it with
 * sample or default state and a no-op.
 */
@Composable
fun HomeworkContent(
    state: HomeworkState,
    onIntent: (HomeworkIntent) -> Unit,
) {
    // Post is offered only when loading has finished, the user teaches something, and at least one
    // class exists. For example, during loading, or with an empty class list, the header gets no
    // actions.
    val canPost = !state.loading && !state.nothingToTeach && state.options.classes.isNotEmpty()

    Column(modifier = Modifier.fillMaxSize()) {
        val actions = if (canPost) {
            // Keyed on state, so the lambda is rebuilt on each state change and always reads the
            // current selectedClass. With no class selected, NewPost gets a null classId.
            val postAction = remember(state, onIntent) {
                {
                    onIntent(
                        HomeworkIntent.NewPost(classId = state.selectedClass?.classId),
                    )
                }
            }
            listOf(AppPageAction("Post", Icons.Filled.Add, postAction, true))
        } else {
            emptyList()
        }

        SectionPageHeader(title = "Homework", actions = actions)

        HomeworkLayout(state, onIntent)
    }
}

/**
 * Full-page error shown only when there are no classes to fall back on. verticalScroll lets the
 * banner and button scroll when they are taller than the screen.
 */
@Composable
private fun ErrorBlock(message: String, onIntent: (HomeworkIntent) -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppBanner(message = message, type = AppBannerType.Error)
        Spacer(Modifier.height(16.dp))
        // Remembered per onIntent, so the button keeps the same click lambda across
        // recompositions.
        val retry = remember(onIntent) { { onIntent(HomeworkIntent.Refresh) } }
        AppButton(text = "Retry", variant = AppButtonVariant.Secondary, onClick = retry, fullWidth = false)
    }
}

/** Lower-cases the first letter of a "Today…"/"Yesterday…" heading so it reads inside a sentence. */
private fun inSentence(heading: String): String =
    if (heading.startsWith("Today") || heading.startsWith("Yesterday")) {
        // Locale.ROOT keeps the lowercasing independent of the device locale, so "Today" always
        // becomes "today".
        heading.replaceFirstChar { it.lowercase(Locale.ROOT) }
    } else {
        heading
    }

/** The days from six before [today] up to the day after it; empty without a date. */
private fun stripDays(today: LocalDate?): List<LocalDate> =
    today?.let { t -> (-6..1).map { t.plus(it, DateTimeUnit.DAY) } } ?: emptyList()

/**
 * Maps a Homework onto the generic HomeworkItem. Meta shows the poster's name plus "edited" when
 * flagged, with nulls dropped. onColumnClick is null unless hw.canEdit. A photo tap sends
 * OpenPhotos with the tapped index and the subject as the viewer title.
 */
@Composable
private fun StaffHomeworkItem(hw: Homework, today: LocalDate?, onIntent: (HomeworkIntent) -> Unit) {
    HomeworkItem(
        subject = hw.subjectName,
        text = hw.body,
        dueChip = dueLabel(hw.dueOn, today),
        attachments = hw.attachments,
        meta = listOfNotNull(hw.postedByName, "edited".takeIf { hw.edited }),
        onOpenAttachment = { onIntent(HomeworkIntent.OpenPhotos(hw.attachments, it, hw.subjectName)) },
        onColumnClick = if (hw.canEdit) ({ onIntent(HomeworkIntent.Edit(hw)) }) else null,
        attachmentsRemoved = hw.photosRemoved,
    )
}

/**
 * Wide layout: a left list column, a divider, and a right pane with day navigation,
 * an optional error banner and one panel per day for the selected class.
 */
@Composable
private fun WideHomework(state: HomeworkState, onIntent: (HomeworkIntent) -> Unit) {
    val t = MaterialTheme.colorScheme
    // selId holds the whole selected class option, not just its id, and is null when nothing is
    // selected.
    val selId = state.selectedClass
    Row(
        Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Fixed 260 dp class list. Rows are keyed by classId, so a row keeps its identity when the
        // list order changes.
        LazyColumn(
            Modifier.width(260.dp).fillMaxHeight().background(t.surface),
        ) {
            items(state.options.classes, key = { it.classId }) { c ->
                ClassPaneRow(c, state, c.classId == selId?.classId) { onIntent(HomeworkIntent.SelectClass(c.classId)) }
            }
        }
        HorizontalDividerVertical()
        // weight(1f) gives the right pane all width left after the list and divider, and the pane
        // scrolls on its own.
        Column(
            Modifier.weight(1f).fillMaxHeight()
                .verticalScroll(rememberScrollState()).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Day navigation: ◀ [range] ▶
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Both arrows move the shown range by three days per tap.
                IconButton(onClick = { onIntent(HomeworkIntent.ShiftDays(-3)) }) {
                    Icon(Icons.Filled.ChevronLeft, "Previous days")
                }
                // The label spans the first to the last shown day and is blank when wideDays is
                // empty.
                val days = state.wideDays
                Text(
                    if (days.isEmpty()) ""
                    else "${days.first().dayWithMonth()} – ${days.last().dayWithMonth()}",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleSmall,
                )
                // ▶ is enabled only while the current day is before today
                val canForward = state.day != null && state.today != null && state.day!! < state.today!!
                // Disabled whenever day or today is null, or the day is not before today, so the
                // range cannot move past today.
                IconButton(onClick = { onIntent(HomeworkIntent.ShiftDays(3)) }, enabled = canForward) {
                    Icon(Icons.Filled.ChevronRight, "Next days")
                }
                Spacer(Modifier.weight(1f))
            }

            // Here the error appears inline above the day columns, because the full-page
            // ErrorBlock only replaces the layout when there are no classes.
            state.error?.let {
                AppBanner(it, AppBannerType.Error, onDismiss = { onIntent(HomeworkIntent.DismissError) })
            }

            // With no class selected, the right pane shows only the day navigation and any error.
            if (selId != null) {
                // One column per shown day, side by side
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each day column has weight 1, so all shown days share the row width equally.
                    for (d in state.wideDays) {
                        // The ISO string of the date is what both dayHeading and diaryFor take.
                        val dayStr = d.toString()
                        val isToday = d == state.today
                        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            Text(
                                dayHeading(dayStr, state.today).uppercase(),
                                style = MaterialTheme.typography.labelMedium,
                                color = t.onSurfaceVariant,
                                fontWeight = FontWeight.Bold,
                            )
                            // Builds the diaries for that day and keeps only the selected class's
                            // one. A null result makes the panel show "Nothing set.".
                            val dayCls = diaryFor(dayStr, state.options, state.entries, isToday)
                                .firstOrNull { it.classId == selId.classId }
                            AppPanelCardV2(Modifier.fillMaxWidth()) {
                                WideHomeworkPanel(dayCls, t, state, onIntent)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * A 1 dp wide line the height of the row, in the outline variant colour at 60% alpha, separating
 * the two panes.
 */
@Composable
private fun HorizontalDividerVertical() {
    Box(
        Modifier
            .width(1.dp)
            .fillMaxHeight()
            .background(
                MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.6f),
            ),
    )
}

/**
 * One selectable row in the class list: the class name plus a one-line summary of how much
 * homework is set for the selected day.
 */
@Composable
fun ClassPaneRow(
    c: HomeworkClassOption,
    state: HomeworkState,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    // The lambda parameter named today holds the selected day's string, not necessarily today's.
    // The isToday flag is true only when the two match. With no selected day, diary is null.
    val diary = state.day?.toString()?.let { today ->
        diaryFor(today, state.options, state.entries, today == state.today?.toString())
            .firstOrNull { d -> d.classId == c.classId }
    }
    // For example, a class teacher's class with 2 entries and 1 subject not posted reads "your
    // class · 2 of 3 set". With nothing owed it reads "2 set", and with no diary it reads "nothing
    // set".
    val summary = buildString {
        if (c.isClassTeacher) append("your class \u00b7 ")
        append(
            when {
                diary == null -> "nothing set"
                diary.notPosted.isEmpty() -> "${diary.entries.size} set"
                else -> "${diary.entries.size} of ${diary.entries.size + diary.notPosted.size} set"
            },
        )
    }
    // The whole row is the click target. Selection switches both the background and the name
    // colour to the navy container tint pair.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (selected) MaterialTheme.extendedColors.tints.navy.colorContainer else scheme.surface)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
    ) {
        Text(
            c.className,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.ExtraBold,
            color = if (selected) MaterialTheme.extendedColors.tints.navy.onColorContainer else scheme.onSurface,
        )
        Text(
            summary,
            style = MaterialTheme.typography.bodySmall,
            color = scheme.onSurfaceVariant,
        )
    }
}

// ---- previews -------------------------------------------------------------------------

@Preview(widthDp = 400, heightDp = 860)
@Composable
private fun HomeworkPhonePreview() {
    AppTheme(darkTheme = false) { PreviewHomeworkContent() }
}

@Preview(widthDp = 400, heightDp = 860)
@Composable
private fun HomeworkPhoneDarkPreview() {
    AppTheme(darkTheme = true) { PreviewHomeworkContent() }
}

/**
 * Renders the same sample content under the project's font-scale preview set.
 */
@FontScalePreviews
@Composable
private fun HomeworkFontScalePreview() {
    AppTheme(darkTheme = false) { PreviewHomeworkContent() }
}

/**
 * At 1000 dp wide the preview is meant to exercise the wide layout, if fitsHomeworkPanes accepts
 * that width.
 */
@Preview(widthDp = 1000, heightDp = 640)
@Composable
private fun HomeworkWidePreview() {
    AppTheme(darkTheme = false) { PreviewHomeworkContent() }
}

/** The layout below the header: a stacked phone layout or a wide two-pane one. */
@Composable
private fun HomeworkLayout(state: HomeworkState, onIntent: (HomeworkIntent) -> Unit) {
    // BoxWithConstraints supplies maxWidth, so the layout choice follows the space actually given
    // rather than the screen size.
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // Measured up front so the layout choice is read on every composition.
        val panes = fitsHomeworkPanes(maxWidth)
        // Order matters. Loading wins over everything. The error page shows only when there are no
        // classes, and otherwise falls through to the layouts, which show the error as a banner.
        // The teaching notice is checked before width.
        when {
            state.loading -> {
                Column(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
                    AppRowsShimmer(4, false)
                }
            }
            state.error != null && state.options.classes.isEmpty() -> {
                ErrorBlock(state.error, onIntent)
            }
            state.nothingToTeach -> {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp),
                ) {
                    AppNoticePanel(
                        title = "Nothing to post to yet",
                        body =
                            "You're not down to teach any subject. Ask the office to add you under " +
                                "Exams → Subjects, or to make you a class teacher.",
                        icon = Icons.AutoMirrored.Outlined.MenuBook,
                    )
                }
            }
            // Only with panes true does the two-pane layout show. Every other width gets the phone
            // list.
            panes -> WideHomework(state, onIntent)
            else -> PhoneHomework(state, onIntent)
        }
    }
}

@Preview(widthDp = 400, heightDp = 900)
@Composable
private fun HomeworkSheetPreview() {
    // Renders with a default HomeworkState rather than sample data.
    AppTheme(false) { HomeworkContent(HomeworkState(), {}) }
}

@Preview(widthDp = 400, heightDp = 860)
@Composable
private fun HomeworkEmptyPreview() {
    AppTheme(false) { HomeworkContent(HomeworkState(), {}) }
}

@Composable
private fun PhoneHomework(state: HomeworkState, onIntent: (HomeworkIntent) -> Unit) {
    // Item building is delegated to homeworkItems with this LazyListScope. The bottom content
    // padding leaves space after the last card.
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 24.dp)) { homeworkItems(state, onIntent, this) }
}

// Lazy list content of the phone layout: day strip, error banner, empty-day message and one card per class.
private fun homeworkItems(
    state: HomeworkState,
    onIntent: (HomeworkIntent) -> Unit,
    lazyColumn: LazyListScope,
) {
    // The strip always comes first. With today as day T, stripDays yields eight chips, from T−6 to
    // T+1. Without today, or without an open day, the strip draws nothing.
    lazyColumn.item {
        HomeworkDayStrip(
            days = stripDays(state.today),
            current = state.day,
            today = state.today,
            onDaySelected = remember(onIntent) {
                { date -> onIntent(HomeworkIntent.SelectDay(date)) }
            },
        )
    }
    // The banner item exists only while an error is set, and dismissing it sends DismissError.
    state.error?.let { msg ->
        lazyColumn.item {
            AppBanner(
                message = msg,
                type = AppBannerType.Error,
                modifier = Modifier.padding(horizontal = 16.dp),
                onDismiss = remember(onIntent) { { onIntent(HomeworkIntent.DismissError) } },
            )
        }
    }
    val diary = state.diary
    // An empty diary gets a single message item. whichDay falls back to "this day" when no day is
    // open. Otherwise it uses the day heading, lowercased for Today/Yesterday so the message reads
    // as one sentence.
    if (diary.isEmpty()) {
        lazyColumn.item {
            val whichDay = state.day?.let { inSentence(dayHeading(it.toString(), state.today)) ?: "this day" }
                ?: "this day"
            Text(
                "Nothing set for $whichDay.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 24.dp),
            )
        }
    }
    // One card per class, keyed by classId, titled with the class name and filled by the same
    // panel the wide layout uses.
    lazyColumn.items(diary, key = { it.classId }) { entry ->
        AppPanelCardV2(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp), title = entry.className) {
            WideHomeworkPanel(entry, MaterialTheme.colorScheme, state, onIntent)
        }
    }
}

// Content of the wide homework panel, which lists a class's entries and the
// subjects not yet posted. It uses this member declared elsewhere:
//   private fun StaffHomeworkItem(hw: Homework, today: LocalDate, onIntent: (HomeworkIntent) -> Unit)

@Composable
private fun ColumnScope.WideHomeworkPanel(
    cd: ClassDiary?,
    scheme: ColorScheme,
    state: HomeworkState,
    onIntent: (HomeworkIntent) -> Unit,
) {
    // A null diary, which is possible only from the wide layout's lookup, shows a plain "Nothing
    // set." line.
    if (cd == null) { Text("Nothing set.", color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(16.dp)) }
    else {
        // Dividers go between entries, never before the first one.
        cd.entries.forEachIndexed { i, hw ->
            if (i > 0) RowDivider()
            StaffHomeworkItem(hw, state.today, onIntent)
        }
        // Owed subjects are joined into one line, for example "Maths, Art — not posted". It is
        // separated by a divider only when entries are listed above it.
        if (cd.notPosted.isNotEmpty()) {
            if (cd.entries.isNotEmpty()) RowDivider()
            NotPostedRow(cd.notPosted.joinToString(", ") { it.name } + " — not posted")
        }
    }
}

/** Subjects owed for the day, in a muted line. */
@Composable
private fun NotPostedRow(text: String) {
    Text(
        text,
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
    )
}

/** A row of day chips; the open day is highlighted and today is marked. */
@Composable
private fun HomeworkDayStrip(days: List<LocalDate>, current: LocalDate?, today: LocalDate?, onDaySelected: (LocalDate) -> Unit) {
    // Without both the open day and today, nothing is drawn, so no empty row takes up space.
    if (current == null || today == null) return
    val scheme = MaterialTheme.colorScheme
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Chips are keyed by the date's ISO string. DayStripItemContent returns a content lambda,
        // which is invoked here with the item scope and index.
        items(days.size, key = { days[it].toString() }) { DayStripItemContent(days, current, scheme, onDaySelected, today)(this, it) }
    }
}

/**
 * Shared body for the screen previews, fed with HomeworkSamples.state and a no-op callback.
 */
@Composable
private fun PreviewHomeworkContent() = HomeworkContent(HomeworkSamples.state, {})
