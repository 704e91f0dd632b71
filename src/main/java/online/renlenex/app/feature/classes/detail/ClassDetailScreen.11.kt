/*
 * Composable pieces for a class detail screen's roster and subjects sections. RosterCardContent
 * chooses between an error banner, an empty message or a list of roster rows. The shared showAll
 * flag, toggled by a link, decides whether that list is cut to the preview count. Management
 * buttons follow whenever canManage is true. Row helpers build each row's dues tag and avatar, and
 * SubjectsChips fills a FlowRow with one chip per subject.
 */
package online.renlenex.app.feature.classes.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.StudentSummary
import online.renlenex.app.feature.students.detail.DetailLink
import online.renlenex.app.feature.students.detail.DetailOutlinedButton
import online.renlenex.app.feature.students.detail.DetailTag
import online.renlenex.app.feature.students.detail.HeroChip
import online.renlenex.app.theme.BadgeTints
import online.renlenex.app.theme.ColorFamily
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.PersonAvatar

// Dues tag for a roster row: amount due in amber, otherwise "No dues" in teal.
@Composable
private fun RosterRowTag(student: StudentSummary, tints: BadgeTints) {
    // balance is a string; an unparseable value becomes 0.0, so it shows "No dues" instead of
    // failing, and zero or negative balances land there too.
    val due = student.balance.toDoubleOrNull() ?: 0.0
    if (due > 0.0) {
        // The tag text uses the raw balance string, not the parsed double, so formatting is left
        // to formatInrFull.
        DetailTag(formatInrFull(student.balance) + " due", tints.amber.colorContainer, tints.amber.onColorContainer)
    } else {
        DetailTag("No dues", tints.teal.colorContainer, tints.teal.onColorContainer)
    }
}

@Composable
private fun RosterRowAvatar(student: StudentSummary) {
    PersonAvatar(
        fullName = student.fullName,
        photoUrl = student.photoUrl,
        size = 36.dp,
    )
}

// Tag placed below the row's text.
@Composable
private fun ColumnScope.RosterRowBelowTag(tag: @Composable () -> Unit) {
    tag()
}

// Tag placed inline at the row's end.
@Composable
private fun RowScope.RosterRowInlineTag(tag: (@Composable () -> Unit)?, inline: Boolean) {
    // Renders nothing unless a tag is supplied and inline is true.
    if (tag != null && inline) {
        tag()
    }
}

// Roster section body: error banner, empty text or the (optionally truncated) student list,
// followed by the management actions.
@Composable
private fun androidx.compose.foundation.layout.ColumnScope.RosterCardContent(
    state: ClassDetailState,
    roster: List<StudentSummary>,
    scheme: ColorScheme,
    preview: Int,
    showAll: MutableState<Boolean>,
    canManage: Boolean,
    canViewMoney: Boolean,
    onStudentClick: (String) -> Unit,
    onAssignStudent: () -> Unit,
    onAddStudent: () -> Unit,
) {
    // Branch order matters: a roster error hides the list even when roster is non-empty.
    when {
        state.rosterError != null -> AppBanner(state.rosterError, AppBannerType.Error)
        roster.isEmpty() -> Text(
            "No students enrolled yet.",
            style = MaterialTheme.typography.bodyMedium,
            color = scheme.onSurfaceVariant,
        )
        else -> {
            // take returns at most preview items, so with preview 5 and 8 students only 5 rows
            // show until showAll becomes true.
            for (student in if (showAll.value) roster else roster.take(preview)) {
                // The click lambda is remembered per student and callback, so rows reuse it across
                // recompositions until either changes.
                RosterRow(
                    student,
                    canViewMoney,
                    remember(onStudentClick, student) { { onStudentClick(student.id) } },
                )
            }
            // With 8 students and preview 5, the link reads "All 8 students ›", then "Show fewer"
            // once expanded.
            if (roster.size > preview) {
                DetailLink(
                    if (showAll.value) "Show fewer" else "All ${roster.size} students \u203a",
                    remember(showAll) { { showAll.value = !showAll.value } },
                )
            }
        }
    }
    // This sits outside the when, so the buttons appear in the error and empty cases as well.
    if (canManage) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            DetailOutlinedButton("Assign existing", Icons.Outlined.PersonAdd, onAssignStudent)
            DetailOutlinedButton("Admit new", Icons.Outlined.Add, onAddStudent)
        }
    }
}

@Composable
private fun androidx.compose.foundation.layout.FlowRowScope.SubjectsChips(state: ClassDetailState, navy: ColorFamily) {
    // Chips follow state.subjects order; an empty list emits nothing.
    state.subjects.forEach { subject ->
        HeroChip(subject.name, navy.colorContainer, navy.onColorContainer)
    }
}
