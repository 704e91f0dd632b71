/*
 * Shows today's cover situation in a bottom sheet: which teachers are away, how much of each one's
 * day already has cover, and a way into arranging the rest. CoverTodaySheet only hosts the sheet
 * and passes the state's coverNeeded list to CoverTodayBody, which stacks a title, a summary built
 * by summaryLine, a scrolling list of TeacherRow items and a Close button. Tapping a row sends
 * that teacher's id to onArrangeCover. Closing the sheet or pressing Close both call onDismiss.
 * sampleCoverNeeded supplies fixed lists so the previews can show the mixed, all-done and
 * nobody-away cases in light, dark and font-scale themes.
 */
package online.renlenex.app.feature.timetable

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.CoverNeeded
import online.renlenex.app.domain.model.CoverNeededList
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.ModalBottomSheetV2
import online.renlenex.app.ui.component.AppTag
import online.renlenex.app.ui.component.PersonAvatar
import online.renlenex.app.ui.component.appNavyInk
import online.renlenex.app.ui.preview.FontScalePreviews

/**
 * Cover today: who is out today, how much of their day is arranged, and a
 * tap on a teacher to arrange cover for their lessons.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CoverTodaySheet(state: TimetableHomeState, onDismiss: () -> Unit, onArrangeCover: (Long) -> Unit) {
    // Skipping the partially expanded state makes the sheet open straight to full height instead
    // of stopping halfway.
    val sheet = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheetV2(onDismissRequest = onDismiss, sheetState = sheet) {
        CoverTodayBody(state.coverNeeded, onDismiss, onArrangeCover)
    }
}

@Composable
internal fun CoverTodayBody(
    needed: CoverNeededList?,
    onDismiss: () -> Unit,
    onArrangeCover: (Long) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                "Cover today", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold,
                // Navy ink on light backgrounds; onSurface on dark ones.
                color = if (scheme.background.luminance() >= 0.5f) appNavyInk() else scheme.onSurface,
            )
            Text(
                summaryLine(needed),
                style = MaterialTheme.typography.bodyMedium, color = scheme.onSurfaceVariant,
            )
        }
        // A null or empty list leaves out the list entirely, so the summary line alone tells the
        // user that nobody is away.
        if (needed != null && needed.teachers.isNotEmpty()) {
            // Cap the height so a long list scrolls inside the sheet.
            LazyColumn(Modifier.heightIn(max = 320.dp)) {
                // Rows are keyed by teacherId so each row keeps its identity when the list
                // changes. Two entries with the same teacherId would break LazyColumn, because it
                // needs unique keys.
                itemsIndexed(needed.teachers, key = { _, t -> t.teacherId }) { _, teacher ->
                    TeacherRow(teacher, onOpen = { onArrangeCover(teacher.teacherId) })
                }
            }
        }
        // This calls the same onDismiss as dragging or tapping outside the sheet, so the caller
        // handles closing in one place.
        AppButton(label = "Close", onClick = onDismiss, variant = AppButtonVariant.Secondary)
    }
}

/**
 * A null list and an empty list give the same sentence. The open count is read from the list's
 * openPeriods field, not added up from the rows. For example, 2 teachers with openPeriods 1 gives
 * "2 teachers away · 1 period still open".
 */
private fun summaryLine(needed: CoverNeededList?): String {
    val teachers = needed?.teachers.orEmpty()
    if (teachers.isEmpty()) return "Everybody who teaches today is in."
    val away = if (teachers.size == 1) "1 teacher away" else "${teachers.size} teachers away"
    val open = needed?.openPeriods ?: 0
    return if (open == 0) "$away · every period arranged"
    else "$away · $open ${periodWord(open)} still open"
}

private fun periodWord(n: Int): String = if (n == 1) "period" else "periods"

@Composable
private fun TeacherRow(row: CoverNeeded, onOpen: () -> Unit) {
    val scheme = MaterialTheme.colorScheme
    val tints = MaterialTheme.extendedColors.tints
    // Only the exact status "ON_LEAVE" shows as "On leave". Any other value, including an unknown
    // one, shows as "Absent".
    val why = if (row.status == "ON_LEAVE") "On leave" else "Absent"
    // The open count comes from the model, not from lessons minus arranged. Open 0 with 4 lessons
    // gives "all 4 arranged", while 2 of 4 arranged with periods still open gives "2 of 4
    // arranged".
    val progress = if (row.open == 0) "all ${row.lessons} arranged" else "${row.arranged} of ${row.lessons} arranged"
    // clickable comes before padding, so the padded edges of the row are part of the tap target
    // too.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onOpen).padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PersonAvatar(row.name, null, size = 38.dp)
        // The weight gives the text the width left over after the avatar and the trailing marker,
        // so a long name is cut with an ellipsis instead of pushing the marker off the row.
        Column(Modifier.weight(1f)) {
            Text(
                row.name, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.ExtraBold,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            Text(
                "$why · $progress",
                style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant,
            )
        }
        // This uses the same open == 0 test as the progress text, so the Done tag always appears
        // together with "all N arranged".
        if (row.open == 0) {
            AppTag("Done", tints.teal.colorContainer, tints.teal.onColorContainer)
        } else {
            Text(
                "Arrange", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.ExtraBold,
                color = appNavyInk(),
            )
        }
    }
}

/**
 * nobodyAway wins over allDone because the when checks it first. allDone gives a single teacher
 * with every lesson arranged, and the default case mixes a part-covered absence with an uncovered
 * leave.
 */
internal fun sampleCoverNeeded(allDone: Boolean = false, nobodyAway: Boolean = false): CoverNeededList {
    val teachers = when {
        nobodyAway -> emptyList()
        allDone -> listOf(CoverNeeded(11, 1, "Asha Verma", "ABSENT", lessons = 4, arranged = 4))
        else -> listOf(
            CoverNeeded(11, 1, "Asha Verma", "ABSENT", lessons = 4, arranged = 2),
            CoverNeeded(12, 2, "Meera Joshi", "ON_LEAVE", lessons = 3, arranged = 0),
        )
    }
    return CoverNeededList("2026-09-15", 1, teachers)
}

/**
 * The previews draw the body without the sheet and with callbacks that do nothing, so they need no
 * sheet state or screen state.
 */
@Preview @Composable
private fun CoverTodayPreview() = AppTheme(darkTheme = false) { CoverTodayBody(sampleCoverNeeded(), {}, {}) }

@Preview @Composable
private fun CoverTodayDonePreview() = AppTheme(darkTheme = false) { CoverTodayBody(sampleCoverNeeded(allDone = true), {}, {}) }

@Preview @Composable
private fun CoverTodayNobodyAwayPreview() = AppTheme(darkTheme = false) { CoverTodayBody(sampleCoverNeeded(nobodyAway = true), {}, {}) }

@Preview @Composable
private fun CoverTodayDarkPreview() = AppTheme(darkTheme = true) { CoverTodayBody(sampleCoverNeeded(), {}, {}) }

@FontScalePreviews
@Composable
private fun CoverTodayFontScalePreview() = AppTheme(darkTheme = false) { CoverTodayBody(sampleCoverNeeded(), {}, {}) }
