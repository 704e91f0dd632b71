package online.renlenex.app.feature.homework

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import online.renlenex.app.core.session.RefreshOnRequest
import online.renlenex.app.ui.component.PhotoViewer
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * The parameter lambda is remembered per initialClassId, so recomposition reuses it and a new id
 * yields a new lambda.
 */
@Composable
fun HomeworkScreen(
    initialClassId: Long? = null,
    viewModel: HomeworkViewModel = koinViewModel(parameters = remember(initialClassId) { { parametersOf(initialClassId) } }),
) {
    val state by viewModel.state.collectAsState()
    val snackbar = remember { SnackbarHostState() }

    // One-off effects from the view model are shown in the snackbar.
    LaunchedEffect(Unit) {
        // showSnackbar suspends until the message is dismissed, so later effects wait and show one
        // at a time.
        viewModel.effects.collect { message -> snackbar.showSnackbar(message) }
    }

    RefreshOnRequest { viewModel.onIntent(HomeworkIntent.Refresh) }

    Box(Modifier.fillMaxSize()) {
        HomeworkContent(state, viewModel::onIntent)
        // Bottom safe-drawing padding keeps the snackbar clear of the system bars.
        SnackbarHost(
            snackbar,
            Modifier
                .align(Alignment.BottomCenter)
                .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom)),
        )
    }

    state.editor?.let { draft ->
        HomeworkSheet(draft, state.options, state.today, viewModel::onIntent)
    }

    // Closing only sends an intent; the viewer stays until state.viewer becomes null.
    state.viewer?.let { v ->
        PhotoViewer(v.urls, v.index, v.title, { viewModel.onIntent(HomeworkIntent.ClosePhotos) })
    }
}
