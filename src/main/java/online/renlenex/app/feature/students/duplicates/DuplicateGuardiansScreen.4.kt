package online.renlenex.app.feature.students.duplicates

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppSearchField
import androidx.compose.ui.unit.dp

@Composable
fun DuplicateGuardiansContent(
    state: DuplicateGuardiansState,
    onIntent: (DuplicateGuardiansIntent) -> Unit,
    wide: Boolean = false,
    modifier: Modifier = Modifier,
) {
    LazyColumn(
        modifier = modifier.fillMaxSize().padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Both banners sit outside the state switch, so errors and results stay visible while
        // loading or when the list is empty.
        state.errorMessage?.let { msg ->
            item(key = "error") {
                AppBanner(
                    message = msg,
                    type = AppBannerType.Error,
                )
            }
        }
        state.resultMessage?.let { msg ->
            item(key = "result") {
                AppBanner(
                    message = msg,
                    type = AppBannerType.Success,
                    onDismiss = { onIntent(DuplicateGuardiansIntent.ResultDismissed) },
                )
            }
        }
        when {
            // Loading is checked before empty, so a list still loading never flashes the empty
            // state.
            state.isLoading -> item(key = "loading") { LoadingState() }
            state.isEmpty -> item(key = "empty") { EmptyState() }
            else -> {
                item(key = "intro") { IntroNote(count = state.pairs.size) }
                item(key = "search") {
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        AppSearchField(
                            query = state.query,
                            onQueryChange = { onIntent(DuplicateGuardiansIntent.QueryChanged(it)) },
                            placeholder = "Parent or child name",
                        )
                        // The "Showing x of y" count appears only while a query narrows the list
                        // and something still matches; the zero-match case is left to the no-match
                        // panel.
                        if (state.isFiltered && !state.hasNoMatches) {
                            Text(
                                text = "Showing ${state.visiblePairs.size} of ${state.pairs.size}",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                }
                if (state.hasNoMatches) {
                    item(key = "nomatch") {
                        // Clearing sends an empty query rather than a separate intent.
                        NoMatchPanel(
                            query = state.query,
                            onClear = { onIntent(DuplicateGuardiansIntent.QueryChanged("")) },
                        )
                    }
                }
                // Lazy list keys must be unique or Compose throws, so each pair's two key parts
                // are joined, e.g. (3, 7) becomes "3-7". The merge spinner is tracked by the kept
                // guardian's id.
                items(
                    state.visiblePairs,
                    key = { "${it.key.first}-${it.key.second}" },
                ) { pair ->
                    PairCard(
                        pair = pair,
                        wide = wide,
                        mergeEnabled = state.mergeButtonEnabled(pair),
                        isMerging = pair.kept.id in state.mergingIds,
                        onMerge = { discardedId ->
                            onIntent(
                                DuplicateGuardiansIntent.MergeTapped(
                                    pair = pair,
                                    discardedId = discardedId,
                                ),
                            )
                        },
                    )
                }
            }
        }
    }
}
