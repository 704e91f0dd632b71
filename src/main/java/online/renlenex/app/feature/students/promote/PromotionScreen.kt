package online.renlenex.app.feature.students.promote

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.ArrowLeft
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun PromotionScreen(
    onBack: () -> Unit,
    viewModel: PromotionViewModel = koinViewModel(),
) {
    val state by viewModel.state.collectAsState()
    // Keeps one callback instance per view model, so PromotionContent receives the same argument
    // on each recomposition instead of a new method reference.
    val onIntent = remember(viewModel) { viewModel::onIntent }
    PromotionContent(state = state, onIntent = onIntent, onBack = onBack)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PromotionContent(
    state: PromotionState,
    onIntent: (PromotionIntent) -> Unit,
    onBack: () -> Unit,
) {
    // Tablet / desktop branch: the window container is at least 600dp wide.
    val wide = with(LocalDensity.current) {
        // containerSize is in pixels, so it is converted with the current density before
        // comparing: 1200 px at density 2.0 is 600dp and counts as wide.
        LocalWindowInfo.current.containerSize.width.toDp()
    } >= 600.dp

    // The bottom bar shows only while reviewing a loaded, non-empty set without a result.
    val reviewing = state.result == null && state.rows.isNotEmpty() && (!state.isLoadingStudents)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = "Promote Students") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            imageVector = PhosphorIcons.Regular.ArrowLeft,
                            contentDescription = "Go back",
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background,
                ),
            )
        },
        bottomBar = { if (reviewing) PromotionFooter(state, onIntent) },
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = ScaffoldDefaults.contentWindowInsets
            .only(WindowInsetsSides.Horizontal),
    ) { padding ->
        Row(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Setup column: class selection + the from→to summary + field error.
            Column(modifier = Modifier.weight(1f).fillMaxHeight()) {
                // Branch order matters: a result always wins. The spinner shows only on a first
                // load with no rows and no error, so a reload that keeps rows, or a failed load,
                // stays on SetupStep.
                when {
                    state.result != null -> ResultStep(state.result, onIntent)
                    state.rows.isEmpty() && state.error == null && state.isLoadingStudents -> {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center,
                        ) {
                            CircularProgressIndicator(
                                strokeWidth = 2.dp,
                                modifier = Modifier.size(20.dp),
                            )
                        }
                    }
                    else -> SetupStep(state, onIntent)
                }
            }
            // The tablet preview pane mirrors the review list, absent until there
            // is something to review.
            if (wide && state.result == null && state.rows.isNotEmpty()) {
                // Equal weights give the preview pane and the setup column half the row each.
                // Unlike the footer, this pane does not wait for loading to finish.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f)),
                ) {
                    ReviewPreviewPane(state, onIntent)
                }
            }
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun SetupStep(
    state: PromotionState,
    onIntent: (PromotionIntent) -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(top = 4.dp, bottom = 24.dp),
    ) {
        // Pins the from-class header while the list scrolls. stickyHeader needs the
        // ExperimentalFoundationApi opt-in above.
        stickyHeader { FromClassHeader(state, onIntent) }

        // Card and error share one item. With no rows and no error, the item is empty and only the
        // header shows.
        item {
            if (state.rows.isNotEmpty()) {
                IdentityCard(state = state, modifier = Modifier.padding(horizontal = 16.dp))
            }
            // The error can appear under the identity card when rows are already loaded, not only
            // in place of them.
            if (state.error != null) {
                FieldError(
                    message = state.error,
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 6.dp),
                )
            }
        }
    }
}
