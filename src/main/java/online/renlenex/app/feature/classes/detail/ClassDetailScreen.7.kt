/*
 * Renders the detail screen for one school class from an MVI object's state and alert host. The
 * first overload passes every callback through to the second and fixes canViewMoney to true. The
 * second branches on the state's phase. Loading and error each show their own panel, and content
 * with no class shows an empty panel. Otherwise it draws a scrolling column with a header, an
 * optional term switcher and ClassBody. User choices go back as ClassDetailIntent values through
 * onIntent, while navigation leaves through the callbacks.
 */
package online.renlenex.app.feature.classes.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material3.AssistChip
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import online.renlenex.app.domain.model.SchoolClass

/**
 * Lets callers that never decide on money visibility keep the short signature by supplying true.
 * Every callback is forwarded unchanged.
 */
@Composable
fun ClassDetailScreen(
    onBack: () -> Unit,
    onStudentClick: (String) -> Unit,
    /** No class chosen in the overview. */
    onBrowse: () -> Unit = {},
    onTimetable: () -> Unit = {},
    onThisWeek: () -> Unit = {},
    onHomework: () -> Unit = {},
    /**
     * Manage this class's roster from right here. Optional; without it the
     * roster stays read-only.
     */
    onManageRoster: (() -> Unit)? = null,
    onCreateClass: (() -> Unit)? = null,
) {
    // No mvi argument is given here, so the second overload's default viewModelMvi builds the
    // ClassDetailViewModel from the key's load and intent use cases.
    ClassDetailScreen(
        onBack = onBack,
        onStudentClick = onStudentClick,
        onBrowse = onBrowse,
        onTimetable = onTimetable,
        onThisWeek = onThisWeek,
        onHomework = onHomework,
        onManageRoster = onManageRoster,
        onCreateClass = onCreateClass,
        canViewMoney = true,
    )
}

/**
 * Read-only view of one class: its roster, subjects, timetable, homework and
 * transport.
 */
@Composable
fun ClassDetailScreen(
    onBack: () -> Unit,
    onStudentClick: (String) -> Unit,
    /** No class chosen in the overview. */
    onBrowse: () -> Unit = {},
    onTimetable: () -> Unit = {},
    onThisWeek: () -> Unit = {},
    onHomework: () -> Unit = {},
    /**
     * Manage this class's roster from right here. Optional; without it the
     * roster stays read-only.
     */
    onManageRoster: (() -> Unit)? = null,
    onCreateClass: (() -> Unit)? = null,
    /**
     * Whether the viewer may see payment totals on the roster.
     */
    canViewMoney: Boolean,
    mvi: ClassDetailMvi = viewModelMvi { k: ClassDetailViewModelKey ->
        ClassDetailViewModel(k.loadUseCase, k.intentUseCase)
    },
        ) {
    val alert = mvi.alert
    // A bound reference, so the term menu, the error retry and ClassBody can all send intents
    // without holding the mvi object itself.
    val onIntent = mvi::onIntent
    val state = mvi.state

    // Loading and Error each replace the whole screen, and the error panel's retry sends Reload.
    // Only Content reaches the alert overlay, so alerts appear only once a class is on screen.
    when (val phase = state.phase) {
        is UiPhase.Loading  -> PanelLoading()
        is UiPhase.Error    -> PanelError(phase.message) { onIntent(ClassDetailIntent.Reload) }
        is UiPhase.Content  -> {

            val klass = state.klass ?: run {
                // Nothing picked yet.
                PanelEmpty("Pick a class to view.")
                // Because run is inline, this return exits ClassDetailScreen itself, so no header,
                // switcher or cards are composed when klass is null.
                return
            }

            Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                AlertOverlay(host = alert)

                EntityHeader(
                    title    = klass.label,
                    subtitle = "Class",
                    onBack   = onBack,
                )

                // Uses the term whose id matches termId and falls back to the first term when none
                // matches. For example, with terms A and B and an unknown termId, the button shows
                // A's name.
                val term = state.terms.firstOrNull { it.id == state.termId } ?: state.terms.firstOrNull()
                Row(
                    Modifier
                        .padding(horizontal = Space.md)
                        .padding(bottom = Space.sm),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment     = Alignment.CenterVertically,
                ) {
                    // A term switcher only makes sense with more than one to pick.
                    if (state.terms.size > 1) {
                        // The open flag is remembered only while this branch is composed. If the
                        // terms drop to one, the flag is forgotten and the menu starts closed next
                        // time.
                        var termPicker by remember { mutableStateOf(false) }
                        OutlinedButton(onClick = { termPicker = true }) {
                            Icon(Icons.Outlined.CalendarMonth, contentDescription = null)
                            Spacer(Modifier.width(Space.xs))
                            Text(
                                term?.name ?: "Term",
                                style = mono(fontSize = FontSize.sm, fontWeight = FontWeight.Medium),
                            )
                        }
                        if (termPicker) {
                            // This menu is composed only while termPicker is true, so expanded is
                            // always true here. Dismissing it clears the flag, which removes the
                            // menu.
                            DropdownMenu(expanded = true, onDismissRequest = { termPicker = false }) {
                                // Each item closes the menu and then sends SelectTerm. The button
                                // label changes only once new state carrying that termId arrives.
                                state.terms.forEach { t ->
                                    DropdownMenuItem(
                                        text = { Text(t.name) },
                                        onClick = {
                                            termPicker = false
                                            onIntent(ClassDetailIntent.SelectTerm(t.id))
                                        },
                                    )
                                }
                            }
                        }
                        Spacer(Modifier.width(Space.sm))
                        // This chip sits inside the same size check, so This week is offered only
                        // when there is more than one term.
                        AssistChip(onClick = onThisWeek, label = { Text("This week") })
                    }
                }

                // canManage is true exactly when a roster-management callback was given.
                ClassBody(
                    state,
                    klass,
                    canManage = onManageRoster != null,
                    canViewMoney,
                    onStudentClick,
                    onManageRoster,
                    onCreateClass,
                    onIntent,
                    onTimetable,
                    onHomework,
                )
            }
        }
    }
}

/**
 * Lays out the cards below the header in a fixed order, deciding from state which optional cards
 * appear. Roster and subject management depend on canManage.
 */
@Composable
private fun ClassBody(
    state: ClassDetailState,
    klass: SchoolClass,
    canManage: Boolean,
    canViewMoney: Boolean,
    onStudentClick: (String) -> Unit,
    onAddStudent: (() -> Unit)?,
    onAssignStudent: (() -> Unit)?,
    onIntent: (ClassDetailIntent) -> Unit,
    onTimetable: () -> Unit,
    onHomework: () -> Unit,
) {
    // Lead with the roster, the thing a teacher opens a class to see.
    // Without a narrowed student list only a three-row preview shows.
    val hasNarrow = state.students != null
    // A non-null students list lifts the cap (Int.MAX_VALUE), and a null list limits the roster
    // card to 3 rows.
    val preview = if (hasNarrow) Int.MAX_VALUE else 3
    RosterCard(
        state,
        klass,
        preview,
        canManage,
        canViewMoney,
        onStudentClick,
        onAddStudent,
        onAssignStudent,
    )

    // The card shows if either subject list has entries, so a class with no subjects still gets it
    // when allSubjects is non-empty.
    if (state.allSubjects.isNotEmpty() || state.subjects.isNotEmpty()) {
        SubjectsCard(state, canManage, onIntent)
    }

    // Each remaining section shows only when it has data.
    if (state.timetable != null && state.timetablePeriods > 0) {
        // Both conditions must hold. A non-null timetable with 0 periods hides the card.
        TimetableCard(state, onTimetable)
    }
    // Null homework or null transport simply omits that card, and transport is labelled with the
    // class's own label.
    state.homework?.let { HomeworkCard(it, onHomework) }
    state.transport?.let { GoingHomeByCard(it, klass.label) }
}
