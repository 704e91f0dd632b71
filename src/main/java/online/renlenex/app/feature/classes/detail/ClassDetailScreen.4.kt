/*
 * Renders a class's roster as a titled section with a preview of student rows, an expand toggle
 * and, for managers, a menu to add or assign students. RosterCard decides what the section shows
 * from the loading flag, the roster and the preview limit, then draws each student with RosterRow.
 * Each row carries a fee tag only when money may be viewed, placed beside or below the row by
 * rowChipFitsInline. The expand and menu flags are held with rememberSaveable, so they survive
 * recreation. FeeCell is a standalone label and value cell that the caller colours and positions.
 */
package online.renlenex.app.feature.classes.detail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.model.StudentSummary
import online.renlenex.app.domain.model.admissionLabel
import online.renlenex.app.feature.students.detail.DetailRow
import online.renlenex.app.feature.students.detail.DetailSection
import online.renlenex.app.theme.RenlenexPurple
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.theme.rowChipFitsInline

/** Label over a bold single-line value, with an optional note below. */
@Composable
private fun FeeCell(
    label: String,
    value: String,
    note: String?,
    color: Color,
    modifier: Modifier,
) {
    val colors = MaterialTheme.colorScheme
    Column(modifier, verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.Start) {
        Text(label, style = MaterialTheme.typography.bodySmall, color = colors.onSurfaceVariant)
        // One line with an ellipsis keeps a long value from pushing the cell taller than its
        // neighbours.
        Text(value, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.ExtraBold, color = color, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // A null note leaves out the third line entirely, so no empty gap is drawn.
        if (note != null) Text(note, style = MaterialTheme.typography.bodySmall, color = colors.onSurfaceVariant)
    }
}

/**
 * Chooses one of three bodies: a spinner, an empty-state message, or the list with an optional
 * show-all or show-fewer link.
 */
@Composable
private fun RosterCard(
    state: ClassDetailState,
    klass: SchoolClass,
    preview: Int,
    canManage: Boolean,
    canViewMoney: Boolean,
    onStudentClick: (Long) -> Unit,
    onAddStudent: () -> Unit,
    onAssignStudent: () -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    // Starts collapsed, so only the preview rows show until the link is tapped.
    var expanded by rememberSaveable { mutableStateOf(false) }
    val roster = state.roster
    // Prefer the loaded roster size; fall back to the class's stored count while it is empty.
    val count = if (roster.isNotEmpty()) roster.size else klass.studentCount

    DetailSection(
        title = "Students · $count",
    ) {
        if (canManage) {
            // The menu state exists only for managers, and without manage rights no add button is
            // shown.
            var menuOpen by rememberSaveable { mutableStateOf(false) }
            IconButton(onClick = { menuOpen = true }, modifier = Modifier.size(32.dp)) {
                Icon(Icons.Filled.Add, contentDescription = "Assign students", tint = colors.primary)
            }
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                // Closes the menu before running the callback, so the menu is not still open if
                // the user returns here.
                DropdownMenuItem(text = { Text("New student") }, onClick = { menuOpen = false; onAddStudent() })
                DropdownMenuItem(text = { Text("From existing") }, onClick = { menuOpen = false; onAssignStudent() })
            }
        }
        // A preview of zero or less means no limit. Example: preview 5 and 12 students give 5
        // shown and 7 hidden; when expanded, all 12 are shown and none are hidden.
        val shown = if (expanded) roster else roster.take(if (preview > 0) preview else roster.size)
        val hidden = roster.size - shown.size
        when {
            // The spinner replaces the list only when nothing is loaded yet, so a reload with rows
            // already present keeps them on screen.
            state.isLoading && roster.isEmpty() -> {
                CircularProgressIndicator(strokeWidth = 2.dp, modifier = Modifier.size(18.dp))
            }
            // Reached when loading has finished with no students, although the title may still
            // show the class's stored count.
            roster.isEmpty() -> {
                Text(
                    "No students enrolled yet.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = colors.onSurfaceVariant,
                )
            }
            else -> {
                shown.forEachIndexed { i, s ->
                    if (i > 0) HorizontalDivider(color = colors.outline.copy(alpha = 0.5f))
                    RosterRow(s, canViewMoney) { onStudentClick(s.id) }
                }
                // The link also shows while expanded, so the user can collapse again. If the
                // preview covers the whole roster, no link appears.
                if (hidden > 0 || expanded) {
                    Text(
                        text = if (expanded) "Show fewer" else "Show all ${roster.size}",
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = FontWeight.SemiBold,
                        color = RenlenexPurple,
                        modifier = Modifier.fillMaxWidth().clickable { expanded = !expanded }.padding(top = 10.dp),
                        textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                    )
                }
            }
        }
    }
}

@Composable
private fun RosterRow(s: StudentSummary, canViewMoney: Boolean, onClick: () -> Unit) {
    val tints = MaterialTheme.extendedColors.tints
    val inlineChip = rowChipFitsInline()
    // Without money rights the tag is null, so neither the trailing slot nor the extra slot draws
    // anything.
    val tag: (@Composable () -> Unit)? = if (canViewMoney) {
        {
            ClayTag(
                text = if (s.totalDue > 0) feeStatus(s.totalDue) else "All paid",
                background = if (s.totalDue > 0) tints.due else tints.good,
            )
        }
    } else null
    // The fee tag sits beside the row when it fits, otherwise on its own line below.
    DetailRow(
        title = s.fullName,
        subtitle = admissionLabel(s.displayRegNo),
        leading = { StudentAvatar(s.fullName) },
        onClick = onClick,
        extra = if (tag != null && !inlineChip) { { tag() } } else null,
        trailing = { if (tag != null && inlineChip) tag() },
    )
}
