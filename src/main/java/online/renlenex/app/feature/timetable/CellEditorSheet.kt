/*
 * Renders the bottom-sheet editor for one timetable period: a subject list, a teacher list split
 * into free and busy staff, a note field, an optional row of other days to copy the entry onto,
 * and clear and done buttons. Every edit goes up as a ClassTimetableIntent through the single
 * onIntent callback. The composables keep no edit state beyond scroll and sheet state, so
 * selection, note text and copy days all come from the draft, choices and copyRow passed back in
 * after each intent. CellEditorSheet wraps CellEditorBody in a modal sheet, while ChoiceRow and
 * SectionLabel are the shared row and heading pieces.
 */
package online.renlenex.app.feature.timetable

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import online.renlenex.app.domain.model.BusyTeacher
import online.renlenex.app.domain.model.ClassSubject
import online.renlenex.app.domain.model.FreeTeacher
import online.renlenex.app.domain.model.PeriodSlot
import online.renlenex.app.domain.model.dayName
import online.renlenex.app.domain.model.dayShortName
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppCardHeading
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.ModalBottomSheetV2
import online.renlenex.app.ui.component.appNavyInk
import online.renlenex.app.ui.component.dismissKeyboardOnTap
import online.renlenex.app.ui.preview.FontScalePreviews

/**
 * The cell editor: what subject this period has, who teaches it (only staff free at the period
 * selectable), an optional note, and — beneath, only when relevant — which other days to apply
 * the same period to.
 */
@Composable
fun CellEditorSheet(
    slot: PeriodSlot,
    draft: CellDraft,
    subjects: List<ClassSubject>,
    choices: TeacherChoices?,
    copyRow: CopyToDays?,
    onIntent: (ClassTimetableIntent) -> Unit,
) {
    // skipPartiallyExpanded = true makes the Material3 sheet open straight to full height instead
    // of stopping at a half-expanded state first.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Keying remember on onIntent keeps the same dismiss lambda across recompositions and rebuilds
    // it only when a new callback arrives. Swiping or tapping outside sends the same CloseCell as
    // the Done button.
    val onClose = remember(onIntent) { { onIntent(ClassTimetableIntent.CloseCell) } }
    ModalBottomSheetV2(onDismiss = onClose, sheetState = sheetState) {
        // The Box carries dismissKeyboardOnTap, so that modifier covers the whole editor area
        // rather than a single field.
        Box(
            modifier = Modifier.dismissKeyboardOnTap(),
        ) {
            CellEditorBody(
                slot = slot,
                draft = draft,
                subjects = subjects,
                choices = choices,
                copyRow = copyRow,
                onIntent = onIntent,
            )
        }
    }
}

/**
 * This is the sheet content without the modal wrapper, and the previews call it directly. It only
 * reads its arguments and reports taps, so the caller must feed back an updated draft for any
 * selection to appear changed.
 */
@Composable
fun CellEditorBody(
    slot: PeriodSlot,
    draft: CellDraft,
    subjects: List<ClassSubject>,
    choices: TeacherChoices?,
    copyRow: CopyToDays?,
    onIntent: (ClassTimetableIntent) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    // The outer column scrolls and holds two LazyColumns. Compose rejects a lazy list with
    // unbounded height inside a vertically scrolling parent, which is why each inner list below is
    // capped with heightIn(max).
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp)
                .padding(bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // takeIf yields navy only when the background luminance is at least 0.5. A light
            // background near 1.0 keeps navy, while a dark one near 0.0 falls back to onSurface
            // through the elvis operator.
            Text(
                text = "${dayName(slot.dayOfWeek)} · ${slot.label}",
                // Navy ink on light backgrounds only.
                color = appNavyInk().takeIf { scheme.background.luminance() >= 0.5f } ?: scheme.onSurface,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.ExtraBold,
            )
            Text(
                text = slot.timeRange,
                color = scheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        SectionLabel("Subject")
        // With no subjects no list is drawn at all, and the note field further down is the only
        // way left to fill the cell.
        if (subjects.isEmpty()) {
            Text(
                text = "This class has no subjects yet. Add them under Exams → Subjects, or use a note below.",
                color = scheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        } else {
            // The list is capped at 168dp and keyed by subjectId, so each row keeps its identity
            // when the list changes. LazyColumn keys must be unique, so subjectId must not repeat
            // in subjects.
            LazyColumn(modifier = Modifier.heightIn(max = 168.dp)) {
                items(subjects, key = { it.subjectId }) { subject ->
                    val teacher = subject.teacherName?.takeUnless { it.isBlank() }
                    // A null or blank teacherName leaves just the subject name; otherwise it reads
                    // like "Mathematics · A. Verma". Clicking sends SetSubject with the slot, id
                    // and name, and the highlight moves only when the new draft comes back.
                    ChoiceRow(
                        title = if (teacher == null) subject.name else "${subject.name} · $teacher",
                        trailing = null,
                        selected = draft.subjectId == subject.subjectId,
                        onClick = {
                            onIntent(
                                ClassTimetableIntent.SetSubject(
                                    slot.id,
                                    subject.subjectId,
                                    subject.name,
                                ),
                            )
                        },
                    )
                }
            }
        }

        SectionLabel("Teacher")
        when {
            // A null choices is treated the same as loading. Because when checks its branches in
            // order, the next branch can read choices.free without a null check: Kotlin
            // smart-casts choices to non-null once this branch has failed.
            choices == null || choices.loading -> {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        strokeWidth = 2.dp,
                    )
                    Text(
                        text = "Checking who is free…",
                        color = scheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }

            // Reached only when loading is done and both lists are empty, which means there is no
            // staff to offer at all.
            choices.free.isEmpty() && choices.busy.isEmpty() -> {
                Text(
                    text = "No teaching staff on record yet.",
                    color = scheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            else -> {
                // Free and busy staff share one list capped at 208dp, with free rows first. The
                // "free-" and "busy-" key prefixes keep keys unique even if the same teacherId
                // appears in both lists.
                LazyColumn(modifier = Modifier.heightIn(max = 208.dp)) {
                    // Only free rows are clickable. Choosing one sends SetTeacher with its id and
                    // name, and the row is highlighted when draft.teacherId matches.
                    items(choices.free, key = { "free-${it.teacherId}" }) { free ->
                        ChoiceRow(
                            title = free.name,
                            trailing = "free",
                            trailingTone = ChoiceTone.Free,
                            selected = draft.teacherId == free.teacherId,
                            onClick = {
                                onIntent(
                                    ClassTimetableIntent.SetTeacher(
                                        slot.id,
                                        free.teacherId,
                                        free.name,
                                    ),
                                )
                            },
                        )
                    }
                    // The selected flag is still computed, so a teacher already saved in the draft
                    // who now shows as busy stays visibly highlighted. The trailing tag names the
                    // class they are in, for example "in Class 6".
                    items(choices.busy, key = { "busy-${it.teacherId}" }) { busy ->
                        // Busy staff are listed but cannot be picked.
                        ChoiceRow(
                            title = busy.name,
                            trailing = "in ${busy.classDisplayName}",
                            trailingTone = ChoiceTone.Busy,
                            selected = draft.teacherId == busy.teacherId,
                            onClick = {},
                            enabled = false,
                        )
                    }
                }
            }
        }

        // The button only appears while a teacher is set. It reuses SetTeacher, with null id and
        // name meaning no teacher.
        if (draft.teacherId != null) {
            AppButton(
                text = "Clear teacher",
                onClick = {
                    onIntent(ClassTimetableIntent.SetTeacher(slot.id, teacherId = null, teacherName = null))
                },
                variant = AppButtonVariant.Text,
                fullWidth = false,
                dense = true,
            )
        }

        // A null note is shown as an empty string. Each keystroke sends SetNote, so the field
        // shows whatever note the draft carries back.
        val ink = draft.note.orEmpty()
        AppTextField(
            value = ink,
            onValueChange = { onIntent(ClassTimetableIntent.SetNote(slot.id, it)) },
            label = "Note (optional)",
            placeholder = "Library, Games, Assembly…",
        )

        // Propagation writes the same entry into other days; only shown for a non-empty cell.
        if (copyRow != null && !draft.isEmpty) {
            // The copy row appears only when the cell has content and a CopyToDays is supplied;
            // otherwise it is left out of the layout entirely.
            CopyToDaysRow(row = copyRow, onIntent = onIntent)
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Clear period is disabled while the draft is empty. Otherwise it sends ClearCell for
            // this slot.
            AppButton(
                text = "Clear period",
                onClick = { onIntent(ClassTimetableIntent.ClearCell(slot.id)) },
                variant = AppButtonVariant.Secondary,
                enabled = !draft.isEmpty,
                fullWidth = false,
            )
            // The count comes from the selected copy days and is 0 when copyRow is null. For
            // example, the preview's selected set {2, 4} gives 2 and the label "Done · 2 more
            // days".
            val followers = copyRow?.selected?.size ?: 0
            // Done sends the same CloseCell as dismissing the sheet. weight(1f) lets it take all
            // the width the Clear period button leaves.
            AppButton(
                text =
                    when (followers) {
                        0 -> "Done"
                        1 -> "Done · 1 more day"
                        else -> "Done · $followers more days"
                    },
                onClick = { onIntent(ClassTimetableIntent.CloseCell) },
                modifier = Modifier.weight(1f),
            )
        }
    }
}

// ── Propagation ───────────────────────────────────────────────────────────────────────

/** Day chips the entry can be copied onto, busy days accounted for rather than hidden. */
@Composable
private fun CopyToDaysRow(
    row: CopyToDays,
    onIntent: (ClassTimetableIntent) -> Unit,
) {
    // Amber is the warning tint used for the notices about days the entry cannot be copied to.
    val scheme = MaterialTheme.colorScheme
    val warning = MaterialTheme.extendedColors.tints.amber
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SectionLabel("Also apply to")
            // The spinner sits beside the label while row.loading is true, but the chips below
            // still render from whatever targets are present.
            if (row.loading) {
                CircularProgressIndicator(modifier = Modifier.size(12.dp), strokeWidth = 2.dp)
            }
        }
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // A chip counts as selected when its dayOfWeek is in row.selected; the selection is
            // keyed by day number, not by slot id.
            row.targets.forEach { target ->
                val selected = target.dayOfWeek in row.selected
                val navy = MaterialTheme.extendedColors.tints.navy
                // Busy targets get no clickable modifier, so tapping them does nothing. Other
                // chips send ToggleCopyDay with only the day, which leaves adding or removing that
                // day to whoever handles the intent.
                Surface(
                    modifier =
                        Modifier.then(
                            if (target.isBusy) {
                                Modifier
                            } else {
                                Modifier.clickable {
                                    onIntent(ClassTimetableIntent.ToggleCopyDay(target.dayOfWeek))
                                }
                            },
                        ),
                    shape = RoundedCornerShape(50),
                    color =
                        when {
                            // Selected is checked before busy, so a selected chip is always drawn
                            // navy. In the preview, day 2 is navy, the busy day 6 gets
                            // surfaceContainerHigh and day 1 stays plain surface.
                            selected -> navy.colorContainer
                            target.isBusy -> scheme.surfaceContainerHigh
                            else -> scheme.surface
                        },
                    contentColor =
                        when {
                            // Content colours follow the same priority order as the fill above, so
                            // text always matches its background.
                            selected -> navy.onColorContainer
                            target.isBusy -> scheme.onSurfaceVariant
                            else -> scheme.onSurface
                        },
                    border =
                        BorderStroke(
                            width = 1.dp,
                            color =
                                if (selected) {
                                    // A selected chip's border uses the fill colour so it blends
                                    // in. Unselected chips get the outlineVariant edge.
                                    navy.colorContainer
                                } else {
                                    scheme.outlineVariant
                                },
                        ),
                ) {
                    // A selected chip is marked with a leading check, so its state does not rely
                    // on colour alone; maxLines = 1 keeps each chip on a single line.
                    Text(
                        text = if (selected) "✓ ${dayShortName(target.dayOfWeek)}" else dayShortName(target.dayOfWeek),
                        modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = FontWeight.ExtraBold,
                        maxLines = 1,
                    )
                }
            }
        }

        // Days a copy cannot reach, said out loud.
        row.busy.forEach { busy ->
            Text(
                text = "${dayShortName(busy.dayOfWeek)}: already taking ${busy.busyWith} this period",
                color = warning.onColorContainer,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

// ── Shared chrome ─────────────────────────────────────────────────────────────────────

@Composable
private fun SectionLabel(text: String) {
    // All section headings go through this one wrapper, so the subject, teacher and copy sections
    // share one heading style.
    AppCardHeading(text = text)
}

/**
 * ChoiceRow is one full-width row with a title and an optional tag on the right. Turning enabled
 * off removes the click handler and dims the title, but the row can still show as selected.
 */
@Composable
internal fun ChoiceRow(
    title: String,
    trailing: String?,
    selected: Boolean,
    onClick: () -> Unit,
    enabled: Boolean = true,
    trailingTone: ChoiceTone = ChoiceTone.Neutral,
) {
    val scheme = MaterialTheme.colorScheme
    val warning = MaterialTheme.extendedColors.tints.amber
    val success = MaterialTheme.extendedColors.tints.teal
    Surface(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(vertical = 2.dp)
                .then(
                    if (enabled) {
                        // The clickable modifier is added only when enabled, so disabled rows
                        // ignore taps rather than calling a no-op.
                        Modifier.clickable(onClick = onClick)
                    } else {
                        Modifier
                    },
                ),
        shape = RoundedCornerShape(12.dp),
        color = if (selected) MaterialTheme.extendedColors.tints.navy.colorContainer else scheme.surface,
        contentColor =
            if (selected) {
                MaterialTheme.extendedColors.tints.navy.onColorContainer
            } else {
                scheme.onSurface
            },
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // weight(1f) gives the title whatever width the trailing tag leaves, so long names get
            // an ellipsis and the tag keeps its width. Color.Unspecified inherits the Surface
            // content colour, while disabled rows are forced to onSurfaceVariant.
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = if (enabled) Color.Unspecified else scheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = if (selected) FontWeight.ExtraBold else FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // With no trailing text no tag is drawn. Free maps to the teal tint, Busy to amber and
            // Neutral to onSurfaceVariant.
            if (trailing != null) {
                val tone =
                    when (trailingTone) {
                        ChoiceTone.Free -> success.onColorContainer
                        ChoiceTone.Busy -> warning.onColorContainer
                        ChoiceTone.Neutral -> scheme.onSurfaceVariant
                    }
                Text(
                    text = trailing,
                    color = tone,
                    style = MaterialTheme.typography.labelMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

// ── Previews ──────────────────────────────────────────────────────────────────────────

internal val previewSlot = PeriodSlot(13, 3, 3, "Period 3", "09:40", "10:20", false)

/**
 * Every preview subject has a teacher name, so each row shows the "name · teacher" form.
 */
internal val previewSubjects =
    listOf(
        ClassSubject(1, "English", null, 1, "S. Rao"),
        ClassSubject(2, "Mathematics", null, 2, "A. Verma"),
        ClassSubject(3, "Environmental Science", null, 3, "K. Joshi"),
    )

/**
 * This sample has both free and busy staff, so the preview draws both kinds of teacher row.
 */
internal val previewChoices =
    TeacherChoices(
        slotId = 13,
        free =
            listOf(
                FreeTeacher(3, 30, "K. Joshi", "Teacher"),
                FreeTeacher(4, 40, "R. Bose", "Teacher"),
            ),
        busy =
            listOf(
                BusyTeacher(2, 20, "A. Verma", "Teacher", 6, "Class 6", "A"),
                BusyTeacher(1, 10, "S. Rao", "Teacher", 5, "Class 5", "B"),
            ),
    )

/**
 * Day 6 carries busyWith, so the preview shows one busy chip next to the selectable ones, with
 * days 2 and 4 selected.
 */
internal val previewCopyRow =
    CopyToDays(
        slotId = 13,
        targets =
            listOf(
                CopyTarget(dayOfWeek = 1, slotId = 11),
                CopyTarget(dayOfWeek = 2, slotId = 21),
                CopyTarget(dayOfWeek = 4, slotId = 41),
                CopyTarget(dayOfWeek = 5, slotId = 51),
                CopyTarget(dayOfWeek = 6, slotId = 61, busyWith = "Class 3 — B"),
            ),
        selected = setOf(2, 4),
    )

/**
 * This preview uses a light theme and a filled draft whose teacherId 30 matches a free teacher, so
 * a free row appears highlighted. FontScalePreviews also renders it at other font scales.
 */
@FontScalePreviews
@Preview(widthDp = 400, heightDp = 860)
@Composable
private fun CellEditorPreview() {
    // A light theme means the title takes the navy ink branch.
    AppTheme(dark = false) {
        CellEditorBody(
            slot = previewSlot,
            draft =
                CellDraft(
                    subjectId = 2,
                    teacherId = 30,
                    teacherName = "K. Joshi",
                ),
            subjects = previewSubjects,
            choices = previewChoices,
            copyRow = previewCopyRow,
            onIntent = {},
        )
    }
}

/**
 * This dark-theme preview covers the loading state: choices with loading = true show the spinner
 * row. The null copyRow hides the copy row and keeps the Done label plain.
 */
@Preview(widthDp = 400, heightDp = 860)
@Composable
private fun CellEditorLoadingPreview() {
    // A dark theme means the title falls back to onSurface instead of navy.
    AppTheme(dark = true) {
        CellEditorBody(
            slot = previewSlot,
            draft = CellDraft(),
            subjects = previewSubjects,
            choices = TeacherChoices(slotId = 13, loading = true),
            copyRow = null,
            onIntent = {},
        )
    }
}
