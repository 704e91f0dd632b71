/*
 * Renders a child's homework for the parent in two forms: a compact home card and a full-screen
 * history dialog. The card shows either today's entries or the latest day on or before today. It
 * draws up to HOME_CARD_ROWS of them and sums up the rest in one line, along with a count of other
 * entries due tomorrow; every tap on the card sends HomeworkOpened. The dialog groups all entries
 * by assigned day, newest first, and shows PhotoViewer above itself whenever state.homeworkViewer
 * is set. Dates are compared as plain strings, so ordering and matching rely on the ISO yyyy-MM-dd
 * form that LocalDate.parse and toString use.
 */
package online.renlenex.app.feature.parent

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.plus
import online.renlenex.app.domain.model.ChildHomework
import online.renlenex.app.domain.model.ChildHomeworkEntry
import online.renlenex.app.feature.homework.HomeworkItem
import online.renlenex.app.feature.homework.RowDivider
import online.renlenex.app.feature.homework.dayHeading
import online.renlenex.app.feature.homework.dueLabel
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.AppPanelCardV2
import online.renlenex.app.ui.component.PhotoViewer
import online.renlenex.app.ui.component.appNavyInk
import online.renlenex.app.ui.preview.FontScalePreviews

/** Rows of full entries to show on the home card before the "All" expand. */
private const val HOME_CARD_ROWS = 2

/** Sample data for the @Preview renders. */
val sampleHomework = ChildHomework(
    1, "Class 7-A", "2026-10-04",
    listOf(
        ChildHomeworkEntry(1, "Mathematics", "2026-10-04", "2026-10-06",
            "Ex 4.2, Q1–10. Show working in the fair notebook.",
            listOf("/a.jpg", "/b.jpg"), "Teacher A", false, false),
        ChildHomeworkEntry(2, "Science", "2026-10-04", null,
            "Draw and label the water cycle.", listOf("/c.jpg"), "Teacher B", true, false),
        ChildHomeworkEntry(3, "English", "2026-10-04", "2026-10-05",
            "Learn spellings, list 7.", emptyList(), "Teacher C", false, false),
        ChildHomeworkEntry(4, "Hindi", "2026-10-02", "2026-10-05",
            "पाठ 5 पढ़ें और प्रश्न 1–3 लिखें।", emptyList(), "Teacher D", false, false),
        ChildHomeworkEntry(5, "Mathematics", "2026-08-01", null, "Ex 2.1, all.",
            emptyList(), "Teacher A", false, true),
    ),
)

/**
 * A count of zero gives null, so the listOfNotNull call at the card drops it and the meta line
 * stays empty; for example, 1 gives "1 photo" and 3 gives "3 photos".
 */
private fun photoCount(n: Int): String? =
    when (val count = n) {
        0 -> null
        1 -> "1 photo"
        else -> "$count photos"
    }

// ════════════════════════════════════════════════════════════════════════
//  Home card — 2 most-recent entries; fresh homework leads with today's
// ════════════════════════════════════════════════════════════════════════

@Composable
fun ParentHomeworkCard(
    homework: ChildHomework?,
    onIntent: (ParentIntent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Draws nothing at all when homework has not loaded or the child has no class, so the home
    // screen simply has no card rather than a placeholder.
    if (homework == null || homework.className == null) return
    // Null when homework.today does not parse; the filters below still compare against the raw
    // string, while dueLabel and dayHeading receive null.
    val today = runCatching { LocalDate.parse(homework.today) }.getOrNull()
    val todays = homework.entries.filter { it.assignedOn == homework.today }
    // Max of the assigned-day strings at or before today, which matches date order only for
    // zero-padded ISO dates; future-assigned days are excluded. With sampleHomework, today is
    // "2026-10-04" and three entries have that date, so todays is non-empty and shown equals
    // todays.
    val latestDay = homework.entries.map { it.assignedOn }
        .filter { it <= homework.today }
        .maxOrNull()
    // Fresh today → exactly today's entries; otherwise the latest non-future day.
    val shown = todays.takeIf { it.isNotEmpty() }
        ?: homework.entries.filter { it.assignedOn == latestDay }
    // ISO string of the next day, for example "2026-10-04" becomes "2026-10-05", so it can be
    // matched against dueOn strings directly.
    val tomorrow = today?.plus(1, DateTimeUnit.DAY)?.toString()
    // Counts only entries not already on the card. In the sample, English and Hindi are due on
    // 2026-10-05, but English is in shown, so dueTomorrow is 1.
    val dueTomorrow = homework.entries
        .count { it.dueOn == tomorrow && it !in shown }

    // The title gains "· today" only when something was assigned today, not when the card falls
    // back to an earlier day.
    AppPanelCardV2(
        modifier = modifier.fillMaxWidth(),
        title = if (todays.isNotEmpty()) "Homework · today" else "Homework",
        headerAction = {
            Text(
                "All", color = appNavyInk(), fontWeight = FontWeight.ExtraBold,
                style = MaterialTheme.typography.labelLarge,
                maxLines = 1,
                modifier = Modifier.clickable { onIntent(ParentIntent.HomeworkOpened) },
            )
        },
    ) {
        // Empty only when no entry is assigned on or before today, either because there are no
        // entries or because all of them are future-dated.
        if (shown.isEmpty()) {
            ParentCardBody {
                Text("Nothing set in the last two weeks.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall)
            }
        } else {
            // No new set today → call out the carried-over day.
            if (todays.isEmpty() && latestDay != null) {
                ParentCardBody {
                    Text("Nothing set yet today. ${dayHeading(latestDay, today)}:",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall)
                }
                RowDivider()
            }
            // Only the first HOME_CARD_ROWS entries in list order get a full row; the rest appear
            // by subject name in the summary line.
            val visible = shown.take(HOME_CARD_ROWS)
            visible.forEachIndexed { i, e ->
                if (i > 0) RowDivider()
                // Attachments are passed empty, so the card never draws thumbnails; only the photo
                // count shows, and tapping the row opens the history dialog instead.
                HomeworkItem(
                    subject = e.subjectName,
                    text = e.body,
                    dueChip = dueLabel(e.dueOn, today),
                    attachments = emptyList(),
                    meta = listOfNotNull(photoCount(e.attachments.size)),
                    onOpenAttachment = {}, // photos open from the history screen
                    onColumnClick = { onIntent(ParentIntent.HomeworkOpened) },
                )
            }
            // In the sample, shown has 3 entries and visible has 2, so more is 1 and moreLabel is
            // "+ English". With dueTomorrow at 1, the line reads "+ English · 1 more due
            // tomorrow".
            val more = shown.size - visible.size
            val moreLabel = if (more > 0) "+ " + shown.drop(visible.size)
                .joinToString(", ") { it.subjectName } else null
            val extra = listOfNotNull(moreLabel,
                dueTomorrow.takeIf { it > 0 }?.let { "$it more due tomorrow" })
            if (extra.isNotEmpty()) {
                RowDivider()
                Text(extra.joinToString(" · "),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onIntent(ParentIntent.HomeworkOpened) }
                        .padding(horizontal = 16.dp, vertical = 12.dp))
            }
        }
    }
}

// ════════════════════════════════════════════════════════════════════════
//  History dialog — newest day first
// ════════════════════════════════════════════════════════════════════════

@Composable
fun ParentHomeworkScreen(
    state: ParentState,
    onIntent: (ParentIntent) -> Unit,
) {
    // usePlatformDefaultWidth = false lets the Scaffold inside fill the full screen width instead
    // of the platform's narrower dialog width.
    Dialog(
        onDismissRequest = { onIntent(ParentIntent.HomeworkDismissed) },
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        ParentHomeworkContent(
            homework = state.homework,
            childName = state.selectedChild?.name,
            onIntent = onIntent,
        )
    }
    // PhotoViewer sits outside the Dialog's content, so it is shown on top of the history only
    // while homeworkViewer is non-null; closing it sends HomeworkPhotosDismissed.
    state.homeworkViewer?.let { v ->
        PhotoViewer(v.urls, v.index, v.title, { onIntent(ParentIntent.HomeworkPhotosDismissed) })
    }
}

/**
 * Draws the history view from plain values rather than ParentState, which lets the previews call
 * it directly. The subtitle joins the first word of childName with "Class <name>": "Sample Child"
 * and "7-A" give "Sample · Class 7-A". It becomes null when both parts are missing.
 */
@Composable
fun ParentHomeworkContent(
    homework: ChildHomework?,
    childName: String?,
    onIntent: (ParentIntent) -> Unit,
) {
    Scaffold(
        topBar = {
            AppPageTopBar(
                title = "Homework",
                onBack = { onIntent(ParentIntent.HomeworkDismissed) },
                subtitle = listOfNotNull(childName?.substringBefore(' '),
                    homework?.className?.let { "Class $it" }).joinToString(" · ").takeIf { it.isNotBlank() },
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { pad ->
        val today = homework?.today?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
        // Null homework gives no entries, so the day loop below adds nothing while the spinner
        // shows.
        val entries = homework?.entries ?: emptyList()
        // groupBy keeps each day's entries in their original order, and the days are sorted newest
        // first as strings; the sample gives 2026-10-04, 2026-10-02, then 2026-08-01.
        val byDay = entries.groupBy { it.assignedOn }.entries
            .sortedByDescending { it.key }

        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(pad),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // These three branches are exclusive status messages. The day loop below runs after
            // them regardless and adds items for whatever entries exist.
            if (homework == null) {
                item { CircularProgressIndicator() }
            } else if (homework.className == null) {
                item {
                    Text("No class this year.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium)
                }
            } else if (byDay.isEmpty()) {
                item {
                    Text("Nothing set in the last two weeks.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium)
                }
            }
            // Each day adds two items whose keys use distinct "h-" and "d-" prefixes; groupBy
            // guarantees each day appears once, so no key repeats.
            byDay.forEach { (day, list) ->
                item(key = "h-$day") {
                    Text(dayHeading(day, today).uppercase(),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontWeight = FontWeight.ExtraBold,
                        style = MaterialTheme.typography.labelMedium,
                        modifier = Modifier.padding(start = 4.dp, top = 8.dp))
                }
                item(key = "d-$day") {
                    AppPanelCardV2(Modifier.fillMaxWidth()) {
                        list.forEachIndexed { i, e ->
                            if (i > 0) RowDivider()
                            ParentEntry(e, today, onIntent)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Unlike the card row, this row passes the real attachment URLs. A photo tap sends the whole list
 * together with the tapped index and the subject as the viewer title. The meta line shows the
 * teacher and an "edited" marker, and photosRemoved is forwarded so the item can reflect removed
 * photos.
 */
@Composable
private fun ParentEntry(
    e: ChildHomeworkEntry,
    today: LocalDate?,
    onIntent: (ParentIntent) -> Unit,
) {
    HomeworkItem(
        subject = e.subjectName,
        text = e.body,
        dueChip = dueLabel(e.dueOn, today),
        attachments = e.attachments,
        meta = listOfNotNull(e.teacherName, if (e.edited) "edited" else null),
        onOpenAttachment = { i ->
            onIntent(ParentIntent.HomeworkPhotosOpened(e.attachments, i, e.subjectName))
        },
        attachmentsRemoved = e.photosRemoved,
    )
}

// ── Previews ─────────────────────────────────────────────────────────

@Preview(widthDp = 400, heightDp = 520)
@Composable
private fun ParentHomeworkCardPreview() {
    // Today has three entries in the sample, so this card shows two rows and the summary line with
    // the leftover subject and tomorrow's count.
    AppTheme(darkTheme = false) {
        ParentHomeworkCard(
            homework = sampleHomework, // today has entries
            onIntent = {},
        )
    }
}

/**
 * Light history view of the sample, with three day groups in newest-first order.
 */
@Preview(widthDp = 400, heightDp = 860)
@Composable
private fun ParentHomeworkScreenPreview() {
    AppTheme(darkTheme = false) {
        ParentHomeworkContent(
            homework = sampleHomework,
            childName = "Sample Child",
            onIntent = {},
        )
    }
}

/**
 * Same content as the light preview, rendered with the dark theme.
 */
@Preview(widthDp = 400, heightDp = 860)
@Composable
private fun ParentHomeworkScreenDarkPreview() {
    AppTheme(darkTheme = true) {
        ParentHomeworkContent(
            homework = sampleHomework,
            childName = "Sample Child",
            onIntent = {},
        )
    }
}

/**
 * Renders the history view at the font scales named by FontScalePreviews to check wrapping of long
 * entry bodies.
 */
@FontScalePreviews
@Composable
private fun ParentHomeworkFontScalePreview() {
    AppTheme(darkTheme = false) {
        ParentHomeworkContent(
            homework = sampleHomework,
            childName = "Sample Child",
            onIntent = {},
        )
    }
}
