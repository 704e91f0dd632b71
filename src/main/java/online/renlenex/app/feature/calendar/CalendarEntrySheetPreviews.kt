/*
 * Shows the calendar entry sheet in the IDE preview with two fixed drafts. Both previews turn off
 * saving and deleting, pass no field errors and hand the sheet a handler that drops every intent.
 */
package online.renlenex.app.feature.calendar

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.tooling.preview.Preview

@Preview(showBackground = true)
@Composable
private fun CalendarEntrySheetPreview() {
    // A multi-day draft with no id; its dates are plain strings in year-month-day form.
    val draft = EntryDraft(name = "Diwali", startDate = "2026-11-08", endDate = "2026-11-10", multiDay = true)
    // remember keeps one lambda instance across recompositions. The lambda ignores its argument,
    // so taps in the preview change nothing.
    val onIntent = remember { { _: SchoolCalendarIntent -> } }
    CalendarEntrySheetContent(draft = draft, saving = false, deleting = false, fieldErrors = emptyMap(), onIntent = onIntent)
}

@Preview(showBackground = true)
@Composable
private fun CalendarEntrySheetResultPreview() {
    // A single-day entry with an existing id and a kind, unlike the multi-day
    // draft above.
    val draft = EntryDraft(id = 4L, name = "Result day", startDate = "2026-11-14", endDate = "2026-11-14", kind = "WORKING")
    val onIntent = remember { { _: SchoolCalendarIntent -> } }
    CalendarEntrySheetContent(draft = draft, saving = false, deleting = false, fieldErrors = emptyMap(), onIntent = onIntent)
}
