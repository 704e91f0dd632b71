/*
 * Renders the library's overdue-loans page from a view model's state and sends the user's actions
 * back to it as intents. LibraryOverdueScreen collects the state stream, which updates as long as
 * the screen's lifecycle is at least started, and listens for one-off effects that either show a
 * snackbar message or open generated HTML. It then hands state, callbacks and the snackbar host to
 * LibraryOverdueContent, which holds no state of its own. The content chooses between a loading
 * shimmer, an error banner and the list, and it recomputes the header totals and filter counts
 * from state.loans on every recomposition.
 */
package online.renlenex.app.feature.library

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccessTime
import androidx.compose.material.icons.outlined.Print
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.koin.compose.viewmodel.koinViewModel
import online.renlenex.app.core.platform.openHtmlDocument
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.core.util.moneyToPaise
import online.renlenex.app.core.util.paiseToMoney
import online.renlenex.app.domain.model.BorrowerType
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppEmptyState
import online.renlenex.app.ui.component.AppGroupedSlice
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppSegmentedControl
import online.renlenex.app.ui.component.PersonAvatar
import online.renlenex.app.ui.component.SquareIconButton

/**
 * Library › **Overdue** — the overdue loans, with the fines they have accrued.
 */
@Composable
fun LibraryOverdueScreen(
    onBack: () -> Unit,
    viewModel: LibraryOverdueViewModel = koinViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    // remember keeps one SnackbarHostState across recompositions, so queued messages survive state
    // changes.
    val snackbar = remember { SnackbarHostState() }

    // Keyed on Unit, this starts once when the screen enters composition and is cancelled when it
    // leaves. Because showSnackbar suspends until the message is dismissed, later effects wait in
    // line behind it.
    LaunchedEffect(Unit) {
        viewModel.effects.collect { effect ->
            when (effect) {
                is LibraryOverdueEffect.Message -> snackbar.showSnackbar(effect.text)
                is LibraryOverdueEffect.OpenDocument -> openHtmlDocument("library-overdue", effect.html)
            }
        }
    }

    // Passing onIntent as a function reference means the content depends only on plain state and
    // callbacks, not on the view model.
    LibraryOverdueContent(
        state = state,
        onBack = onBack,
        snackbar = snackbar,
        onIntent = viewModel::onIntent,
    )
}

@Composable
fun LibraryOverdueContent(
    state: LibraryOverdueState,
    onBack: () -> Unit,
    snackbar: SnackbarHostState,
    onIntent: (LibraryOverdueIntent) -> Unit,
) {
    Scaffold(
        topBar = {
            val totalFine = state.loans.sumOf { loan -> loan.fine?.let(::moneyToPaise) ?: 0L }
            val subtitle = if (state.loading) null else buildString {
                // One loan reads "1 book" and every other count, zero included, reads "N books".
                append("${state.loans.size} ${if (state.loans.size == 1) "book" else "books"}")
                // The fines part is added only when the total is above zero, so a list with no
                // fines shows only the book count.
                if (totalFine > 0) append(" · " + formatInrFull(paiseToMoney(totalFine)) + " in fines")
            }
            AppPageTopBar(
                title = "Overdue",
                onBack = onBack,
                subtitle = subtitle,
                backLabel = "Library",
            ) {
                // The print button is hidden when there is nothing to print and while a print is
                // already running, so a second tap cannot start another one.
                if (state.loans.isNotEmpty() && !state.printing) {
                    SquareIconButton(
                        icon = Icons.Outlined.Print,
                        contentDescription = "Print the overdue list",
                    ) { onIntent(LibraryOverdueIntent.Print) }
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(padding),
            contentAlignment = Alignment.TopCenter,
        ) {
            // Branch order matters here. The shimmer and the error banner show only when no loans
            // are loaded yet, so a refresh or an error after loading keeps the existing list on
            // screen.
            when {
                state.loading && state.loans.isEmpty() -> Box(
                    Modifier.fillMaxWidth().padding(16.dp),
                    contentAlignment = Alignment.TopStart,
                ) { AppRowsShimmer(rows = 5) }
                state.errorMessage != null && state.loans.isEmpty() -> Column(Modifier.padding(24.dp)) {
                    AppBanner(state.errorMessage, type = AppBannerType.Error)
                }
                else -> LazyColumn(Modifier.widthIn(max = 760.dp).fillMaxWidth()) {
                    item {
                        AppSegmentedControl(
                            options = OverdueFilter.entries.map { f ->
                                val n = when (f) {
                                    // Counts come from all loans, not the filtered list, so the
                                    // chip numbers stay the same whatever filter is picked. The
                                    // ALL chip shows no count. With 3 students and 2 staff, the
                                    // other chips read "label · 3" and "label · 2".
                                    OverdueFilter.ALL -> state.loans.size
                                    OverdueFilter.STUDENTS -> state.loans.count { it.borrower.type == BorrowerType.STUDENT }
                                    OverdueFilter.STAFF -> state.loans.count { it.borrower.type == BorrowerType.STAFF }
                                }
                                (if (f == OverdueFilter.ALL) f.label else "${f.label} · $n") to f
                            },
                            selected = state.filter,
                            onSelect = { onIntent(LibraryOverdueIntent.Filter(it)) },
                            modifier = Modifier.padding(16.dp),
                        )
                    }
                    // state.visible is the filtered list, so this empty state can appear for one
                    // filter while the segmented control stays above it to switch back.
                    if (state.visible.isEmpty()) {
                        item { AppEmptyState("Nothing overdue", icon = Icons.Outlined.AccessTime) }
                    } else {
                        item {
                            Column(Modifier.padding(horizontal = 16.dp)) {
                                // All rows sit inside a single lazy item, so they are composed
                                // together. Each row's index and the total count go to
                                // AppGroupedSlice.
                                state.visible.forEachIndexed { index, loan ->
                                    AppGroupedSlice(index, state.visible.size, null) {
                                        LoanRow(
                                            loan = loan,
                                            leading = {
                                                PersonAvatar(loan.borrower.name, null, size = 36.dp)
                                            },
                                        )
                                    }
                                }
                            }
                        }
                        // The bottom spacer is added only when rows are shown.
                        item { Spacer(Modifier.height(24.dp)) }
                    }
                }
            }
        }
    }
}

@Preview(widthDp = 390, heightDp = 700)
@Composable
fun LibraryOverduePreview() {
    AppTheme(false) {
    }
}
