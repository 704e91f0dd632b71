/*
 * Shows the user's library loans. MyBooksScreen collects the view model's state, registers reload
 * with RefreshOnRequest and hands both to MyBooksContent. MyBooksContent is stateless and picks
 * one of three layouts: a shimmer during a first load, an error banner with a retry button when no
 * loans are held, or the open loans followed by up to ten returned books. The retry button sends
 * MyBooksIntent.Refresh back through onIntent.
 */
package online.renlenex.app.feature.library

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.MenuBook
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.koin.compose.viewmodel.koinViewModel
import online.renlenex.app.core.session.RefreshOnRequest
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppCardHeading
import online.renlenex.app.ui.component.AppGreyTag
import online.renlenex.app.ui.component.AppGroupedRow
import online.renlenex.app.ui.component.AppGroupedSlice
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppTag
import online.renlenex.app.ui.component.AuthBadge

@Composable
fun MyBooksScreen(
    onBack: () -> Unit,
    viewModel: MyBooksViewModel = koinViewModel(),
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least started, so the
    // screen stops observing when it is in the background.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // RefreshOnRequest decides when the reload lambda runs; this screen only supplies it.
    RefreshOnRequest { viewModel.reload() }

    // Passing viewModel::onIntent as a plain function keeps MyBooksContent free of the view model,
    // so the preview can drive it with fixed state.
    MyBooksContent(state = state, onBack = onBack, onIntent = viewModel::onIntent)
}

@Composable
fun MyBooksContent(
    state: MyBooksState,
    onBack: () -> Unit,
    onIntent: (MyBooksIntent) -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    val loans = state.loans
    // out stays null until loans arrive, so the top bar gets no subtitle. For example, 0 gives
    // "Nothing on loan" and 3 gives "3 on loan".
    val out = loans?.open?.size
    Scaffold(
        containerColor = colors.background,
        topBar = {
            AppPageTopBar(
                "My books",
                onBack,
                out?.let { if (it == 0) "Nothing on loan" else "$it on loan" },
                "Profile",
            )
        },
    ) { inner ->
        Box(
            Modifier
                .fillMaxSize()
                .background(colors.background)
                .padding(inner),
            contentAlignment = Alignment.TopCenter,
        ) {
            when {
                // The shimmer shows only when nothing has loaded yet. A reload while loans are
                // already held keeps the list on screen instead of blanking it.
                state.loading && loans == null ->
                    Box(Modifier.fillMaxWidth().padding(16.dp)) { AppRowsShimmer(rows = 5) }
                // No loans and not loading means the load failed. The generic text covers a null
                // errorMessage.
                loans == null -> Column(Modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    AppBanner(state.errorMessage ?: "Couldn't load your books", type = AppBannerType.Error)
                    Spacer(Modifier.height(16.dp))
                    AppButton(
                        "Retry",
                        { onIntent(MyBooksIntent.Refresh) },
                        variant = AppButtonVariant.Secondary,
                        fullWidth = false,
                    )
                }
                else -> {
                    // widthIn(max = 640.dp) comes before fillMaxWidth, so the column fills narrow
                    // screens but is capped on wide ones, where the Box's TopCenter alignment
                    // centres it. The padding and bottom safe-drawing inset come after
                    // verticalScroll, so they scroll with the content and the last row can clear
                    // the navigation bar.
                    Column(
                        Modifier
                            .widthIn(max = 640.dp)
                            .fillMaxWidth()
                            .verticalScroll(rememberScrollState())
                            .padding(16.dp)
                            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom)),
                    ) {
                        // An empty open list shows a message instead of rows, but the footer and
                        // history below still render.
                        if (loans.open.isEmpty()) Text(
                            "You have no library books out.",
                            style = MaterialTheme.typography.bodyMedium,
                            color = colors.onSurfaceVariant,
                        ) else {
                            loans.open.forEachIndexed { i, loan ->
                                AppGroupedSlice(i, loans.open.size, null) {
                                    LoanRow(
                                        loan,
                                        showBorrower = false,
                                        leading = { BookBadge() },
                                        grouped = true,
                                    )
                                }
                            }
                        }
                        Spacer(Modifier.height(10.dp))
                        // The limit shown is taken from loans.maxBooks rather than fixed text.
                        Text(
                            "Staff borrow up to ${loans.maxBooks} books. No fines. Return books at the library desk.",
                            style = MaterialTheme.typography.bodySmall,
                            color = colors.onSurfaceVariant,
                        )
                        // The Returned section, heading included, is skipped entirely when there
                        // is no history.
                        if (loans.history.isNotEmpty()) {
                            Spacer(Modifier.height(18.dp))
                            AppCardHeading("Returned")
                            Spacer(Modifier.height(8.dp))
                            // Only the first ten entries are shown. The trimmed list's size is
                            // passed as the group count, so 14 entries render as 10 rows with a
                            // count of 10.
                            val history = loans.history.take(10)
                            history.forEachIndexed { i, loan ->
                                AppGroupedRow(i, history.size, null) {
                                    BookBadge()
                                    Column(Modifier.weight(1f)) {
                                        Text(
                                            loan.title,
                                            fontWeight = FontWeight.ExtraBold,
                                            style = MaterialTheme.typography.titleSmall,
                                            maxLines = 2,
                                        )
                                        // For example, a loan with outcome "LOST" and a returnedOn
                                        // date reads "Acc. <no> · marked lost <day>". A null
                                        // returnedOn leaves the day part empty.
                                        Text(
                                            "Acc. ${loan.accessionNo} · ${
                                                if (loan.outcome == "LOST") "marked lost " else "returned "
                                            }${loan.returnedOn?.let { dayLabel(it) } ?: ""}",
                                            style = MaterialTheme.typography.bodySmall,
                                            color = colors.onSurfaceVariant,
                                        )
                                    }
                                    // Only the exact string "LOST" gets the amber Lost tag; any
                                    // other outcome, including null, gets the grey Returned tag.
                                    if (loan.outcome == "LOST") MaterialTheme.extendedColors.tints.amber.let {
                                        AppTag("Lost", it.colorContainer, it.onColorContainer)
                                    }
                                    else AppGreyTag("Returned")
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * The preview uses a 390 by 600 dp frame.
 */
@Preview(widthDp = 390, heightDp = 600)
@Composable
fun MyBooksPreview() = AppTheme(false) {
    // Sample loans with loading false send the preview to the list branch.
    MyBooksContent(MyBooksState(loans = LibrarySamples.ishitaLoans, loading = false), {}, {})
}

/**
 * BookBadge is the 36 dp plum book icon that leads both open-loan and returned rows.
 */
@Composable
fun BookBadge() = AuthBadge(
    icon = Icons.AutoMirrored.Outlined.MenuBook,
    color = MaterialTheme.extendedColors.tints.plum,
    size = 36.dp,
)
