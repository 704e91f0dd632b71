package online.renlenex.app.feature.homework

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.datetime.LocalDate
import online.renlenex.app.domain.model.HomeworkOptions
import online.renlenex.app.theme.rowChipFitsInline
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppDateField
import online.renlenex.app.ui.component.AppDropdownField
import online.renlenex.app.ui.component.AppFieldLabel
import online.renlenex.app.ui.component.AppSegmentedControl
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.appNavyInk
import online.renlenex.app.ui.component.dismissKeyboardOnTap

/**
 * Used only for the counter text; nothing in this composable trims the body to this length.
 */
private const val BODY_MAX = 2000

@Composable
fun HomeworkSheetBody(
    draft: HomeworkDraft,
    options: HomeworkOptions,
    today: LocalDate?,
    onIntent: (HomeworkIntent) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    val e = draft.fieldErrors
    // This single measurement decides both the Due control and whether the action buttons sit side
    // by side.
    val inlineChips = rowChipFitsInline()
    // --- Scrolling sheet body. ---
    Column(
        modifier =
            Modifier.fillMaxWidth()
                .verticalScroll(rememberScrollState())
                // Tapping empty space inside the sheet closes the keyboard.
                .dismissKeyboardOnTap()
                // Only the bottom safe-drawing inset is padded here.
                .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom))
                .padding(horizontal = 20.dp)
                .padding(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // Heading in navy ink on light backgrounds, onSurface otherwise.
            Text(
                if (draft.isNew) "Post homework" else "Edit homework",
                color = appNavyInk().takeIf { scheme.background.luminance() >= 0.5f } ?: scheme.onSurface,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.ExtraBold,
            )
            AssignedOnRow(draft, today, onIntent)
        }

        // Whole-request error, shown as a banner.
        draft.error?.let { AppBanner(it, AppBannerType.Error) }

        if (draft.isNew) {
            // --- Classes (one or several sections). ---
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                AppFieldLabel("Classes", isError = e.containsKey("classIds"))
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) { classChoices(options, draft, onIntent) }
                val totalClasses = options.classes.size
                // A classIds field error replaces the multi-section hint. With zero or one class
                // there is no hint, so no text is drawn.
                val classHint =
                    e["classIds"] ?: if (totalClasses > 1) {
                        "Tick several sections to post the same homework to each."
                    } else {
                        null
                    }
                if (classHint != null) {
                    Text(
                        classHint,
                        color =
                            if (e.containsKey("classIds")) {
                                scheme.error
                            } else {
                                scheme.onSurfaceVariant
                            },
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }

            // --- Subject: chips for 1..SUBJECT_CHIP_MAX subjects of the
            // selected classes, otherwise one dropdown. ---
            val subjects = subjectsFor(draft.classIds, options)
            // The dropdown is used both when there are no subjects (size 0) and when there are
            // more than SUBJECT_CHIP_MAX; for example 3 subjects give chips, while 0 or 9 give the
            // dropdown.
            val collapseSubject = subjects.size !in 1..SUBJECT_CHIP_MAX
            if (collapseSubject) {
                // This falls back to a prompt when the selected subjectId is not among the current
                // classes' subjects, as well as when nothing is picked.
                val selectedLabel =
                    subjects.firstOrNull { it.subjectId == draft.subjectId }?.name
                        ?: when {
                            // The first prompt appears only while no class is ticked; with classes
                            // ticked but no match the second is used.
                            draft.classIds.isEmpty() -> "Pick a class first"
                            else -> "Choose a subject"
                        }
                val subjectOptions = subjects.map { it.name to it.subjectId }
                AppDropdownField(
                    label = "Subject",
                    value = selectedLabel,
                    options = subjectOptions,
                    onSelected = remember(onIntent) { { id: Long -> onIntent(HomeworkIntent.PickSubject(id)) } },
                    isError = e.containsKey("subjectId"),
                    errorMessage = e["subjectId"],
                    enabled = subjects.isNotEmpty() && !draft.busy,
                )
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    AppFieldLabel("Subject", isError = e.containsKey("subjectId"))
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) { subjectChoices(subjects, draft, onIntent) }
                    e["subjectId"]?.let {
                        Text(it, color = scheme.error, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        } else {
            // When editing, class and subject cannot be changed and are shown as text; a null name
            // renders as an empty line.
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(draft.fixedSubjectName.orEmpty(), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                Text(
                    draft.fixedClassName.orEmpty(),
                    color = scheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }

        // --- Body + char counter. ---
        AppTextField(
            value = draft.body,
            onValueChange = remember(onIntent) { { text: String -> onIntent(HomeworkIntent.ChangeBody(text)) } },
            label = "Homework",
            placeholder = "e.g. Ex 4.2, Q1–10. Show working in the fair notebook.",
            singleLine = false,
            isError = e.containsKey("body"),
            errorMessage = e["body"],
            counterText = "${draft.body.length} / $BODY_MAX",
            enabled = !draft.busy,
        )

        // --- Due: segments when chips fit inline, otherwise a dropdown. ---
        if (inlineChips) {
            AppSegmentedControl(
                options = DueChoice.entries.map { it.label to it },
                selected = draft.due,
                onSelect = remember(onIntent) { { c: DueChoice -> onIntent(HomeworkIntent.ChangeDue(c)) } },
                label = "Due",
                enabled = !draft.busy,
            )
        } else {
            AppDropdownField(
                label = "Due",
                value = draft.due.label,
                options = DueChoice.entries.map { it.label to it },
                onSelected = remember(onIntent) { { c: DueChoice -> onIntent(HomeworkIntent.ChangeDue(c)) } },
                enabled = !draft.busy,
            )
        }
        if (draft.due == DueChoice.DATE) {
            // Errors render under the field via the field's own error slot.
            AppDateField(
                value = draft.dueDate,
                onValueChange = remember(onIntent) { { date: String -> onIntent(HomeworkIntent.ChangeDueDate(date)) } },
                label = "Due on",
                isError = e.containsKey("dueOn"),
                errorMessage = e["dueOn"],
                enabled = !draft.busy,
            )
        } else {
            // The date field is hidden for other due choices, so a leftover dueOn error is still
            // shown here as plain text.
            e["dueOn"]?.let {
                Text(it, color = scheme.error, style = MaterialTheme.typography.bodySmall)
            }
        }

        // --- Photos, only when the options enable them. ---
        if (options.photosEnabled) {
            PhotosField(draft, options.maxPhotos, onIntent)
        }

        // --- Action row: Cancel and Post side by side when there is room,
        // otherwise Post stacked above Cancel. ---
        val postLabel =
            when {
                // Editing says "Save"; a new post to 3 classes reads "Post to 3 classes"; one or
                // no class reads "Post".
                !draft.isNew -> "Save"
                draft.classIds.size > 1 -> "Post to ${draft.classIds.size} classes"
                else -> "Post"
            }
        if (inlineChips) {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                AppButton(
                    text = "Cancel",
                    onClick = remember(onIntent) { { onIntent(HomeworkIntent.CloseEditor) } },
                    modifier = Modifier.weight(1f),
                    variant = AppButtonVariant.Secondary,
                    enabled = !draft.busy,
                )
                // Enabled state comes from canSubmit rather than busy; saving only drives the
                // progress indicator.
                AppButton(
                    text = postLabel,
                    onClick = remember(onIntent) { { onIntent(HomeworkIntent.Submit) } },
                    enabled = draft.canSubmit,
                    busy = draft.saving,
                    modifier = Modifier.weight(1f),
                )
            }
        } else {
            // When stacked, the primary action comes first, above Cancel.
            AppButton(
                text = postLabel,
                onClick = remember(onIntent) { { onIntent(HomeworkIntent.Submit) } },
                enabled = draft.canSubmit,
                busy = draft.saving,
            )
            AppButton(
                text = "Cancel",
                onClick = remember(onIntent) { { onIntent(HomeworkIntent.CloseEditor) } },
                variant = AppButtonVariant.Secondary,
                enabled = !draft.busy,
            )
        }

        // The upload status sits below the action row, not inside the photos field.
        if (draft.uploadingPhotos) {
            Text(
                "Uploading photos…",
                color = scheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // An Assigned-on date ahead of today sends no notification, so the
        // caption says when parents will see it instead.
        if (draft.isNew) {
            val future =
                today != null && draft.assignedOn.isNotBlank() && draft.assignedOn > today.toString()
            Text(
                text =
                    if (future) {
                        "Parents will see it on ${runCatching { shortDay(LocalDate.parse(draft.assignedOn)) }.getOrDefault(draft.assignedOn)}. No notification is sent for days ahead."
                    } else {
                        "Parents with the app get a notification."
                    },
                modifier = Modifier.align(Alignment.CenterHorizontally),
                color = scheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // Delete, two-step; only when editing.
        if (!draft.isNew) {
            // Deleting takes two steps: AskDelete shows this confirmation, and CancelDelete
            // returns to the single button.
            if (draft.confirmDelete) {
                Text("Delete this homework? Parents will stop seeing it.", style = MaterialTheme.typography.bodyMedium)
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                    AppButton(
                        text = "Keep it",
                        onClick = remember(onIntent) { { onIntent(HomeworkIntent.CancelDelete) } },
                        modifier = Modifier.weight(1f),
                        variant = AppButtonVariant.Secondary,
                    )
                    AppButton(
                        text = "Delete",
                        onClick = remember(onIntent) { { onIntent(HomeworkIntent.ConfirmDelete) } },
                        modifier = Modifier.weight(1f),
                        variant = AppButtonVariant.Alarm,
                        busy = draft.deleting,
                    )
                }
            } else {
                AppButton(
                    text = "Delete homework",
                    onClick = remember(onIntent) { { onIntent(HomeworkIntent.AskDelete) } },
                    variant = AppButtonVariant.Text,
                    enabled = !draft.busy,
                )
            }
        }
    }
}

/**
 * This is declared at the end of the file but is a top-level constant, so the subject branch above
 * can read it.
 */
private const val SUBJECT_CHIP_MAX = 8
