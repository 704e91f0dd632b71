/*
 * Renders the homework editor inside a modal bottom sheet and turns every user action into a
 * HomeworkIntent passed to onIntent, so the composables here hold almost no state of their own.
 * HomeworkSheet opens the sheet and HomeworkSheetBody draws the form from the HomeworkDraft, the
 * HomeworkOptions and an optional today date. New drafts choose classes and a subject; existing
 * ones show a fixed subject and class and add a two-step delete. Field errors come from
 * draft.fieldErrors, keyed by "classIds", "subjectId", "body", "dueOn" and "assignedOn", and
 * draft.busy disables most inputs while a request runs.
 */
package online.renlenex.app.feature.homework

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.AddAPhoto
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.vinceglb.filekit.compose.PickerResultLauncher
import io.github.vinceglb.filekit.compose.rememberFilePickerLauncher
import io.github.vinceglb.filekit.core.PickerMode
import io.github.vinceglb.filekit.core.PickerType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import online.renlenex.app.domain.model.HomeworkOptions
import online.renlenex.app.domain.model.HomeworkSubjectOption
import online.renlenex.app.theme.extendedColors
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
import online.renlenex.app.ui.component.ModalBottomSheetV2
import online.renlenex.app.ui.component.PhotoThumb
import online.renlenex.app.ui.component.appNavyInk
import online.renlenex.app.ui.component.dismissKeyboardOnTap
import online.renlenex.app.ui.component.photoThumbSize

// Modal bottom sheet that hosts the homework editor; dismissing it closes the editor.
@Composable
fun HomeworkSheet(
    draft: HomeworkDraft,
    options: HomeworkOptions,
    today: LocalDate?,
    onIntent: (HomeworkIntent) -> Unit,
) {
    // skipPartiallyExpanded = true makes the sheet open straight to its full height instead of
    // stopping at a half-height state first.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheetV2(
        onDismissRequest = { onIntent(HomeworkIntent.CloseEditor) },
        sheetState = sheetState,
    ) {
        // The body takes the same four inputs as the sheet and has no state tied to the sheet, so
        // it can also be shown outside a bottom sheet.
        HomeworkSheetBody(draft, options, today, onIntent)
    }
}


/**
 * The limit appears only in the character counter text; nothing in this file trims or blocks a
 * longer body.
 */
private const val BODY_MAX = 2000

/**
 * Builds the whole form from the draft, in this order: heading and date, an error banner, the
 * class and subject pickers (new drafts) or the fixed subject and class (existing ones), body,
 * due, photos, actions, notice caption and delete. Each control reports changes through onIntent
 * and does not keep its own copy of the value.
 */
@Composable
fun HomeworkSheetBody(
    draft: HomeworkDraft,
    options: HomeworkOptions,
    today: LocalDate?,
    onIntent: (HomeworkIntent) -> Unit,
) {
    // The scheme is read once and reused for heading, hint and error colours below.
    val scheme = MaterialTheme.colorScheme
    // Each field shows red when its key is present in this map, and the map value is the message
    // displayed.
    val e = draft.fieldErrors
    // One width check drives two choices: segmented Due control versus dropdown, and side-by-side
    // versus stacked action buttons.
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
        // Tight 2.dp spacing keeps the heading and the set-for row together as one block within
        // the 14.dp spacing of the outer column.
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // Heading in navy ink on light backgrounds, onSurface otherwise.
            Text(
                if (draft.isNew) "Post homework" else "Edit homework",
                color = appNavyInk().takeIf { scheme.background.luminance() >= 0.5f } ?: scheme.onSurface,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.ExtraBold,
            )
            // Shows the assigned date as a summary, or as a date field while changing it or while
            // it has an error.
            AssignedOnRow(draft, today, onIntent)
        }

        // Whole-request error, shown as a banner.
        draft.error?.let { AppBanner(it, AppBannerType.Error) }

        // Classes and subject can only be chosen on a new draft; when editing they come from
        // fixedSubjectName and fixedClassName and cannot be changed.
        if (draft.isNew) {
            // --- Classes (one or several sections). ---
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // The label turns red together with the hint below when the classIds error is set.
                AppFieldLabel("Classes", isError = e.containsKey("classIds"))
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) { classChips(options, draft, onIntent, this) }
                // The class count only decides whether the multi-section tip is worth showing.
                val totalClasses = options.classes.size
                // An error message takes priority over the tip. For example, with three classes
                // and no error the tip appears; with one class and no error the hint is null and
                // no text is drawn.
                val classHint =
                    e["classIds"] ?: if (totalClasses > 1) {
                        "Tick several sections to post the same homework to each."
                    } else {
                        null
                    }
                // No Text is added when there is neither an error nor a tip, so the column does
                // not keep an empty gap.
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
            // Chips are used only for 1 to SUBJECT_CHIP_MAX subjects. Zero subjects, or for
            // example nine, fall back to the dropdown.
            val collapseSubject = subjects.size !in 1..SUBJECT_CHIP_MAX
            if (collapseSubject) {
                // The label comes from the subject whose id matches draft.subjectId. With no match
                // it reads "Pick a class first" when no class is ticked, otherwise "Choose a
                // subject".
                val selectedLabel =
                    subjects.firstOrNull { it.subjectId == draft.subjectId }?.name
                        ?: when {
                            draft.classIds.isEmpty() -> "Pick a class first"
                            else -> "Choose a subject"
                        }
                // Each option pairs the visible name with the id that PickSubject sends back.
                val subjectOptions = subjects.map { it.name to it.subjectId }
                // With an empty subject list the dropdown is disabled but still shows the prompt
                // text, so the user can see why there is nothing to pick.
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
                // Chip layout for a short subject list. The subject error is drawn as separate
                // text below the chips because chips have no error slot.
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    AppFieldLabel("Subject", isError = e.containsKey("subjectId"))
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) { subjectChips(subjects, draft, onIntent, this) }
                    // Only an error produces text here; unlike the class hint, the subject chips
                    // have no fallback tip.
                    e["subjectId"]?.let {
                        Text(it, color = scheme.error, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        } else {
            // Editing mode: subject above class as plain text, with no input to change them.
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // orEmpty turns a missing name into an empty line rather than failing.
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
            onValueChange = remember(onIntent) { { text: String -> onIntent(HomeworkIntent.Body(text)) } },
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
            // Each DueChoice entry shows its label and sends the entry itself back through
            // HomeworkIntent.Due when tapped.
            AppSegmentedControl(
                options = DueChoice.entries.map { it.label to it },
                selected = draft.due,
                onSelect = remember(onIntent) { { c: DueChoice -> onIntent(HomeworkIntent.Due(c)) } },
                label = "Due",
                enabled = !draft.busy,
            )
        } else {
            // The narrow-screen dropdown offers the same choices as the segmented control and
            // sends the same intent, so only the look changes.
            AppDropdownField(
                label = "Due",
                value = draft.due.label,
                options = DueChoice.entries.map { it.label to it },
                onSelected = remember(onIntent) { { c: DueChoice -> onIntent(HomeworkIntent.Due(c)) } },
                enabled = !draft.busy,
            )
        }
        // The date field appears only for the DATE choice.
        if (draft.due == DueChoice.DATE) {
            // Errors render under the field via the field's own error slot.
            AppDateField(
                value = draft.dueDate,
                onValueChange = remember(onIntent) { { date: String -> onIntent(HomeworkIntent.DueDate(date)) } },
                label = "Due on",
                isError = e.containsKey("dueOn"),
                errorMessage = e["dueOn"],
                enabled = !draft.busy,
            )
        } else {
            // A dueOn error is still shown as plain text when no date field is visible, so the
            // message is not hidden by another due choice.
            e["dueOn"]?.let {
                Text(it, color = scheme.error, style = MaterialTheme.typography.bodySmall)
            }
        }

        // --- Photos, only when the options enable them. ---
        if (options.photosEnabled) {
            // options.maxPhotos caps how many photos the add tile allows.
            PhotosField(draft, options.maxPhotos, onIntent)
        }

        // --- Action row: Cancel and Post side by side when there is room,
        // otherwise Post stacked above Cancel. ---
        val postLabel =
            when {
                // The button wording follows the draft. Editing reads "Save"; a new draft with
                // three classes ticked reads "Post to 3 classes"; zero or one class reads "Post".
                !draft.isNew -> "Save"
                draft.classIds.size > 1 -> "Post to ${draft.classIds.size} classes"
                else -> "Post"
            }
        // Side by side, both buttons get weight 1f and so split the row width equally.
        if (inlineChips) {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                // Cancel is disabled while busy so the editor cannot be closed mid-request from
                // this button.
                AppButton(
                    text = "Cancel",
                    onClick = remember(onIntent) { { onIntent(HomeworkIntent.CloseEditor) } },
                    modifier = Modifier.weight(1f),
                    variant = AppButtonVariant.Secondary,
                    enabled = !draft.busy,
                )
                // Post is enabled by canSubmit and shows its progress state from saving, so its
                // state is computed on the draft rather than here.
                AppButton(
                    text = postLabel,
                    onClick = remember(onIntent) { { onIntent(HomeworkIntent.Submit) } },
                    enabled = draft.canSubmit,
                    busy = draft.saving,
                    modifier = Modifier.weight(1f),
                )
            }
        } else {
            // Stacked layout puts Post first, so the main action sits above Cancel on narrow
            // screens.
            AppButton(
                text = postLabel,
                onClick = remember(onIntent) { { onIntent(HomeworkIntent.Submit) } },
                enabled = draft.canSubmit,
                busy = draft.saving,
            )
            // Both layouts send the same CloseEditor and Submit intents, so behaviour does not
            // depend on the layout.
            AppButton(
                text = "Cancel",
                onClick = remember(onIntent) { { onIntent(HomeworkIntent.CloseEditor) } },
                variant = AppButtonVariant.Secondary,
                enabled = !draft.busy,
            )
        }

        // Shown below the actions whenever uploadingPhotos is set, alongside the per-thumbnail
        // spinners.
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
            // Compares text values: LocalDate.toString gives ISO yyyy-MM-dd, and such strings
            // order like calendar dates, so this works when assignedOn uses the same form. A null
            // today or a blank assignedOn gives false, which selects the notification caption.
            val future =
                today != null && draft.assignedOn.isNotBlank() && draft.assignedOn > today.toString()
            // If assignedOn does not parse as a date, the caption shows the raw text instead of
            // throwing.
            Text(
                text =
                    if (future) {
                        "Parents will see it on ${runCatching { LocalDate.parse(draft.assignedOn).shortDay() }.getOrDefault(draft.assignedOn)}. No notification is sent for days ahead."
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
            // confirmDelete swaps the single delete link for a question with Keep it and Delete.
            // Delete shows progress through draft.deleting while the request runs.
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
                // The first step only sends AskDelete; nothing is deleted until ConfirmDelete is
                // sent from the confirmation row.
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
 * With 1 to 8 subjects the form shows chips; zero or more than 8 use the dropdown.
 */
private const val SUBJECT_CHIP_MAX = 8

// A pill-shaped chip that is filled with the navy tint while selected.
@Composable
private fun SelectChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // The chip is clipped to the same pill shape as the Surface so the click ripple stays inside
    // the rounded outline, and the selected semantics let accessibility services announce whether
    // it is ticked.
    val scheme = MaterialTheme.colorScheme
    val navy = MaterialTheme.extendedColors.tints.navy
    Surface(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .clickable(onClick = onClick)
            .semantics { this.selected = selected },
        shape = RoundedCornerShape(50),
        color = if (selected) navy.colorContainer else scheme.surface,
        contentColor = if (selected) navy.onColorContainer else scheme.onSurface,
        border = BorderStroke(1.dp, if (selected) navy.colorContainer else scheme.outlineVariant),
    ) {
        // The text padding sets the chip's size, because the Surface wraps its content.
        Text(
            label,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

// The photo section of the sheet: attached thumbnails, an add tile while under the limit,
// and a hint when any photo failed to upload.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun PhotosField(draft: HomeworkDraft, max: Int, onIntent: (HomeworkIntent) -> Unit) {
    // The coroutine scope belongs to this composable, so a photo read still running when the field
    // leaves the composition is cancelled and no AddPhoto is sent. The launcher picks one image at
    // a time; a cancelled pick gives null and does nothing.
    val scheme = MaterialTheme.colorScheme
    val scope = rememberCoroutineScope()
    val launcher = rememberFilePickerLauncher(
        type = PickerType.Image,
        mode = PickerMode.Single,
    ) { file ->
        // Reading the picked file suspends, so it runs in the composition's scope.
        file?.let { picked ->
            scope.launch {
                onIntent(HomeworkIntent.AddPhoto(picked.readBytes()))
            }
        }
    }
    // One size is used for the thumbnails, their overlays and the add tile, so they line up in the
    // wrapping row.
    val size = photoThumbSize()
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The label states the limit that the add tile enforces.
        AppFieldLabel("Photos (up to $max)")
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Thumbnails with their overlays and remove buttons, then the add tile while below max;
            // removing and adding are unavailable while the draft is busy.
            photosFieldContent(draft, max, size, scheme, launcher, onIntent)
        }
        // One shared hint covers any number of failed photos; each failed thumbnail also gets its
        // own error icon.
        if (draft.photos.any { it.failed }) {
            Text(
                "A photo didn't upload. Tap Post to try again, or remove it.",
                color = scheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * “Set for” date: a summary of the parsed date with a “change” affordance that swaps in a date
 * field. The date field is also shown while the date has a field error.
 */
@Composable
private fun AssignedOnRow(draft: HomeworkDraft, today: LocalDate?, onIntent: (HomeworkIntent) -> Unit) {
    // Local changing state only opens the date field and nothing in this function sets it back to
    // false. A field error on assignedOn also forces the date field open, so the error stays
    // visible even before the user taps change.
    val colors = MaterialTheme.colorScheme
    var changing by remember { mutableStateOf(false) }
    if (changing || "assignedOn" in draft.fieldErrors) {
        AppDateField(
            value = draft.assignedOn,
            onValueChange = remember(onIntent) { { v: String -> onIntent(HomeworkIntent.AssignedOn(v)) } },
            label = "Set for",
            isError = "assignedOn" in draft.fieldErrors,
            errorMessage = draft.fieldErrors["assignedOn"],
            enabled = !draft.busy,
        )
    } else {
        // summary rendered as FlowRow so the value + change button
        // wrap to the 2nd line on a narrow sheet instead of being squeezed
        // letter-by-letter in a strict Row.
        val assignedDay = runCatching { LocalDate.parse(draft.assignedOn) }.getOrNull()
        // Unparseable text is shown as typed; a date equal to today gets a "today, " prefix. The
        // null branch is checked first, so a null today never matches a parsed date.
        val assignedLabel = when (assignedDay) {
            null -> draft.assignedOn
            today -> "today, ${assignedDay.dayWithMonth()}"
            else -> assignedDay.dayWithMonth()
        }
        // FlowRow centres the date box and the change link vertically when they share a line.
        androidx.compose.foundation.layout.FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            itemVerticalAlignment = Alignment.CenterVertically,
        ) {
            // date row
            Surface(shape = RoundedCornerShape(8.dp), color = colors.surface,
                modifier = Modifier.border(1.dp, colors.outline, RoundedCornerShape(8.dp))) {
                // Calendar icon and label share one bordered box as the read-only summary.
                Row(modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    Icon(Icons.Outlined.CalendarMonth, contentDescription = null, tint = colors.onSurfaceVariant)
                    Text(text = assignedLabel, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.ExtraBold)
                }
            }
            // Semantics give screen readers a button role and a fuller description than "change".
            // The padding comes after clickable, so it widens the tap area, and the link ignores
            // taps while busy.
            Text(text = "change", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold, color = colors.primary,
                modifier = Modifier.semantics { contentDescription = "Change the date"; role = Role.Button }
                    .clickable(enabled = !draft.busy) { changing = true }
                    .padding(horizontal = 10.dp, vertical = 12.dp))
        }
    }
}

/** Class chips, one per option class; tapping a chip toggles that class. */
@Composable
private fun classChips(
    options: HomeworkOptions, draft: HomeworkDraft,
    onIntent: (HomeworkIntent) -> Unit, scope: androidx.compose.foundation.layout.FlowRowScope,
) {
    // Each chip's click lambda is remembered per option and onIntent, and a tap sends ToggleClass
    // so adding and removing the class are the same action.
    options.classes.forEach { classOption ->
        SelectChip(label = classOption.className,
            selected = classOption.classId in draft.classIds,
            onClick = remember(onIntent, classOption) { { onIntent(HomeworkIntent.ToggleClass(classOption.classId)) } })
    }
}

/**
 * The click lambda is keyed on draft so it reads the current busy flag. These chips are never
 * disabled, so the busy check inside the lambda is the only guard against picking during a
 * request.
 */
@Composable
private fun subjectChips(
    subjects: List<HomeworkSubjectOption>, draft: HomeworkDraft,
    onIntent: (HomeworkIntent) -> Unit, scope: androidx.compose.foundation.layout.FlowRowScope,
) {
    subjects.forEach { option ->
        SelectChip(label = option.name, selected = draft.subjectId == option.subjectId,
            onClick = remember(draft, onIntent, option) {
                { if (!draft.busy) onIntent(HomeworkIntent.PickSubject(option.subjectId)) }
            })
    }
}

/** Handles a picked photo in the given scope; a cancelled pick (null) does nothing. */
private fun photoPicked(scope: CoroutineScope, onIntent: (HomeworkIntent) -> Unit, file: io.github.vinceglb.filekit.core.PlatformFile?) {
    // A null file means the pick was cancelled and nothing is launched; otherwise addPhoto runs in
    // the given scope.
    file?.let { picked -> scope.launch { addPhoto(onIntent, picked) } }
}

// Photo strip of the photos field: each thumbnail with its failed or uploading overlay and
// remove button, then the add-photo button while there is room for more.
@Composable
private fun FlowRowScope.photosFieldContent(
    draft: HomeworkDraft,
    max: Int,
    size: Dp,
    scheme: ColorScheme,
    launcher: PickerResultLauncher,
    onIntent: (HomeworkIntent) -> Unit,
) {
    // Each photo is a Box layered as thumbnail, then an optional status overlay, then a remove
    // badge. The thumbnail receives both the url and the bytes, so a photo can be drawn before it
    // has a server URL.
    draft.photos.forEach { photo ->
        Box {
            PhotoThumb(
                url = photo.url,
                size = size,
                bytes = photo.bytes,
            )
            // A failed upload takes priority over the spinner, so a failed photo without a URL
            // shows the error icon even while other photos upload.
            if (photo.failed) {
                Box(
                    modifier = Modifier.size(size),
                    contentAlignment = Alignment.Center,
                ) {
                    Surface(
                        shape = CircleShape,
                        color = scheme.errorContainer,
                        contentColor = scheme.onErrorContainer,
                    ) {
                        Icon(
                            Icons.Outlined.ErrorOutline,
                            contentDescription = "Upload failed",
                            modifier = Modifier.padding(6.dp),
                        )
                    }
                }
            } else if (photo.url == null && draft.uploadingPhotos) {
                // No server URL yet while the photo is uploading; overlay a spinner.
                Box(
                    modifier = Modifier.size(size),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(22.dp),
                        strokeWidth = 2.dp,
                    )
                }
            }
            // The remove badge is hidden while busy so photos cannot change during a request. It
            // is removed by its key, not by its position in the list.
            if (!draft.busy) {
                Surface(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .offset(x = 8.dp, y = (-8).dp)
                        .clip(CircleShape)
                        .clickable { onIntent(HomeworkIntent.RemovePhoto(photo.key)) },
                    shape = CircleShape,
                    color = scheme.inverseSurface,
                    contentColor = scheme.inverseOnSurface,
                ) {
                    Icon(
                        Icons.Filled.Close,
                        contentDescription = "Remove photo",
                        modifier = Modifier.padding(4.dp).size(12.dp),
                    )
                }
            }
        }
    }
    // The add tile appears only below the limit and when idle. With max 3, two photos still show
    // the tile and a third hides it.
    if (draft.photos.size < max && !draft.busy) {
        Box(
            modifier = Modifier
                .size(size)
                .clip(RoundedCornerShape(10.dp))
                .border(
                    1.dp,
                    scheme.outline,
                    RoundedCornerShape(10.dp),
                )
                .clickable { launcher.launch() },
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Outlined.AddAPhoto,
                contentDescription = "Add a photo",
                tint = scheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Draws a "Set for" caption and a "Change" link; tapping the link sets the shared changing flag to
 * true, and the link is disabled while busy.
 */
@Composable
private fun FlowRowScope.AssignedOnRowContent(label: String, scheme: ColorScheme, draft: HomeworkDraft, changing: MutableState<Boolean>) {
    Text("Set for ${label}", style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant)
    Text("Change", modifier = Modifier.clickable(enabled = !draft.busy, onClick = remember { { changing.value = true } }).padding(4.dp), style = MaterialTheme.typography.bodySmall, color = scheme.onPrimaryContainer, fontWeight = FontWeight.Bold)
}
