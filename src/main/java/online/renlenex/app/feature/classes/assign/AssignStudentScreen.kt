/*
 * Renders the assign-students form for one class. AssignStudentScreen gets a view model from Koin
 * with the class id, collects its state and hands it, with the view model's intent handler, to the
 * stateless AssignStudentContent. The content never changes state itself: search text, row taps,
 * retry and submit all go back as an AssignStudentIntent, and the next state emission redraws the
 * screen. The body shows a shimmer while loading, an error banner with Retry on a load error, or,
 * once the class is known, a searchable list whose rows are laid out by PickRowContent.
 */
package online.renlenex.app.feature.classes.assign

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.model.StudentSummary
import online.renlenex.app.domain.model.admissionLabel
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.theme.rowChipFitsInline
import online.renlenex.app.ui.component.APP_FORM_MAX_WIDTH
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppFormSubmitBar
import online.renlenex.app.ui.component.AppFormTopBar
import online.renlenex.app.ui.component.AppListItem
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppSearchField
import online.renlenex.app.ui.component.AppTag
import online.renlenex.app.ui.component.AppTick
import online.renlenex.app.ui.component.PersonAvatar
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Assign students to a class: search students and tick many. Each row reads
 * `[tick] [avatar] Name / <context> · <regNo> [Moves]`.
 *
 * Context reads from the student's point of view:
 *  • `Already in <this class>`          – muted, non-tickable;
 *  • `<current class> → moves here`     – they're currently in another class;
 *  • `Not in a class`                   – not currently assigned anywhere.
 */
@Composable
fun AssignStudentScreen(
    classId: Long,
    onBack: () -> Unit,
    viewModel: AssignStudentViewModel = koinViewModel { parametersOf(classId) },
) {
    // collectAsState turns the view model's state flow into Compose state, so each new emission
    // recomposes the content below with the latest snapshot.
    val state by viewModel.state.collectAsState()
    // Passing a bound method reference keeps AssignStudentContent free of the view model, which is
    // what lets the previews drive it with a sample state and no-op lambdas.
    AssignStudentContent(state, viewModel::onIntent, onBack)
}

@Composable
fun AssignStudentContent(
    state: AssignStudentState,
    onIntent: (AssignStudentIntent) -> Unit,
    onBack: () -> Unit,
) {
    // Both the top bar subtitle and the bottom bar depend on the class having loaded; while klass
    // is null the subtitle is null and no submit bar is drawn.
    val klass = state.klass
    // selected is a map keyed by student id, so its size is the number of ticked students and the
    // row membership test below checks ids against its keys.
    val count = state.selected.size

    Scaffold(
        topBar = {
            AppFormTopBar(
                title = "Assign students",
                onBack = onBack,
                subtitle = klass?.let { "to ${it.label} · ${it.academicYear}" },
            )
        },
        bottomBar = {
            if (klass != null) {
                // The button is disabled at zero selections and shows its loading label while
                // state.isAssigning is true; errorMessage is the submit failure text, separate
                // from loadError, which replaces the whole body instead.
                AppFormSubmitBar(
                    label = when (count) {
                        // The label follows the count: 0 gives this prompt, 1 gives "Assign 1
                        // student", and 3 gives "Assign 3 students".
                        0 -> "Tick students to assign"
                        1 -> "Assign 1 student"
                        else -> "Assign $count students"
                    },
                    onClick = { onIntent(AssignStudentIntent.AssignSelected) },
                    loading = state.isAssigning,
                    enabled = count > 0,
                    loadingLabel = "Assigning…",
                    errorMessage = state.errorMessage,
                )
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { inner ->
        Box(
            modifier = Modifier.fillMaxSize().padding(inner).consumeWindowInsets(inner).imePadding(),
            contentAlignment = Alignment.TopCenter,
        ) {
            // Branch order sets priority: loading wins over a load error, and the list needs both
            // to be clear plus a loaded class; if no branch matches, for example not loading, no
            // error and klass still null, the body draws nothing.
            when {
                state.isLoading -> Box(
                    Modifier.widthIn(max = APP_FORM_MAX_WIDTH).fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                ) {
                    AppRowsShimmer(rows = 8)
                }

                // loadError is smart-cast to non-null inside this branch, which is why it can go
                // straight to the banner; Retry only sends an intent, and reloading is left to
                // whoever handles it.
                state.loadError != null -> Column(
                    modifier = Modifier.padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    AppBanner(message = state.loadError, type = AppBannerType.Error)
                    Spacer(Modifier.height(16.dp))
                    AppButton(
                        text = "Retry",
                        onClick = { onIntent(AssignStudentIntent.Retry) },
                        variant = AppButtonVariant.Secondary,
                    )
                }

                // Inside this branch klass is smart-cast to non-null, so the header, count line
                // and rows read its label directly; the column is capped at APP_FORM_MAX_WIDTH and
                // centred by the outer Box on wide screens.
                klass != null -> LazyColumn(
                    modifier = Modifier.widthIn(max = APP_FORM_MAX_WIDTH).fillMaxSize(),
                    contentPadding = PaddingValues(top = 8.dp, bottom = 16.dp),
                ) {
                    // Search stays put while the list below swaps in and out.
                    stickyHeader(key = "search") {
                        // The header is given the screen background so rows scrolling beneath the
                        // sticky search field do not show through it.
                        Box(
                            Modifier
                                .background(MaterialTheme.colorScheme.background)
                                .padding(horizontal = 16.dp)
                                .padding(bottom = 12.dp),
                        ) {
                            AppSearchField(
                                value = state.search,
                                onValueChange = { onIntent(AssignStudentIntent.SearchChanged(it)) },
                                placeholder = "Name or admission no.",
                            )
                        }
                    }

                    // The success banner appears only while doneMessage is set, under its own
                    // "done" key so it does not disturb the keys of the rows beneath.
                    state.doneMessage?.let {
                        item(key = "done") {
                            AppBanner(
                                message = it,
                                type = AppBannerType.Success,
                                modifier = Modifier.padding(horizontal = 16.dp).padding(bottom = 12.dp),
                            )
                        }
                    }

                    // With nothing ticked this line prompts with the class label; with two ticked
                    // it reads "2 selected". It counts the selection map rather than the rows
                    // shown, so it includes any selected student the current search does not list.
                    item(key = "count") {
                        Text(
                            text = if (count == 0) "Tick everyone who should be in ${klass.label}" else "$count selected",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelLarge,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.padding(horizontal = 16.dp).padding(bottom = 10.dp),
                        )
                    }

                    when {
                        // The spinner replaces the rows while a search runs, and this check comes
                        // before the empty check so an in-flight search never reads as "No
                        // students found".
                        state.isSearching -> item(key = "searching") {
                            Box(
                                Modifier.fillMaxWidth().padding(32.dp),
                                contentAlignment = Alignment.Center,
                            ) { CircularProgressIndicator(Modifier.size(28.dp)) }
                        }

                        // Only reached when no search is running, so an empty list here is a
                        // finished result rather than a pending one.
                        state.students.isEmpty() -> item(key = "empty") {
                            Column(
                                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.spacedBy(4.dp),
                            ) {
                                Spacer(Modifier.height(40.dp))
                                Text("No students found", fontWeight = FontWeight.ExtraBold)
                            }
                        }

                        else -> itemsIndexed(
                            state.students,
                            key = { _, student -> student.id },
                        ) { index, student ->
                            val ticked = student.id in state.selected
                            // A student already in this class gets no onClick, so the row can't be
                            // ticked and never enters the selection.
                            val inThisClass = state.isInThisClass(student)
                            // A student of another class leaves it for this one, which shows the
                            // "Moves" chip; one in no class reads "Not in a class".
                            val moves = state.moves(student)
                            // Rows are keyed by student id so Compose keeps each row's identity
                            // across search changes. The divider goes under every row but the
                            // last; with four students, rows 0 to 2 get one. A null onClick is how
                            // a row is made non-tickable.
                            AppListItem(
                                modifier = Modifier.fillMaxWidth(),
                                selected = ticked,
                                divider = index < state.students.lastIndex,
                                onClick = if (inThisClass) null
                                else ({ onIntent(AssignStudentIntent.Toggled(student)) }),
                            ) {
                                PickRowContent(
                                    student = student,
                                    klass = klass,
                                    ticked = ticked,
                                    inThisClass = inThisClass,
                                    moves = moves,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Row content: tick → avatar → name/context → Moves chip. */
@Composable
private fun RowScope.PickRowContent(
    student: StudentSummary,
    klass: SchoolClass,
    ticked: Boolean,
    inThisClass: Boolean,
    moves: Boolean,
) {
    val scheme = MaterialTheme.colorScheme
    val amber = MaterialTheme.extendedColors.tints.amber
    // The amber "Moves" chip sits at the row's end when it fits, otherwise under the text.
    val inline = rowChipFitsInline()
    // The second argument is false exactly for students already in this class, matching the null
    // onClick their row receives.
    AppTick(ticked, !inThisClass)
    PersonAvatar(name = student.fullName, photoUrl = student.photoUrl, size = 36.dp)
    Column(
        modifier = Modifier.weight(1f),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // Names may wrap to two lines before being ellipsized, so a long name pushes the context
        // line down rather than being cut at once.
        Text(
            student.fullName,
            fontWeight = FontWeight.ExtraBold,
            style = MaterialTheme.typography.titleSmall,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            // Non-tickable rows read muted.
            color = if (inThisClass) scheme.onSurfaceVariant else scheme.onSurface,
        )
        // inThisClass is tested before moves, so a student flagged both ways still reads "Already
        // in <label>"; a moving student whose classLabel is "Grade 4" reads "Grade 4 → moves
        // here".
        val context = when {
            inThisClass -> "Already in ${klass.label}"
            moves -> "${student.classLabel} → moves here"
            else -> "Not in a class"
        }
        // The context and the admission label are joined with a middle dot, so the line reads like
        // "Not in a class · " followed by whatever admissionLabel makes of displayRegNo.
        Text(
            listOf(context, admissionLabel(student.displayRegNo)).joinToString(" · "),
            style = MaterialTheme.typography.bodySmall,
            color = scheme.onSurfaceVariant,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        // Because inline is a single boolean, at most one of this chip and the trailing one
        // renders, and only for moving students.
        if (moves && !inline) AppTag(text = "Moves", container = amber.colorContainer, content = amber.onColorContainer)
    }
    // Placed after the weighted column, this chip takes the space left at the row's end.
    if (moves && inline) AppTag(text = "Moves", container = amber.colorContainer, content = amber.onColorContainer)
}

@Preview(widthDp = 400, heightDp = 800)
@Composable
private fun AssignStudentPreview() {
    // Both previews feed the same sample state to the stateless content with no-op handlers, so
    // taps and search edits change nothing.
    AppTheme(darkTheme = false) { AssignStudentContent(sampleAssignState(), {}, {}) }
}

@Preview(widthDp = 400, heightDp = 800)
@Composable
private fun AssignStudentDarkPreview() {
    AppTheme(darkTheme = true) { AssignStudentContent(sampleAssignState(), {}, {}) }
}

/**
 * The selection holds only id 3, so the previews show one ticked row, "1 selected" and an "Assign
 * 1 student" bar. Which rows read as already here or moving depends on the state's isInThisClass
 * and moves, applied to these students' class fields.
 */
fun sampleAssignState(): AssignStudentState = AssignStudentState(
    false,
    klass = SchoolClass(1, "Grade 5", "A", "2026-27"),
    students = listOf(
        StudentSummary(1, "ADM-1024", null, "Aarav", "Sharma", "ACTIVE", "0.00", null, "Grade 5", "A"),
        StudentSummary(2, "ADM-1156", null, "Sarah", "Chen", "ACTIVE", "450.00", null, "Grade 4", "B"),
        StudentSummary(3, "ADM-0982", null, "Kevin", "Wang", "ACTIVE", "0.00", null, null, null),
        StudentSummary(4, "1301", null, "Vivaan", "Singh", "ACTIVE", "0.00", null, null, null),
    ),
    selected = mapOf(3L to StudentSummary(3, "ADM-0982", null, "Kevin", "Wang", "ACTIVE", "0.00", null, null, null)),
)
