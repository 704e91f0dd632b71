/*
 * Shows today's absent-student sheet from an AbsentStudentsSheet state. The host opens
 * ModalBottomSheetV2 fully expanded. The content draws a title and summary line, then a shimmer,
 * an error banner, or the students grouped by class. Each class gets a heading with its count,
 * followed by one grouped slice per student with a roll/admission line, an optional remark, and an
 * Absent or On leave chip. A separate note reports classes not yet marked, and a Close button is
 * always shown at the end. Summary totals come from the data's own absent and onLeave counts, not
 * from counting entries.
 */
package online.renlenex.app.feature.dashboard

import online.renlenex.app.core.util.formatCount
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.util.formatCount
import online.renlenex.app.domain.model.AbsentStudentRow
import online.renlenex.app.domain.model.AbsentStudents
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.theme.rowChipFitsInline
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppCardHeading
import online.renlenex.app.ui.component.AppGroupedSlice
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppTag
import online.renlenex.app.ui.component.ModalBottomSheetV2
import online.renlenex.app.ui.component.PersonAvatar
import online.renlenex.app.ui.component.appNavyInk
import online.renlenex.app.ui.preview.FontScalePreviews

/**
 * "Today's absent students" bottom sheet.
 * [data] is the not-in-class list; [unmarkedClasses] is how many of today's class sections have
 * attendance not yet marked.
 */
data class AbsentStudentsSheet(
    val isLoading: Boolean = true,
    val data: AbsentStudents? = null,
    val unmarkedClasses: Long = 0,
    val errorMessage: String? = null,
)

/**
 * Bottom sheet listing the students who are absent or on leave today, grouped
 * by class.
 *
 * Pure content ([AbsentStudentsSheetContent]) + a [ModalBottomSheetV2] host.
 *
 * Modes: **Loading** (skeleton), **Error** (banner), **Ready** (grouped entries,
 * or the all-clear line), and **Ready, partial-unmarked** (entries plus a note
 * that some classes haven't been marked yet).
 */
@Composable
fun AbsentStudentsSheetHost(
    sheet: AbsentStudentsSheet,
    onDismiss: () -> Unit,
) {
    /**
     * skipPartiallyExpanded = true makes the Material 3 sheet open straight to full height instead
     * of stopping at a partial height.
     */
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheetV2(onDismiss = onDismiss, sheetState = sheetState) {
        // The content's Close button shares onDismiss with the sheet, so both ways of closing
        // reach the same callback.
        AbsentStudentsSheetContent(sheet = sheet, onDismiss = onDismiss)
    }
}

@Composable
fun AbsentStudentsSheetContent(
    sheet: AbsentStudentsSheet,
    onDismiss: () -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    // verticalScroll comes before the inset and padding modifiers, so they pad the scrolled
    // content and the Close button can scroll above the navigation bar.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom))
            .padding(horizontal = 20.dp)
            .padding(bottom = 24.dp),
    ) {
        // Heading — navy ink on light backgrounds, onSurface on dark ones.
        Text(
            text = "Students not in today",
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.ExtraBold,
            color = appNavyInk().takeIf { scheme.background.luminance() >= 0.5f }
                ?: scheme.onSurface,
        )
        Spacer(Modifier.height(4.dp))
        // Unlike the staff sheet, the summary is drawn in every mode, loading included, so
        // summaryLine has its own loading text.
        Text(
            text = summaryLine(sheet),
            style = MaterialTheme.typography.bodyMedium,
            color = scheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(16.dp))

        when {
            // Loading wins over errorMessage here, in the same order as summaryLine, so the body
            // and the summary never show different modes.
            sheet.isLoading -> Box(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                AppRowsShimmer(rows = 3)
            }
            sheet.errorMessage != null -> AppBanner(
                message = sheet.errorMessage,
                type = AppBannerType.Error,
            )
            else -> {
                val data = sheet.data
                // A null data draws no groups, and the summary then reports that the roll call
                // couldn't be read. Each group destructures into its label and students, and
                // groups after the first get an 8dp gap above them.
                data?.byClass.orEmpty().forEachIndexed { groupIndex, (classLabel, students) ->
                    if (groupIndex > 0) Spacer(Modifier.height(8.dp))
                    ClassHeading(classLabel = classLabel, count = students.size)
                    // position and students.size restart for each class, so every class forms its
                    // own run of grouped slices.
                    students.forEachIndexed { position, student ->
                        AppGroupedSlice(index = position, count = students.size, onClick = null) {
                            AbsentStudentEntryRow(student = student)
                        }
                    }
                }
            }
        }

        // Note shown when some classes haven't been marked yet.
        if (!sheet.isLoading && sheet.errorMessage == null && sheet.unmarkedClasses > 0) {
            // Shown beside the entries or on its own, and even when data is null, because only
            // loading, error and the unmarked count are checked.
            Spacer(Modifier.height(16.dp))
            UnmarkedNote(classes = sheet.unmarkedClasses)
        }

        Spacer(Modifier.height(16.dp))
        // Drawn in every mode, including loading and error, so the sheet can always be closed from
        // inside.
        AppButton(
            text = "Close",
            onClick = onDismiss,
            variant = AppButtonVariant.Secondary,
        )
    }
}

/** The heading line under the title — the roster breakdown or the mode's line. */
private fun summaryLine(sheet: AbsentStudentsSheet): String = when {
    // The modes are checked in the same order as the body: loading, then error, then the data
    // itself.
    sheet.isLoading -> "Checking today's roll call…"
    sheet.errorMessage != null -> "Couldn't read today's roll call."
    else -> {
        val data = sheet.data
        when {
            // A null data with no error still reads as a failed roll call.
            data == null -> "Couldn't read today's roll call."
            // With no entries, the text depends on unmarkedClasses. For example, 2 gives "Nobody
            // was marked absent in the classes taken so far." and 0 gives "Everybody is in today."
            data.entries.isEmpty() ->
                if (sheet.unmarkedClasses > 0)
                    "Nobody was marked absent in the classes taken so far."
                else "Everybody is in today."
            else -> buildList {
                // The counts come from data.absent and data.onLeave, not from entries. The
                // preview's absent 4 and onLeave 1 give two parts joined by " · ", and a zero
                // count drops its part.
                if (data.absent > 0) add(formatCount(data.absent.toLong()) + " absent")
                if (data.onLeave > 0) add(formatCount(data.onLeave.toLong()) + " on leave")
            }.joinToString(" · ")
        }
    }
}

/** A class group heading with the number of students listed under it. */
@Composable
private fun ClassHeading(classLabel: String, count: Int) {
    val scheme = MaterialTheme.colorScheme
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 2.dp, top = 8.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the label all spare width, which keeps the count at the right edge. The
        // count is one line with no soft wrap, so it is never split.
        AppCardHeading(text = classLabel, modifier = Modifier.weight(1f))
        Spacer(Modifier.width(8.dp))
        Text(
            text = count.toString(),
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Bold,
            color = scheme.onSurfaceVariant,
            maxLines = 1,
            softWrap = false,
        )
    }
}

/**
 * One absent-student entry row — avatar, name, the roll/admission line, an
 * optional remark, and a status chip.
 */
@Composable
private fun AbsentStudentEntryRow(student: AbsentStudentRow) {
    val scheme = MaterialTheme.colorScheme
    // When name + status chip can't fit on one line, the chip drops under the
    // text block instead of squeezing the name.
    val inline = rowChipFitsInline()
    // When the chip drops below, Top alignment keeps the avatar level with the name instead of
    // centring it against the taller text column.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = if (inline) Alignment.CenterVertically else Alignment.Top,
    ) {
        PersonAvatar(
            name = student.fullName,
            photoUrl = student.photoUrl,
            size = 36.dp,
        )
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = student.fullName,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.ExtraBold,
            )
            Spacer(Modifier.height(2.dp))
            // A null rollNo falls back to the admission number alone. The preview's roll "12" for
            // student 1 gives "Roll 12 · ADM-1001".
            Text(
                text = student.rollNo
                    ?.let { "Roll $it · ${student.admissionNo}" }
                    ?: student.admissionNo,
                style = MaterialTheme.typography.bodySmall,
                color = scheme.onSurfaceVariant,
            )
            // A blank remark counts as none, so no empty line or extra spacer is drawn.
            val remark = student.remark?.takeIf { it.isNotBlank() }
            if (remark != null) {
                Spacer(Modifier.height(2.dp))
                Text(
                    text = remark,
                    style = MaterialTheme.typography.bodySmall,
                    color = scheme.onSurfaceVariant,
                )
            }
            // Exactly one of this chip and the one after the column is drawn, chosen by inline.
            if (!inline) {
                Spacer(Modifier.height(6.dp))
                AbsenceChip(status = student.status)
            }
        }
        if (inline) {
            Spacer(Modifier.width(8.dp))
            AbsenceChip(status = student.status)
        }
    }
}

/** The per-row status chip — "On leave" on the plum tint, "Absent" on amber. */
@Composable
private fun AbsenceChip(status: String) {
    val tints = MaterialTheme.extendedColors.tints
    // Students on leave carry "LEAVE", unlike the staff roster's "ON_LEAVE". Every other value
    // shows Absent.
    if (status == "LEAVE") {
        AppTag(
            text = "On leave",
            container = tints.plum.colorContainer,
            content = tints.plum.onColorContainer,
        )
    } else {
        AppTag(
            text = "Absent",
            container = tints.amber.colorContainer,
            content = tints.amber.onColorContainer,
        )
    }
}

/** Note about classes whose attendance hasn't been marked yet. */
@Composable
private fun UnmarkedNote(classes: Long) {
    val scheme = MaterialTheme.colorScheme
    Row(verticalAlignment = Alignment.Top) {
        Icon(
            imageVector = Icons.Outlined.ErrorOutline,
            contentDescription = null,
            modifier = Modifier.padding(top = 2.dp).size(14.dp),
            tint = scheme.error,
        )
        Spacer(Modifier.width(6.dp))
        // Example: 1 gives "1 class has not been marked yet — students in it aren't counted
        // here.", and 2 switches to "classes have" and "them".
        Text(
            text = "${formatCount(classes)} " +
                "${if (classes == 1L) "class has" else "classes have"} not been marked yet — " +
                "students in ${if (classes == 1L) "it" else "them"} aren't counted here.",
            style = MaterialTheme.typography.bodySmall,
            color = scheme.error,
        )
    }
}

// ── Previews ─────────────────────────────────────────────────────────────────

private fun previewStudent(
    id: Long,
    first: String,
    last: String,
    className: String,
    section: String,
    roll: String?,
    status: String = "ABSENT",
    remark: String? = null,
) = AbsentStudentRow(
    studentId = id,
    admissionNo = "ADM-100$id",
    rollNo = roll,
    firstName = first,
    lastName = last,
    photoUrl = null,
    classId = 1,
    className = className,
    section = section,
    status = status,
    remark = remark,
)

/**
 * Five entries across three classes, one on leave with a remark and one with no roll number. The
 * default of two unmarked classes makes the note appear.
 */
internal fun previewAbsentStudents(unmarked: Long = 2) = AbsentStudentsSheet(
    isLoading = false,
    data = AbsentStudents(
        date = "2026-08-10",
        absent = 4,
        onLeave = 1,
        entries = listOf(
            previewStudent(1, "Ravi", "Sharma", "Class 5", "A", "12"),
            previewStudent(2, "Anita", "Kumari", "Class 5", "A", "19"),
            previewStudent(3, "Mohit", "Patel", "Class 5", "A", "4", status = "LEAVE", remark = "Family wedding"),
            previewStudent(4, "Sneha", "Verma", "Class 6", "A", "7"),
            previewStudent(5, "Imran", "Qureshi", "Class 8", "B", null),
        ),
    ),
    unmarkedClasses = unmarked,
)

@Preview(widthDp = 400, heightDp = 760)
@Composable
private fun AbsentStudentsSheetPreview() {
    // Light-theme render of the sample state; the preview after it repeats the same state in dark
    // theme.
    AppTheme(useDarkTheme = false) {
        AbsentStudentsSheetContent(sheet = previewAbsentStudents(), onDismiss = {})
    }
}

@Preview(widthDp = 400, heightDp = 760)
@Composable
private fun AbsentStudentsSheetDarkPreview() {
    AppTheme(useDarkTheme = true) {
        AbsentStudentsSheetContent(sheet = previewAbsentStudents(), onDismiss = {})
    }
}

@Preview(widthDp = 400, heightDp = 360)
@Composable
private fun AbsentStudentsSheetLoadingPreview() {
    AppTheme(useDarkTheme = false) {
        // Loading state: the summary reads "Checking today's roll call…", three shimmer rows show,
        // and there is no note.
        AbsentStudentsSheetContent(
            sheet = AbsentStudentsSheet(isLoading = true),
            onDismiss = {},
        )
    }
}

@Preview(widthDp = 400, heightDp = 320)
@Composable
private fun AbsentStudentsSheetEmptyPreview() {
    AppTheme(useDarkTheme = false) {
        // Empty entries with 0 unmarked: "Everybody is in today." with no groups and no note.
        AbsentStudentsSheetContent(
            sheet = AbsentStudentsSheet(
                isLoading = false,
                data = AbsentStudents("2026-08-10", 0, 0, emptyList()),
                unmarkedClasses = 0,
            ),
            onDismiss = {},
        )
    }
}

@Preview(widthDp = 400, heightDp = 360)
@Composable
private fun AbsentStudentsSheetEmptyButUnmarkedPreview() {
    AppTheme(useDarkTheme = false) {
        // One unmarked class: the summary switches to the classes-taken-so-far line, and the note
        // uses the singular wording.
        AbsentStudentsSheetContent(
            sheet = AbsentStudentsSheet(
                isLoading = false,
                data = AbsentStudents("2026-08-10", 0, 0, emptyList()),
                unmarkedClasses = 1,
            ),
            onDismiss = {},
        )
    }
}

@FontScalePreviews
@Composable
private fun AbsentStudentsSheetFontScalePreview() {
    AppTheme(useDarkTheme = false) {
        // Checks wrapping of names, remarks and chips under the FontScalePreviews configurations.
        AbsentStudentsSheetContent(sheet = previewAbsentStudents(), onDismiss = {})
    }
}
