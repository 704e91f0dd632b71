/*
 * Renders the library desk in two layers: a screen that collects LibraryHomeViewModel state and
 * one-shot effects, and a stateless content composable that turns that state into a shimmer, an
 * error with retry, or the issue-and-return panel with catalogue and overdue links. Every user
 * action goes up as a LibraryHomeIntent through a single onIntent callback, and nothing is changed
 * locally. The issue, return and loan-rules sheets exist only while the matching draft in the
 * state is non-null, so opening and closing them is entirely the view model's job. LoanRow is the
 * shared loan line used for the overdue list.
 */
package online.renlenex.app.feature.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.MenuBook
import androidx.compose.material.icons.outlined.AccessTime
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.FineDecision
import online.renlenex.app.domain.model.LibraryLoan
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppCardHeading
import online.renlenex.app.ui.component.AppFormSheet
import online.renlenex.app.ui.component.AppGroupedRow
import online.renlenex.app.ui.component.AppGroupedSlice
import online.renlenex.app.ui.component.AppNavGroup
import online.renlenex.app.ui.component.AppNavItem
import online.renlenex.app.ui.component.AppPageAction
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppSegmentedControl
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.PersonAvatar
import online.renlenex.app.ui.component.SectionBody
import online.renlenex.app.ui.component.SectionPageHeader
import online.renlenex.app.ui.component.StatusChipV2
import online.renlenex.app.ui.component.TextButtonV2
import org.koin.compose.viewmodel.koinViewModel

/** The library desk: issue and return by accession number, the overdue list and the loan rules. */
@Composable
fun LibraryHomeScreen(
    onOpenCatalogue: () -> Unit,
    onOpenOverdue: () -> Unit,
    viewModel: LibraryHomeViewModel = koinViewModel(),
) {
    // collectAsStateWithLifecycle stops collecting while the screen is below the started lifecycle
    // state and keeps the last value meanwhile.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    // Keyed on Unit, this collector starts once while the screen is in composition and is not
    // restarted on recomposition. Each effect goes to SnackbarEffectCollector, which is handed the
    // remembered host.
    LaunchedEffect(Unit) { viewModel.effects.collect(SnackbarEffectCollector(snackbar)) }
    // The snackbar host is placed after the content inside the Box, so it draws on top of the
    // page, anchored bottom centre.
    Box(Modifier.fillMaxSize()) {
        LibraryHomeContent(state, viewModel::onIntent, onOpenCatalogue, onOpenOverdue)
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter))
    }
}

/**
 * Stateless body of the desk, driven only by state and reporting every action through onIntent.
 * The catalogue and overdue callbacks are wired straight to the two navigation items and never go
 * through the view model.
 */
@Composable
fun LibraryHomeContent(
    state: LibraryHomeState,
    onIntent: (LibraryHomeIntent) -> Unit,
    onOpenCatalogue: () -> Unit,
    onOpenOverdue: () -> Unit,
) {
    val tints = MaterialTheme.extendedColors.tints
    // The whole page scrolls as one column. The 24dp bottom padding leaves space under the last
    // card.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 24.dp)) {
        SectionPageHeader(
            title = "Library",
            actions = listOf(AppPageAction("Loan rules", Icons.Outlined.Settings, { onIntent(LibraryHomeIntent.OpenSettings) })),
        )
        SectionBody {
            when {
                // The shimmer and the error replace the page only while no summary has loaded.
                // Once a summary exists, a later reload or error falls to the else branch and
                // keeps the panel on screen; for example, loading=true with a summary present
                // still shows the panel.
                state.loading && state.summary == null -> AppRowsShimmer(4, true)
                state.error != null && state.summary == null -> Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    AppBanner(message = state.error, type = AppBannerType.Error)
                    // Retry sends Refresh and stays on the error view until a new state arrives
                    // with a summary or without an error.
                    AppButton("Retry", { onIntent(LibraryHomeIntent.Refresh) }, variant = AppButtonVariant.Secondary, fullWidth = false)
                }
                else -> {
                    AppCardHeading("Issue or return")
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        // Each keystroke in the accession field goes up as an Accession intent,
                        // and the field shows whatever state.accession comes back, so the view
                        // model owns the text.
                        AppTextField(
                            value = state.accession,
                            onValueChange = { onIntent(LibraryHomeIntent.Accession(it)) },
                            modifier = Modifier.weight(1f),
                            placeholder = "Accession number",
                        )
                        // This button only sends LookUp and shows a spinner while state.lookingUp
                        // is true. Whatever the lookup finds arrives as a new state, not as a
                        // return value here.
                        AppButton("Look up", { onIntent(LibraryHomeIntent.LookUp) }, loading = state.lookingUp, fullWidth = false)
                    }
                    // A message is shown as a warning, not an error, between the lookup row and
                    // the navigation links.
                    state.message?.let { AppBanner(message = it, type = AppBannerType.Warning) }
                    val summary = state.summary
                    // With no summary yet, both subtitles are null and the items show their titles
                    // alone. For example, 120 titles, 300 copies and 45 on loan read "120 titles ·
                    // 300 copies · 45 on loan".
                    AppNavGroup(
                        title = null,
                        items = listOf(
                            AppNavItem(
                                Icons.AutoMirrored.Outlined.MenuBook, tints.plum, "Catalogue",
                                subtitle = summary?.let { "${it.titles} titles · ${it.copies} copies · ${it.onLoan} on loan" },
                                onClick = onOpenCatalogue,
                            ),
                            AppNavItem(
                                Icons.Outlined.AccessTime, tints.amber, "Overdue",
                                subtitle = summary?.let { if (it.overdue == 0) "Nothing overdue" else "${it.overdue} overdue" },
                                onClick = onOpenOverdue,
                            ),
                        ),
                    )
                    // The heading and list appear only when there are loans to show. Each loan is
                    // wrapped in AppGroupedSlice with its index and the list size, while LoanRow
                    // keeps its default grouped = false and so its own 14dp padding.
                    if (state.overdue.isNotEmpty()) {
                        AppCardHeading("Most overdue")
                        Column {
                            state.overdue.forEachIndexed { i, loan ->
                                AppGroupedSlice(i, state.overdue.size, null) {
                                    LoanRow(loan, leading = { PersonAvatar(loan.borrower.name, null, size = 36.dp) })
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // The sheets are emitted after the scrolling column, outside it, so they are not part of the
    // scrolled content. Dismissing a sheet sends the matching Close intent instead of hiding
    // anything locally. Only the loan-rules sheet is given the draft's error; the issue and return
    // forms show their errors inside the form.
    state.issue?.let { draft ->
        AppFormSheet(title = "Issue a book", onDismiss = { onIntent(LibraryHomeIntent.CloseIssue) }, saving = draft.saving) {
            IssueForm(draft, onIntent)
        }
    }
    state.closing?.let { draft ->
        AppFormSheet(title = "Return", onDismiss = { onIntent(LibraryHomeIntent.CloseReturn) }, saving = draft.saving) {
            ReturnForm(draft, onIntent)
        }
    }
    state.settingsDraft?.let { draft ->
        AppFormSheet(
            title = "Loan rules",
            onDismiss = { onIntent(LibraryHomeIntent.CloseSettings) },
            saving = draft.saving,
            error = draft.error,
        ) {
            SettingsForm(draft, onIntent)
        }
    }
}

/** The checkout form: the copy, who borrows it and until when. */
@Composable
fun ColumnScope.IssueForm(draft: IssueDraft, onIntent: (LibraryHomeIntent) -> Unit) {
    // The book and copy come from the lookup stored in the draft, so this form assumes the lookup
    // already found a copy before the sheet was opened.
    val book = draft.lookup.book
    Text(book.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.ExtraBold)
    // listOfNotNull drops a missing author, so the line reads "Acc. 1234" alone or "Acc. 1234 · "
    // followed by the author.
    Text(
        listOfNotNull("Acc. ${draft.lookup.copy.accessionNo}", book.author).joinToString(" · "),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    val who = draft.selected
    // Until a borrower is picked, the form is a search: a query field, a shimmer while searching,
    // and the result rows. Picking a row sends PickBorrower, and the chosen-borrower view replaces
    // the search once the draft comes back with selected set.
    if (who == null) {
        AppTextField(
            value = draft.query,
            onValueChange = { onIntent(LibraryHomeIntent.BorrowerQuery(it)) },
            label = "Borrower",
            placeholder = "Student or staff name",
        )
        // The shimmer is shown above the previous results, not in their place, so old rows stay
        // visible and tappable while a new search runs.
        if (draft.searching) AppRowsShimmer(2, true)
        Column {
            draft.results.forEachIndexed { i, option ->
                AppGroupedRow(i, draft.results.size, onClick = { onIntent(LibraryHomeIntent.PickBorrower(option)) }) {
                    Column(Modifier.weight(1f)) {
                        Text(option.name, fontWeight = FontWeight.Bold)
                        option.detail?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
                    }
                }
            }
        }
    } else {
        // Change sends ClearBorrower. The search view returns only when the resulting draft has no
        // selected borrower.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(who.name, fontWeight = FontWeight.Bold)
                who.detail?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            }
            TextButtonV2(
                onClick = { onIntent(LibraryHomeIntent.ClearBorrower) },
                content = ComposableSingletonsLibraryHomeScreenKt.changeButtonLabel,
            )
        }
        // The due date is kept exactly as typed in draft.dueOn. The label only tells the user the
        // expected yyyy-mm-dd form.
        AppTextField(value = draft.dueOn, onValueChange = { onIntent(LibraryHomeIntent.DueOn(it)) }, label = "Due on (yyyy-mm-dd)")
    }
    draft.error?.let { AppBanner(message = it, type = AppBannerType.Error) }
    // Issue stays disabled while no borrower is chosen, so this button can send ConfirmIssue only
    // with one selected. The error banner just above it shows the draft's last error.
    AppButton("Issue", { onIntent(LibraryHomeIntent.ConfirmIssue) }, loading = draft.saving, enabled = who != null)
}

/** The close-a-loan form: return (with or without the fine), renew, or declare the book lost. */
@Composable
fun ColumnScope.ReturnForm(draft: CloseDraft, onIntent: (LibraryHomeIntent) -> Unit) {
    val loan = draft.loan
    Text(loan.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.ExtraBold)
    // The header joins accession, borrower name, optional borrower detail and due day with dots.
    // listOfNotNull skips a null detail.
    Text(
        listOfNotNull("Acc. ${loan.accessionNo}", loan.borrower.name, loan.borrower.detail, "due ${dayLabel(loan.dueOn)}").joinToString(" · "),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    // hasFine decides whether the late line and the charge-or-waive choice appear. draft.fine
    // holds the current choice, and each tap sends a Fine intent that replaces it.
    if (draft.hasFine) {
        // The late label comes first, then the fine; a null loan.fine is passed to the formatter
        // as an empty string rather than hiding the line.
        Text("${lateLabel(loan)} · fine ${formatInrFull(loan.fine.orEmpty())}", fontWeight = FontWeight.SemiBold)
        AppSegmentedControl(
            options = listOf("Charge the fine" to FineDecision.CHARGE, "Waive it" to FineDecision.WAIVE),
            selected = draft.fine,
            onSelect = { onIntent(LibraryHomeIntent.Fine(it)) },
        )
    }
    // The lost branch appears only once the draft comes back with markingLost set after the
    // Declare lost text button sends StartLost. It swaps the normal return actions for the
    // replacement field and the alarm-styled confirm.
    if (draft.markingLost) {
        AppTextField(
            value = draft.replacement,
            onValueChange = { onIntent(LibraryHomeIntent.Replacement(it)) },
            label = "Replacement charge (optional)",
            keyboardType = KeyboardType.Decimal,
        )
        draft.error?.let { AppBanner(message = it, type = AppBannerType.Error) }
        AppButton("Declare lost", { onIntent(LibraryHomeIntent.ConfirmLost) }, loading = draft.saving, variant = AppButtonVariant.Alarm)
    } else {
        draft.error?.let { AppBanner(message = it, type = AppBannerType.Error) }
        // Take it back sends ConfirmReturn. When a fine applies, the charge or waive choice made
        // above is already in the draft by then.
        AppButton("Take it back", { onIntent(LibraryHomeIntent.ConfirmReturn) }, loading = draft.saving)
        Row {
            TextButtonV2(onClick = { onIntent(LibraryHomeIntent.Renew) }, content = ComposableSingletonsLibraryHomeScreenKt.renewButtonLabel)
            TextButtonV2(onClick = { onIntent(LibraryHomeIntent.StartLost) }) { Text("Declare lost") }
        }
    }
}

/**
 * Every loan rule is edited as text. Each keystroke copies the current SettingsDraft with one
 * field changed and sends the whole draft as EditSettings, so the view model always receives every
 * field, not a single change.
 */
@Composable
private fun ColumnScope.SettingsForm(draft: SettingsDraft, onIntent: (LibraryHomeIntent) -> Unit) {
    // field closes over the draft of this composition. Because each recomposition passes the
    // latest draft, editing one field keeps the values already typed into the others.
    @Composable
    fun field(label: String, value: String, change: SettingsDraft.(String) -> SettingsDraft) = AppTextField(
        value = value,
        onValueChange = { onIntent(LibraryHomeIntent.EditSettings(draft.change(it))) },
        label = label,
        keyboardType = KeyboardType.Number,
    )
    // For example, typing 14 into Student loan days sends EditSettings(draft.copy(studentLoanDays
    // = "14")).
    field("Student loan days", draft.studentLoanDays) { copy(studentLoanDays = it) }
    field("Books a student may hold", draft.studentMaxBooks) { copy(studentMaxBooks = it) }
    field("Staff loan days", draft.staffLoanDays) { copy(staffLoanDays = it) }
    field("Books staff may hold", draft.staffMaxBooks) { copy(staffMaxBooks = it) }
    field("Fine per day (optional)", draft.finePerDay) { copy(finePerDay = it) }
    field("Fine cap (optional)", draft.fineCap) { copy(fineCap = it) }
    field("Next accession number", draft.nextAccession) { copy(nextAccession = it) }
    // Save sends only the intent. The values saved are whatever the last EditSettings put into the
    // view model's draft.
    AppButton("Save", { onIntent(LibraryHomeIntent.SaveSettings) }, loading = draft.saving)
}

/**
 * One loan: [leading] badge or avatar, the title, who has it ([showBorrower]) and when it is due,
 * and a late chip. [grouped] rows sit in a grouped slice, which already pads them.
 */
@Composable
fun LoanRow(
    loan: LibraryLoan,
    leading: @Composable () -> Unit,
    showBorrower: Boolean = true,
    grouped: Boolean = false,
) {
    // Grouped rows use 16dp horizontal padding and standalone rows 14dp. The vertical padding is
    // 12dp either way.
    Row(
        Modifier.fillMaxWidth().padding(horizontal = if (grouped) 16.dp else 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The leading slot is drawn as given, so the caller decides between an avatar, a badge or
        // anything else.
        leading()
        Column(Modifier.weight(1f)) {
            Text(loan.title, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleSmall, maxLines = 2)
            // With showBorrower false, takeIf yields null for the name and detail, and
            // listOfNotNull drops them. The due part uses dueLabel when it returns text and
            // otherwise falls back to "due " plus the day label, so it reads like "Acc. 1234 ·
            // due" followed by the day.
            Text(
                listOfNotNull(
                    loan.borrower.name.takeIf { showBorrower },
                    loan.borrower.detail.takeIf { showBorrower },
                    "Acc. ${loan.accessionNo}",
                    dueLabel(loan) ?: "due ${dayLabel(loan.dueOn)}",
                ).joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Only late loans get the end column. A late loan with a null fine shows the chip alone,
        // with no amount under it.
        if (loan.isLate) {
            Column(horizontalAlignment = Alignment.End) {
                StatusChipV2(lateLabel(loan), MaterialTheme.extendedColors.tints.amber.onColorContainer)
                loan.fine?.let { Text(formatInrFull(it), style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold) }
            }
        }
    }
}
