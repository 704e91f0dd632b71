/*
 * Builds the ID-card printing screen, where the user picks whose cards to print, sets the sheet
 * options and starts printing. IdCardsScreen gets an IdCardsViewModel from Koin, passing the
 * preselected class id (-1 when none) and the starting subject. It collects the view model's state
 * and hands one-off effects to IdCardsEffectCollector. IdCardsContent is stateless: it renders an
 * IdCardsState and reports every user action as an IdCardsIntent through onIntent, which lets the
 * previews at the end drive it with fixed sample states. Which of the unsupported notice, spinner,
 * load error, class prompt, empty notice or roster appears depends on the state and the platform's
 * supportsBulkPrint flag.
 */
package online.renlenex.app.feature.idcards

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Badge
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf
import online.renlenex.app.core.platform.supportsBulkPrint
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.repository.IdCardSides
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.APP_FORM_MAX_WIDTH
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppChoicePills
import online.renlenex.app.ui.component.AppDropdownField
import online.renlenex.app.ui.component.AppFormSection
import online.renlenex.app.ui.component.AppFormSubmitBar
import online.renlenex.app.ui.component.AppGreyTag
import online.renlenex.app.ui.component.AppGroupedRow
import online.renlenex.app.ui.component.AppNoticePanel
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.AppSearchField
import online.renlenex.app.ui.component.AppSegmentedControl
import online.renlenex.app.ui.component.AppSwitchRow
import online.renlenex.app.ui.component.AppTick
import online.renlenex.app.ui.component.PersonAvatar

/** Cards on one printed sheet. */
private const val CARDS_PER_SHEET = 9

/**
 * ID-card printing — pick who to print cards for, set the print options,
 * then "Print" the sheet.
 */
@Composable
fun IdCardsScreen(
    onBack: () -> Unit,
    preselectedClassId: Long? = null,
    initialSubject: IdCardSubject? = IdCardSubject.STUDENTS,
    viewModel: IdCardsViewModel = koinViewModel { parametersOf(preselectedClassId ?: -1L, initialSubject) },
) {
    // Each new state value triggers a recomposition of the content below.
    val state by viewModel.state.collectAsState()

    // Keyed on Unit, so collection starts once when the screen enters composition and is not
    // restarted on recomposition. It is cancelled when the screen leaves.
    LaunchedEffect(Unit) {
        viewModel.effects.collect(IdCardsEffectCollector)
    }

    // The bound reference sends every intent straight to the view model.
    IdCardsContent(state = state, onIntent = viewModel::onIntent, onBack = onBack)
}

/**
 * Takes state and callbacks only, so previews and the live screen share the same rendering path.
 */
@Composable
fun IdCardsContent(state: IdCardsState, onIntent: (IdCardsIntent) -> Unit, onBack: () -> Unit) {
    val density = LocalDensity.current
    // The container width comes in pixels and is converted to dp with the current density.
    val width = with(density) { LocalWindowInfo.current.containerSize.width.toDp() }
    // The 600dp threshold picks the wider gutter and the wide submit-bar layout. The 1280dp
    // previews take the wide branch and the 560dp previews the compact one.
    val wide = width >= 600.dp
    // Is true only when no loading, load-error, missing-class or empty state replaces the roster.
    // It gates both the print bar and the print options.
    val showForm = !state.loading && state.loadError == null && !state.needsClass && !state.isEmpty

    Scaffold(
        topBar = {
            AppPageTopBar(
                title = "ID cards",
                onBack = onBack,
                subtitle = if (state.subject == IdCardSubject.STAFF) "Staff" else "Students",
                maxWidth = APP_FORM_MAX_WIDTH,
            )
        },
        bottomBar = {
            if (supportsBulkPrint && showForm) {
                // Gives a prompt at zero, the singular at one, and otherwise the count, such as
                // "Print 3 cards" for three selected.
                val label = when (state.selectedCount) {
                    0 -> "Pick who to print"
                    1 -> "Print 1 card"
                    else -> "Print ${state.selectedCount} cards"
                }
                // Whether the button can be tapped follows state.canPrint. While state.printing is
                // set, the bar shows the loading label instead.
                AppFormSubmitBar(
                    label = label,
                    onClick = { onIntent(IdCardsIntent.Print) },
                    loading = state.printing,
                    enabled = state.canPrint,
                    loadingLabel = "Building the sheet…",
                    wide = wide,
                )
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = ScaffoldDefaults.contentWindowInsets.only(WindowInsetsSides.Horizontal),
    ) { padding ->
        Box(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentAlignment = Alignment.TopCenter,
        ) {
            // Gives 28dp on each side on wide windows and 16dp on narrow ones.
            val gutter = if (wide) 28.dp else 16.dp
            LazyColumn(
                modifier = Modifier.widthIn(max = APP_FORM_MAX_WIDTH).fillMaxSize(),
                contentPadding = PaddingValues(start = gutter, top = 4.dp, end = gutter, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // Without bulk printing on this platform, say so instead of rendering the form.
                if (!supportsBulkPrint) {
                    // This is the only item when bulk printing is unsupported.
                    item(key = "unsupported") {
                        AppNoticePanel(
                            icon = Icons.Outlined.Badge,
                            title = "Printing isn't available here",
                            body = "This device can't print ID cards.",
                        )
                    }
                    // Leaves the LazyColumn builder lambda early, so none of the items below are
                    // added.
                    return@LazyColumn
                }

                // The dismissible error banner sits above everything else. Dismissing it sends
                // DismissError.
                state.errorMessage?.let {
                    item(key = "error") {
                        AppBanner(
                            message = it,
                            type = AppBannerType.Error,
                            onDismiss = { onIntent(IdCardsIntent.DismissError) },
                        )
                    }
                }
                // The picker shows in every supported state, including loading, error and empty,
                // so the subject or class can still be changed from there.
                item(key = "who") { WhoPicker(state, onIntent) }

                // Print options only matter once there is something to print.
                if (showForm) item(key = "print") { PrintOptions(state, onIntent) }

                when {
                    // In this when, the first true branch wins. Loading hides a load error, and
                    // needsClass is checked before isEmpty, so only one status item ever shows.
                    state.loading -> item(key = "loading") {
                        Box(
                            modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
                            contentAlignment = Alignment.Center,
                        ) { CircularProgressIndicator() }
                    }

                    // A failed load replaces the roster with the message and a retry button.
                    state.loadError != null -> item(key = "load-error") {
                        LoadError(message = state.loadError, onRetry = { onIntent(IdCardsIntent.Retry) })
                    }

                    // Students: pick a class first.
                    state.needsClass -> item(key = "pick") {
                        // Shown instead of the roster until the students' state reports a class is
                        // needed.
                        AppNoticePanel(
                            icon = Icons.Outlined.Groups,
                            title = "Select a class",
                            body = "Choose a class above to see its students.",
                        )
                    }

                    // The icon and wording switch between staff and students by subject.
                    state.isEmpty -> item(key = "empty") {
                        AppNoticePanel(
                            icon = if (state.subject == IdCardSubject.STAFF) Icons.Outlined.Badge else Icons.Outlined.Groups,
                            title = "Nobody to print",
                            body = "There are no active ${if (state.subject == IdCardSubject.STAFF) "staff members" else "students"} here yet.",
                        )
                    }

                    else -> {
                        // Sits above the roster and acts on the visible rows.
                        item(key = "select-all") { SelectAllRow(state, onIntent) }
                        // All visible rows sit in one lazy item inside a Column, so they compose
                        // together rather than one by one as they scroll.
                        item(key = "rows") {
                            Column {
                                // AppGroupedRow gets each row's index and the total visible count.
                                state.visibleRows.forEachIndexed { index, r ->
                                    AppGroupedRow(
                                        index = index,
                                        count = state.visibleRows.size,
                                        onClick = {
                                            if (!state.printing) {
                                                // Sends the wanted new value rather than a flip
                                                // command. Taps are ignored while a print is in
                                                // progress.
                                                onIntent(IdCardsIntent.RowToggled(r.id, !r.selected))
                                            }
                                        },
                                    ) { RosterRowContent(row = r, numberPrefix = if (state.subject == IdCardSubject.STAFF) "Emp" else "Adm") }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Who to print cards for — the subject, the class (students), and a search box. */
@Composable
private fun WhoPicker(state: IdCardsState, onIntent: (IdCardsIntent) -> Unit) {
    // Subject toggle, class dropdown and search box stack with 12dp between them. Each one is
    // disabled while printing.
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The subject toggle only shows when staff cards can be printed.
        if (state.canPrintStaff) {
            // Only two subjects are offered, each label paired with its IdCardSubject value.
            AppSegmentedControl(
                options = listOf("Students" to IdCardSubject.STUDENTS, "Staff" to IdCardSubject.STAFF),
                selected = state.subject,
                onSelected = { onIntent(IdCardsIntent.SubjectChanged(it)) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.printing,
            )
        }

        // Only the students subject needs a class, so staff see no dropdown.
        if (state.subject == IdCardSubject.STUDENTS) {
            // Falls back to the prompt when classId is null or matches none of the loaded classes.
            val selectedClassLabel = state.classes.find { it.id == state.classId }?.label ?: "Select a class"
            // Options pair each class label with its id, and the chosen id goes out as
            // ClassChanged.
            AppDropdownField(
                label = "Class",
                value = selectedClassLabel,
                options = state.classes.map { it.label to it.id },
                onSelected = { onIntent(IdCardsIntent.ClassChanged(it)) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.printing,
            )
        }

        // The search box appears once more than 8 rows are loaded. Because it tests rows, not
        // visibleRows, it stays visible while a search narrows the list.
        if (state.rows.size > 8) {
            AppSearchField(
                value = state.search,
                onValueChange = { onIntent(IdCardsIntent.SearchChanged(it)) },
                modifier = Modifier.fillMaxWidth(),
                placeholder = "Search by name or number",
                enabled = !state.printing,
            )
        }
    }
}

/** The print options: which sides to print and cut guides, under the sheet summary. */
@Composable
private fun PrintOptions(state: IdCardsState, onIntent: (IdCardsIntent) -> Unit) {
    // The section description is the page summary from sheetSummary, such as "2 pages, 9 cards to
    // a sheet".
    AppFormSection(title = "Print", description = sheetSummary(state)) {
        // A null selection from the pills is dropped, so sides can never be cleared.
        AppChoicePills(
            label = "Sides",
            options = listOf("Front only" to IdCardSides.FRONT, "Front & back" to IdCardSides.BOTH),
            selected = state.sides,
            onSelected = { if (it != null) onIntent(IdCardsIntent.SidesChanged(it)) },
            false,
        )
        // The switch state comes from state.cutGuides and changes are sent as CutGuidesChanged.
        AppSwitchRow(
            title = "Cut guides",
            supporting = "Thin lines to cut along",
            checked = state.cutGuides,
            onCheckedChange = { onIntent(IdCardsIntent.CutGuidesChanged(it)) },
            enabled = !state.printing,
        )
        // The note appears only when at least one selected card lacks a photo, with singular and
        // plural wording.
        if (state.selectedWithoutPhoto > 0) {
            val noun = if (state.selectedWithoutPhoto == 1) {
                "1 selected card has no photo — it prints with initials."
            } else {
                "${state.selectedWithoutPhoto} selected cards have no photo — they print with initials."
            }
            // Shown in bold amber so it reads as a warning without blocking printing.
            Text(
                text = noun,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.extendedColors.tints.amber.onColorContainer,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/** "Select all" toggle above the roster. */
@Composable
private fun SelectAllRow(state: IdCardsState, onIntent: (IdCardsIntent) -> Unit) {
    // Read once and reused for the label colour.
    val scheme = MaterialTheme.colorScheme
    // Clipping before clickable keeps the ripple inside the rounded corners. The Checkbox role
    // tells accessibility services this row acts as a checkbox.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .clickable(enabled = !state.printing, role = Role.Checkbox) {
                // Sends the opposite of allVisibleSelected. A partly selected list therefore
                // becomes fully selected on the first tap.
                onIntent(IdCardsIntent.AllToggled(!state.allVisibleSelected))
            }
            .padding(horizontal = 16.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The tick is checked only when every visible row is selected.
        AppTick(checked = state.allVisibleSelected)
        // Counts against all loaded rows, not just visible ones, as in "Select all · 2 of 4
        // selected".
        Text(
            text = "Select all · ${state.selectedCount} of ${state.rows.size} selected",
            style = MaterialTheme.typography.bodyMedium,
            color = scheme.onSurfaceVariant,
            fontWeight = FontWeight.Bold,
        )
    }
}

/** One selectable card holder inside the roster. */
@Composable
private fun RowScope.RosterRowContent(row: IdCardRow, numberPrefix: String) {
    // Used for the name and meta line colours.
    val scheme = MaterialTheme.colorScheme
    // The tick, avatar and text sit side by side inside the row scope given by AppGroupedRow.
    AppTick(checked = row.selected)
    // Draws the avatar from the name and the photo URL.
    PersonAvatar(name = row.name, imageUrl = row.photoUrl, size = 40.dp)
    // weight(1f) gives the text all remaining width, so the "No photo" tag stays at the end.
    Column(Modifier.weight(1f)) {
        Text(
            text = row.name,
            style = MaterialTheme.typography.titleSmall,
            color = scheme.onSurface,
            fontWeight = FontWeight.ExtraBold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        // The prefixed number (left out when blank) and, for staff, the detail line.
        val employeeNumber = row.number.takeIf { it.isNotBlank() }?.let { "$numberPrefix $it" }
        // The detail shows only for the "Emp" prefix, meaning staff rows. A staff row with number
        // "E12" and detail "Teacher" reads "Emp E12 · Teacher", while a student row shows just
        // "Adm 2024/0116".
        val designation = row.detail.takeIf { numberPrefix == "Emp" }
        // A null number or detail is dropped, so no stray separator appears. When both are missing
        // the line is empty.
        val meta = listOfNotNull(employeeNumber, designation).joinToString(" · ")
        Text(
            text = meta,
            style = MaterialTheme.typography.bodySmall,
            color = scheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
    // Marks rows whose cards will print with initials.
    if (!row.hasPhoto) AppGreyTag("No photo")
}

/** Human summary of the print output — sheets and pages. */
private fun sheetSummary(state: IdCardsState): String {
    // Returns early so the arithmetic below never runs on zero.
    if (state.selectedCount == 0) return "Nobody selected"
    // Rounds up: 9 selected gives (9+8)/9 = 1 sheet, and 10 gives (10+8)/9 = 2.
    val sheets = (state.selectedCount + CARDS_PER_SHEET - 1) / CARDS_PER_SHEET
    // Printing both sides doubles the count. 10 selected with both sides gives 4 pages and adds
    // the double-sided hint.
    val pages = if (state.sides == IdCardSides.BOTH) sheets * 2 else sheets
    return "$pages page${if (pages == 1) "" else "s"}, $CARDS_PER_SHEET cards to a sheet" +
        if (state.sides == IdCardSides.BOTH) " · print double-sided, flip on the long edge" else ""
}

/**
 * A load failure shows an error banner with a retry button.
 */
@Composable
private fun LoadError(message: String, onRetry: () -> Unit) {
    // The same 24dp vertical padding as the loading spinner keeps the layout steady when switching
    // between them.
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The banner has no dismiss action, so it stays until a retry succeeds.
        AppBanner(message = message, type = AppBannerType.Error)
        // The retry button sends the Retry intent through onRetry.
        AppButton("Try again", onRetry)
    }
}

// ─── Previews ───────────────────────────────────────────────────────────────

private fun previewRows() = listOf(
    IdCardRow(1, "Aarav Sharma", "2024/0116", "Class 5 — B", "https://example.test/a.jpg"),
    IdCardRow(2, "Diya Patel", "2024/0117", "Class 5 — B", "https://example.test/d.jpg"),
    // No photo — the card prints with initials.
    IdCardRow(3, "Karan Mehta", "2024/0118", "Class 5 — B", null),
    IdCardRow(4, "Ananya Rao", "2024/0119", "Class 5 — B", null),
)

/**
 * Builds a loaded student state: one class, selected, with four rows, two of them without a photo
 * URL. Every other field keeps its default.
 */
fun sampleIdCardsState(): IdCardsState = IdCardsState(
    canPrintStaff = true,
    loading = false,
    classes = listOf(SchoolClass(1, "Class 5", "B", "2026-27")),
    classId = 1,
    rows = previewRows(),
)

/**
 * Shows the sample state at a wide desktop size in the light theme.
 */
@Preview(widthDp = 1280, heightDp = 800)
@Composable
private fun IdCardsScreenPreview() {
    AppTheme(darkTheme = false) {
        IdCardsContent(state = sampleIdCardsState(), onIntent = {}, onBack = {})
    }
}

/**
 * The same wide layout in the dark theme.
 */
@Preview(widthDp = 1280, heightDp = 800)
@Composable
private fun IdCardsScreenDarkPreview() {
    AppTheme(darkTheme = true) {
        IdCardsContent(state = sampleIdCardsState(), onIntent = {}, onBack = {})
    }
}

/**
 * At 560dp this falls below the 600dp threshold, so the compact gutter and bar are used.
 */
@Preview(widthDp = 560, heightDp = 900)
@Composable
private fun IdCardsScreenCompactPreview() {
    AppTheme(darkTheme = false) {
        IdCardsContent(state = sampleIdCardsState(), onIntent = {}, onBack = {})
    }
}

/**
 * The compact layout in the dark theme.
 */
@Preview(widthDp = 560, heightDp = 900)
@Composable
private fun IdCardsScreenCompactDarkPreview() {
    AppTheme(darkTheme = true) {
        IdCardsContent(state = sampleIdCardsState(), onIntent = {}, onBack = {})
    }
}

/**
 * Clears the class and rows to show the picker with no class chosen, at the wide size.
 */
@Preview(widthDp = 1280, heightDp = 800)
@Composable
private fun IdCardsScreenNoClassWidePreview() {
    AppTheme(darkTheme = false) {
        IdCardsContent(
            state = sampleIdCardsState().copy(classId = null, rows = emptyList()),
            onIntent = {},
            onBack = {},
        )
    }
}

/**
 * Renders the unchanged sample state at the wide size.
 */
@Preview(widthDp = 1280, heightDp = 800)
@Composable
private fun IdCardsScreenWarningPreview() {
    AppTheme(darkTheme = false) {
        IdCardsContent(state = sampleIdCardsState(), onIntent = {}, onBack = {})
    }
}

/** Both sides selected: the summary asks for double-sided printing. */
@Preview
@Composable
private fun IdCardsScreenBothSidesPreview() {
    // Only sides changes, so the summary doubles the page count and adds the flip hint.
    AppTheme(darkTheme = false) {
        IdCardsContent(
            state = sampleIdCardsState().copy(sides = IdCardSides.BOTH),
            onIntent = {},
            onBack = {},
        )
    }
}

/**
 * Repeats the no-class state at the default preview size.
 */
@Preview
@Composable
private fun IdCardsScreenNoClassPreview() {
    AppTheme(darkTheme = false) {
        IdCardsContent(
            state = sampleIdCardsState().copy(classId = null, rows = emptyList()),
            onIntent = {},
            onBack = {},
        )
    }
}
