/*
 * Renders a modal bottom sheet for adding students to a transport route: pick a stop, then select
 * students either from one class or by searching. The composables hold no state of their own.
 * Everything is read from AddStudentsState, and every user action goes back out as a RouteIntent,
 * so selection, loading and saving belong to whoever handles those intents. AddStudentsBody builds
 * the controls, a list of PickRow candidates and a live fee preview, and gates its controls on the
 * saving flag. A sample state feeds a preview that renders the body without the sheet.
 */
package online.renlenex.app.feature.transport

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.Rider
import online.renlenex.app.domain.model.Riders
import online.renlenex.app.domain.model.RouteDetail
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.model.StudentSummary
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppDropdownField
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppSearchField
import online.renlenex.app.ui.component.AppSegmentedControl
import online.renlenex.app.ui.component.ModalBottomSheetV2

/**
 * Add-students bottom sheet — by-class and by-search modes, multi-select,
 * already-at-stop / on-another-route status rows, impact summary.
 */
@Composable
internal fun AddStudentsSheet(
    route: RouteDetail,
    adding: AddStudentsState,
    onIntent: (RouteIntent) -> Unit,
) {
    // skipPartiallyExpanded opens the sheet at full height, so the candidate list and the action
    // buttons are not cut off by a half-open state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // A swipe or an outside tap sends CloseAdd only while nothing is saving, so the sheet cannot
    // be dismissed in the middle of a save.
    ModalBottomSheetV2(
        onDismissRequest = { if (!adding.saving) onIntent(RouteIntent.CloseAdd) },
        sheetState = sheetState,
    ) {
        // The body is a separate composable so the preview at the end can render it without a
        // bottom sheet.
        AddStudentsBody(route = route, adding = adding, onIntent = onIntent)
    }
}

// region add-students body

@Composable
internal fun AddStudentsBody(
    route: RouteDetail,
    adding: AddStudentsState,
    onIntent: (RouteIntent) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    // stop is null when no stop id is chosen or the id matches none of the route's stops. The stop
    // label, the preview text and the confirm button all branch on this null.
    val stop = route.stops.firstOrNull { it.id == adding.stopId }
    // Computed once per recomposition and used only by the select-all checkbox.
    val pickable = adding.pickableIds()
    // The bottom inset padding is applied after the fixed 20dp, so on devices with a navigation
    // bar the two add up rather than overlap.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .padding(bottom = 20.dp)
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom)),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Column {
            Text(
                "Add students",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.ExtraBold,
            )
            Text(
                route.name,
                style = MaterialTheme.typography.bodySmall,
                color = scheme.onSurfaceVariant,
            )
        }

        // The banner is shown only when the state carries an error message.
        adding.error?.let { AppBanner(message = it, type = AppBannerType.Error) }

        // Each option pairs its display label with the stop id, and only the id travels back in
        // AddPickStop.
        AppDropdownField(
            label = "Stop",
            value = stop?.let(::stopOption) ?: "Pick a stop",
            options = route.stops.map { stopOption(it) to it.id },
            onSelect = { onIntent(RouteIntent.AddPickStop(it)) },
            enabled = !adding.saving,
        )

        // Switching mode is sent as an intent. Which list of students arrives afterwards is up to
        // the handler, not this screen.
        AppSegmentedControl(
            items = listOf("By class" to AddMode.ByClass, "Search" to AddMode.Search),
            selected = adding.mode,
            onSelectedChange = { onIntent(RouteIntent.SwitchAddMode(it)) },
            enabled = !adding.saving,
        )

        // The class dropdown is disabled while saving. The search field takes no enabled flag
        // here.
        when (adding.mode) {
            AddMode.ByClass -> AppDropdownField(
                label = "Class",
                value = adding.classes.firstOrNull { it.id == adding.classId }?.label() ?: "Pick a class",
                options = adding.classes.map { it.label() to it.id },
                onSelect = { onIntent(RouteIntent.AddPickClass(it)) },
                enabled = !adding.saving,
            )
            AddMode.Search -> AppSearchField(
                value = adding.query,
                onValueChange = { onIntent(RouteIntent.AddQuery(it)) },
                placeholder = "Name or admission no.",
            )
        }

        // Select-all row for the chosen class, above the individual rows.
        if (adding.mode == AddMode.ByClass && adding.students.isNotEmpty()) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // The box shows checked only when at least one student is pickable and every
                // pickable id is in the selection. For example, pickable {1, 2} with selected {1,
                // 2, 3} is checked. With no pickable students it stays unchecked and disabled.
                val allPicked = pickable.isNotEmpty() && pickable.all { it in adding.selected }
                Checkbox(
                    checked = allPicked,
                    onCheckedChange = { onIntent(RouteIntent.AddToggleAll) },
                    enabled = pickable.isNotEmpty() && !adding.saving,
                    modifier = Modifier.size(24.dp),
                )
                Spacer(Modifier.width(12.dp))
                // If classId matches no class, the name part is empty. The count is every listed
                // student, including rows that cannot be picked; the sample state reads "All in
                // Class 5-A (4)".
                Text(
                    "All in ${adding.classes.firstOrNull { it.id == adding.classId }?.label().orEmpty()} " +
                        "(${adding.students.size})",
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                )
                // The weighted spacer pushes the selection count to the row's end edge.
                Spacer(Modifier.weight(1f))
                // This counts the whole selection, which can include students picked before the
                // current list was shown.
                Text(
                    "${adding.selected.size} selected",
                    style = MaterialTheme.typography.labelMedium,
                    color = scheme.onSurfaceVariant,
                )
            }
            HorizontalDivider(color = scheme.outlineVariant.copy(alpha = 0.6f))
        }

        // The candidate list.
        when {
            // The shimmer appears only while loading with nothing to show yet. A reload over an
            // existing list keeps the old rows visible.
            adding.loading && adding.students.isEmpty() -> Box(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                contentAlignment = Alignment.TopStart,
            ) { AppRowsShimmer(rows = 3) }
            // The empty text depends on mode: in Search it prompts for more input, and in ByClass
            // it reports an empty class.
            adding.students.isEmpty() -> Text(
                text = if (adding.mode == AddMode.Search) "Type at least two letters of a name."
                else "No active students in this class.",
                style = MaterialTheme.typography.bodyMedium,
                color = scheme.onSurfaceVariant,
            )
            else -> LazyColumn(modifier = Modifier.heightIn(max = 300.dp)) {
                // Keying by student id keeps each row's identity stable when the list is replaced.
                // A missing rider entry means the student has no transport.
                items(adding.students, key = { it.id }) { s ->
                    val rider = adding.riders?.of(s.id)
                    PickRow(
                        student = s,
                        rider = rider,
                        stopId = adding.stopId,
                        checked = s.id in adding.selected,
                        saving = adding.saving,
                        onToggle = { onIntent(RouteIntent.AddToggle(s.id)) },
                    )
                }
            }
        }

        // Live impact preview of the selection.
        val preview = adding.selected.isNotEmpty() && stop != null
        // The container turns to the primary colours only when there is a selection and a valid
        // stop.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            color = if (preview) scheme.primaryContainer else scheme.surfaceContainerHigh,
            contentColor = if (preview) scheme.onPrimaryContainer else scheme.onSurfaceVariant,
        ) {
            // stop is checked again because preview is a plain Boolean, and only a direct null
            // check lets the compiler smart-cast stop inside this branch.
            val text = if (preview && stop != null) {
                // Split the count into new riders and riders moving from another stop.
                val moving = adding.movingCount()
                // fresh is whatever part of the selection is not moving. If movingCount reports 1
                // of 3 selected, the text ends "— 2 new, 1 moving from another stop."
                val fresh = adding.selected.size - moving
                buildString {
                    // Exactly one selected gives "student", and any other count gives "students".
                    append("${adding.selected.size} student${if (adding.selected.size == 1) "" else "s"} ")
                    append("pay ${formatInrFull(stop.band.amount)} a ${stop.band.billingFrequency.periodWord()} ")
                    append("from the next bill")
                    if (moving > 0) append(" — $fresh new, $moving moving from another stop")
                    append(".")
                }
            } else {
                // With no preview, the hint leads the user through the order: first a stop, then
                // the students.
                if (stop == null) "Pick the stop they board at first." else "Tick the students who board at ${stop.name}."
            }
            Text(
                text = text,
                style = MaterialTheme.typography.bodyMedium,
                minLines = 2,
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            )
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The button needs a selection, a resolved stop and no save in progress. While saving,
            // it shows its loading state instead.
            AppButton(
                text = if (adding.selected.isEmpty()) "Add students"
                else "Add ${adding.selected.size} student${if (adding.selected.size == 1) "" else "s"}",
                onClick = { onIntent(RouteIntent.AddConfirm) },
                modifier = Modifier.weight(1f),
                enabled = adding.selected.isNotEmpty() && stop != null && !adding.saving,
                loading = adding.saving,
            )
            // Cancel always sends CloseAdd, and the saving flag is not passed to it.
            AppButton(
                text = "Cancel",
                onClick = { onIntent(RouteIntent.CloseAdd) },
                variant = AppButtonVariant.Text,
                fullWidth = false,
            )
        }
    }
}

/**
 * Draws one candidate row in one of three states. A rider already at the chosen stop is greyed and
 * cannot be toggled. A rider at any other stop gets an amber subtitle naming the current route and
 * stop. A student with no rider reads "no transport".
 */
@Composable
internal fun PickRow(
    student: StudentSummary,
    rider: Rider?,
    stopId: Long?,
    checked: Boolean,
    saving: Boolean,
    onToggle: () -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    // A row counts as "here" only when the student's rider stop equals the stop chosen in the
    // sheet.
    val here = rider != null && rider.stopId == stopId
    // Class name and section are joined with "-", and null parts are dropped. "Class 5" and "A"
    // give "Class 5-A". When both are null the blank result becomes null, so the subtitle does not
    // start with an empty segment.
    val klass = listOfNotNull(student.className, student.classSection).joinToString("-").takeUnless { it.isBlank() }
    val sub = when {
        // For example, "Class 5-A · already at this stop".
        here -> "${listOfNotNull(klass, "already at this stop").joinToString(" · ")}"
        // For example, "Class 5-A · rides Route 3 — Dugri, Gill Chowk — will move".
        rider != null -> "${
            listOfNotNull(klass, "rides ${rider.routeName}, ${rider.stopName} — will move")
                .joinToString(" · ")
        }"
        else -> listOfNotNull(klass, "no transport").joinToString(" · ")
    }
    // Only students who would move get the amber tint, so they stand out from both other cases.
    val subColor = when {
        here -> scheme.onSurfaceVariant
        rider != null -> MaterialTheme.extendedColors.tints.amber.onColorContainer
        else -> scheme.onSurfaceVariant
    }
    // The row click and the checkbox share the same enabled rule, so an already-assigned student
    // cannot be selected through either.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = !here && !saving, onClick = onToggle)
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Checkbox(
            checked = checked,
            onCheckedChange = { onToggle() },
            enabled = !here && !saving,
            modifier = Modifier.size(24.dp),
        )
        Spacer(Modifier.width(12.dp))
        Column {
            Text(
                student.fullName,
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.SemiBold,
                color = if (here) scheme.onSurfaceVariant else scheme.onSurface,
            )
            Text(sub, style = MaterialTheme.typography.bodySmall, color = subColor)
        }
    }
}

/**
 * A class named "Class 5" with section "A" gives "Class 5-A". A null section leaves just the name.
 */
private fun SchoolClass.label(): String = listOfNotNull(name, section).joinToString("-")

// endregion

@Preview(widthDp = 400, heightDp = 900)
@Composable
private fun AddStudentsPreview() = AppTheme(false) {
    // Render the body in place rather than inside a bottom sheet.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Center,
    ) {
        // The body receives the sample state and an intent handler that ignores every call, so it
        // renders statically.
        AddStudentsBody(
            route = sampleRouteDetail(),
            adding = sampleAddState(),
            onIntent = {},
        )
    }
}

/**
 * Builds a state with stop 14, one class and three of four students selected. Student 3 rides stop
 * 31, so its row shows as moving. Student 4 already rides stop 14, so its row is disabled and
 * unselected.
 */
internal fun sampleAddState(): AddStudentsState {
    val classes = listOf(
        SchoolClass(id = 1, name = "Class 5", section = "A", academicYear = "2026-27"),
    )
    val students = listOf(
        StudentSummary(1, "ADM-1", null, "Aditi", "Rana", "ACTIVE", "0.00", null, "Class 5", "A"),
        StudentSummary(2, "ADM-2", null, "Arjun", "Malhotra", "ACTIVE", "0.00", null, "Class 5", "A"),
        StudentSummary(3, "ADM-3", null, "Bhavya", "Jain", "ACTIVE", "0.00", null, "Class 5", "A"),
        StudentSummary(4, "ADM-4", null, "Nikhil", "Sood", "ACTIVE", "0.00", null, "Class 5", "A"),
    )
    return AddStudentsState(
        stopId = 14,
        classes = classes,
        classId = 1,
        students = students,
        selected = setOf(1L, 2L, 3L),
        riders = Riders(
            listOf(
                Rider(studentId = 3, routeId = 3, routeName = "Route 3 — Dugri", stopId = 31, stopName = "Gill Chowk"),
                Rider(studentId = 4, routeId = 1, routeName = "Route 1 — Model Town", stopId = 14, stopName = "Krishna Mandir"),
            ),
            emptyList(),
        ),
    )
}
