/*
 * Renders the form for adding or editing one school calendar entry inside a modal bottom sheet.
 * All input arrives as an EntryDraft, the saving and deleting flags and a map of field errors
 * keyed by field name. Every edit, toggle and button press leaves as a SchoolCalendarIntent
 * through onIntent, so these composables keep no editable state beyond scroll and sheet state.
 * CalendarEntrySheet wraps CalendarEntrySheetContent in the sheet, and the content hands its
 * buttons to SheetActions, which picks a horizontal or stacked layout.
 */
package online.renlenex.app.feature.calendar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.rowChipFitsInline
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppDateField
import online.renlenex.app.ui.component.ModalBottomSheetV2
import online.renlenex.app.ui.component.AppSegmentedControl
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.dismissKeyboardOnTap
import online.renlenex.app.ui.preview.FontScalePreviews

/**
 * The editor for one calendar entry, shown in a bottom sheet.
 */
@Composable
internal fun CalendarEntrySheet(
    draft: EntryDraft,
    saving: Boolean,
    deleting: Boolean,
    fieldErrors: Map<String, String>,
    onIntent: (SchoolCalendarIntent) -> Unit,
) {
    // skipPartiallyExpanded = true makes the sheet open straight to full height instead of
    // stopping at a half-expanded position first.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // A swipe-down or a scrim tap sends DismissEditor, the same intent Cancel sends. The caller's
    // handling of that intent decides whether the sheet closes.
    ModalBottomSheetV2(
        onDismissRequest = { onIntent(SchoolCalendarIntent.DismissEditor) },
        sheetState = sheetState,
    ) {
        CalendarEntrySheetContent(draft, saving, deleting, fieldErrors, onIntent)
    }
}

/**
 * Kept apart from the sheet wrapper so it can render without a bottom sheet; the previews below
 * call it directly.
 */
@Composable
internal fun CalendarEntrySheetContent(
    draft: EntryDraft,
    saving: Boolean,
    deleting: Boolean,
    fieldErrors: Map<String, String>,
    onIntent: (SchoolCalendarIntent) -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    // The inset and padding modifiers come after verticalScroll, so they pad the scrolled content
    // rather than the viewport. WindowInsets.safeDrawing includes the keyboard, so its bottom part
    // adds room to scroll the last fields and buttons above the keyboard or navigation bar.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom))
            .dismissKeyboardOnTap()
            .padding(horizontal = 20.dp)
            .padding(bottom = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = if (draft.isNew) "Add to the calendar" else "Edit",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
        )
        Spacer(modifier = Modifier.height(16.dp))

        // A field shows an error only when its exact key ("name", "startDate" or "endDate") is in
        // fieldErrors. The map value becomes the message, so the keys must match whatever fills
        // the map.
        AppTextField(
            value = draft.name,
            onValueChange = { onIntent(SchoolCalendarIntent.DraftName(it)) },
            label = "Name",
            placeholder = "Diwali",
            isError = "name" in fieldErrors,
            errorText = fieldErrors["name"],
        )
        Spacer(modifier = Modifier.height(12.dp))

        // The label reads "From" for a range and "Date" for a single day, so one field serves both
        // modes.
        AppDateField(
            value = draft.startDate,
            onValueChange = { onIntent(SchoolCalendarIntent.DraftStart(it)) },
            label = if (draft.multiDay) "From" else "Date",
            isError = "startDate" in fieldErrors,
            errorText = fieldErrors["startDate"],
        )
        Spacer(modifier = Modifier.height(12.dp))

        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(text = "More than one day", style = MaterialTheme.typography.bodyMedium)
                Text(
                    text = "A vacation is one entry, not one per day.",
                    style = MaterialTheme.typography.bodySmall,
                    color = colors.onSurfaceVariant,
                )
            }
            Spacer(modifier = Modifier.width(12.dp))
            // Only ToggleMultiDay is sent, not the new checked value, so whoever handles it flips
            // the draft's current flag.
            Switch(
                checked = draft.multiDay,
                onCheckedChange = { onIntent(SchoolCalendarIntent.ToggleMultiDay) },
            )
        }

        // With multiDay off, the end field is not composed at all. Any "endDate" error in the map
        // is then not shown.
        if (draft.multiDay) {
            Spacer(modifier = Modifier.height(12.dp))
            AppDateField(
                value = draft.endDate,
                onValueChange = { onIntent(SchoolCalendarIntent.DraftEnd(it)) },
                label = "To",
                isError = "endDate" in fieldErrors,
                errorText = fieldErrors["endDate"],
            )
        }

        Spacer(modifier = Modifier.height(16.dp))
        // Each pair holds a visible label and the kind string kept in the draft, and selection is
        // matched against draft.kind.
        AppSegmentedControl(
            options = listOf("School closed" to "CLOSED", "School open" to "WORKING"),
            selected = draft.kind,
            onSelect = { onIntent(SchoolCalendarIntent.DraftKind(it)) },
        )

        // What the choice MEANS, not what it is called.
        Spacer(modifier = Modifier.height(8.dp))
        // Only the exact string "WORKING" gets the open-day text. "CLOSED", an empty string or any
        // other value falls to the closed-day explanation.
        Text(
            text = if (draft.kind == "WORKING") {
                "Opens a day the weekly off would close — the 2nd Saturday you work for a result " +
                    "day. The weekly rule stays as it is."
            } else {
                "The roll call is not expected on these days, and they stay out of every attendance percentage."
            },
            style = MaterialTheme.typography.bodySmall,
            color = colors.onSurfaceVariant,
        )

        Spacer(modifier = Modifier.height(20.dp))
        SheetActions(draft, saving, deleting, onIntent)
    }
}

@Composable
private fun SheetActions(
    draft: EntryDraft,
    saving: Boolean,
    deleting: Boolean,
    onIntent: (SchoolCalendarIntent) -> Unit,
) {
    // When the row fits, every button takes weight(1f) and shares the width equally: two buttons
    // for a new entry, three when editing. Otherwise the buttons stack full-size in a column.
    if (rowChipFitsInline()) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Remove appears only for an existing entry, since a new draft has nothing stored to
            // delete. Its loading spinner follows the deleting flag, and Save's follows saving.
            if (!draft.isNew) {
                AppButton(
                    text = "Remove",
                    variant = AppButtonVariant.Text,
                    loading = deleting,
                    onClick = { onIntent(SchoolCalendarIntent.DeleteEntry) },
                    modifier = Modifier.weight(1f),
                )
            }
            AppButton(
                text = "Cancel",
                variant = AppButtonVariant.Secondary,
                onClick = { onIntent(SchoolCalendarIntent.DismissEditor) },
                modifier = Modifier.weight(1f),
            )
            AppButton(
                text = "Save",
                loading = saving,
                onClick = { onIntent(SchoolCalendarIntent.SaveEntry) },
                modifier = Modifier.weight(1f),
            )
        }
    } else {
        // The stacked order is reversed from the row, with Save on top and Remove last, so the
        // main action comes first when the buttons sit one above another.
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            AppButton(
                text = "Save",
                loading = saving,
                onClick = { onIntent(SchoolCalendarIntent.SaveEntry) },
            )
            AppButton(
                text = "Cancel",
                variant = AppButtonVariant.Secondary,
                onClick = { onIntent(SchoolCalendarIntent.DismissEditor) },
            )
            if (!draft.isNew) {
                AppButton(
                    text = "Remove",
                    variant = AppButtonVariant.Text,
                    loading = deleting,
                    onClick = { onIntent(SchoolCalendarIntent.DeleteEntry) },
                )
            }
        }
    }
}

/**
 * Shows a closed, multi-day range with no errors, so the "From" label and the "To" field both
 * appear. FontScalePreviews also renders it at other font scales, which is where SheetActions may
 * switch to the stacked layout.
 */
@Preview
@FontScalePreviews
@Composable
private fun CalendarEntrySheetPreview() = AppTheme(
    content = {
        CalendarEntrySheetContent(
            draft = EntryDraft(
                startDate = "2026-11-08",
                kind = "CLOSED",
                name = "Diwali",
                multiDay = true,
                endDate = "2026-11-12",
            ),
            saving = false,
            deleting = false,
            fieldErrors = emptyMap(),
            onIntent = {},
        )
    },
)

/**
 * Shows a single-day working entry with endDate empty and the "To" field hidden. Save shows its
 * loading state, and the name field carries an error message taken from the map.
 */
@Preview
@Composable
private fun CalendarEntrySheetWorkingPreview() = AppTheme(
    content = {
        CalendarEntrySheetContent(
            draft = EntryDraft(
                startDate = "2026-01-10",
                kind = "WORKING",
                name = "Result day",
                multiDay = false,
                endDate = "",
            ),
            saving = true,
            deleting = false,
            fieldErrors = mapOf("name" to "Add a name — the calendar cannot say what the day was."),
            onIntent = {},
        )
    },
)
