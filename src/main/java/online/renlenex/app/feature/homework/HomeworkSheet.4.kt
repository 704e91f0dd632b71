package online.renlenex.app.feature.homework

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import online.renlenex.app.domain.model.HomeworkOptions
import online.renlenex.app.domain.model.HomeworkSubjectOption
import online.renlenex.app.ui.component.AppDateField

/**
 * “Set for” date: a summary of the parsed date with a “change” affordance that swaps in a date
 * field. The date field is also shown while the date has a field error.
 */
@Composable
private fun AssignedOnRow(draft: HomeworkDraft, today: LocalDate, onIntent: (HomeworkIntent) -> Unit) {
    val colors = MaterialTheme.colorScheme
    var changing by remember { mutableStateOf(false) }
    // The field also stays up while "assignedOn" has an error, so a bad entry can be corrected in
    // place. Nothing shown here sets changing back to false.
    if (changing || "assignedOn" in draft.fieldErrors) {
        AppDateField(
            value = draft.assignedOn,
            onValueChange = remember(onIntent) { { v: String -> onIntent(HomeworkIntent.AssignedOn(v)) } },
            label = "Set for",
            error = "assignedOn" in draft.fieldErrors,
            errorText = draft.fieldErrors["assignedOn"],
            enabled = !draft.busy,
        )
    } else {
        // summary rendered as FlowRow so the value + change button
        // wrap to the 2nd line on a narrow sheet instead of being squeezed
        // letter-by-letter in a strict Row.
        val assignedDay = runCatching { LocalDate.parse(draft.assignedOn) }.getOrNull()
        // LocalDate.parse accepts only ISO yyyy-MM-dd text. Input that doesn't parse is shown as
        // typed. A parsed date equal to today gets the "today, " prefix.
        val assignedLabel = when (assignedDay) {
            null -> draft.assignedOn
            today -> "today, ${dayWithMonth(assignedDay)}"
            else -> dayWithMonth(assignedDay)
        }
        androidx.compose.foundation.layout.FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            itemVerticalAlignment = Alignment.CenterVertically,
        ) {
            // date row
            Surface(shape = RoundedCornerShape(8.dp), color = colors.surface,
                modifier = Modifier.border(thin(), colors.outline, RoundedCornerShape(8.dp))) {
                Row(modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // No description is needed because the date text next to the icon carries the
                    // meaning.
                    Icon(LessonIcons.Calendar, contentDescription = null, tint = colors.onSurfaceVariant)
                    Text(text = assignedLabel, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.ExtraBold)
                }
            }
            // The padding comes after clickable, so the tap area grows by 10dp on each side and
            // 12dp above and below. The semantics announce this text as a button.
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
    // Multi choice: a chip is selected when its classId is in draft.classIds. Each tap sends a
    // toggle for that one class.
    options.classes.forEach { classOption ->
        SelectChip(label = classOption.className,
            selected = classOption.classId in draft.classIds,
            onClick = remember(onIntent, classOption) { { onIntent(HomeworkIntent.ToggleClass(classOption.classId)) } })
    }
}

/**
 * Single choice: a chip is selected only when draft.subjectId equals its subjectId. Taps are
 * ignored while the draft is busy.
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

@Composable
private fun SelectChip(label: String, selected: Boolean, onClick: () -> Unit) {
    val colors = MaterialTheme.colorScheme
    Surface(
        shape = RoundedCornerShape(8.dp), onClick = onClick,
        color = if (selected) colors.surfaceContainerHigh else colors.surface,
        border = BorderStroke(1.dp, if (selected) colors.primary else colors.outline),
        modifier = Modifier.semantics { this.selected = selected },
    ) {
        Text(text = label, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.ExtraBold,
            maxLines = 1,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp))
    }
}

/** Handles a picked photo in the given scope; a cancelled pick (null) does nothing. */
private fun photoPicked(scope: CoroutineScope, onIntent: (HomeworkIntent) -> Unit, file: io.github.vinceglb.filekit.core.PlatformFile?) {
    // The upload runs in the given scope, so it is cancelled along with that scope.
    file?.let { picked -> scope.launch { uploadPhoto(onIntent, picked) } }
}
