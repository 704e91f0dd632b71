package online.renlenex.app.feature.exams

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import renlenex.app.shared.generated.resources.*
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.dismissKeyboardOnTap
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun MarksEntryScreen(onBack: () -> Unit, onLogout: () -> Unit) {
    val viewModel: MarksEntryViewModel = koinViewModel()
    val state by viewModel.state.collectAsState()
    // Keyed on Unit so the effect stream is collected once while the screen is shown. A Discarded
    // effect leaves the screen.
    LaunchedEffect(Unit) {
        viewModel.effects.collect { effect ->
            if (effect is MarksEntryEffect.Discarded) {
                onBack()
            }
        }
    }

    // Leaving with unsaved edits only requests a discard, which raises the confirm dialog; with no
    // edits it leaves at once.
    val leave: () -> Unit
    if (state.isDirty) {
        leave = {
            viewModel.onIntent(MarksEntryIntent.DiscardRequested)
        }
    } else {
        leave = {
            viewModel.onIntent(MarksEntryIntent.DiscardDismissed)
            onBack()
        }
    }
    // The system back press is intercepted only while edits are pending, so it reaches the same
    // confirm path as the top bar's back arrow. Otherwise back behaves as usual.
    HandleBackPress(enabled = state.isDirty, onBack = leave)
    val titleRes: StringResource
    val subtitle: String
    val phase = state.fatal
    // When the fatal state is Forbidden, the screen shows the not-allowed title. Its subtitle
    // falls back to the plain screen title if there is no fatal title.
    if (phase is MarksEntryFatal.Forbidden) {
        titleRes = Res.string.marks_entry_not_allowed_title
        subtitle = state.fatalTitle ?: stringResource(Res.string.marks_entry_title)
    } else {
        titleRes = Res.string.marks_entry_title
        subtitle = state.subtitle
    }
    val title = stringResource(titleRes)
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        val width = maxWidth
        // Pane layout, roll columns and inline actions are all chosen from the measured width.
        val pane = marksPaneFor(width)
        Scaffold(
            topBar = {
                AppPageTopBar(
                    title = title,
                    onBack = leave,
                    subtitle = subtitle,
                    trailing = {
                        if (pane == MarksPane.RowsWithPanel && state.roster != null) {
                            // Save and the other header actions sit in the top bar only in the
                            // wide layout and once a roster has loaded.
                            HeaderActions(state, viewModel::onIntent, onSave = { viewModel.onIntent(MarksEntryIntent.Save) })
                        }
                    },
                )
            },
            containerColor = MaterialTheme.colorScheme.background,
            contentWindowInsets = WindowInsets(0),
        ) { padding ->
            Box(
                modifier = Modifier.fillMaxSize().padding(padding).dismissKeyboardOnTap(),
                contentAlignment = Alignment.TopStart,
            ) {
                MarksEntryBody(
                    state = state,
                    pane = pane,
                    rollColumns = rollColumnsFor(width),
                    onIntent = viewModel::onIntent,
                    inlineActions = fitsInlineRow(width),
                )

            }
        }

    }

    if (state.showDiscardConfirm) {
        AlertDialog(
            onDismissRequest = { viewModel.onIntent(MarksEntryIntent.DiscardDismissed) },
            confirmButton = {
                // Confirming closes the dialog and leaves the screen without saving.
                TextButton(onClick = {
                    viewModel.onIntent(MarksEntryIntent.DiscardDismissed)
                    onBack()
                }) {
                    discardLabel()
                }
            },
        )
    }

}


@Composable
private fun discardLabel() {
    Text(stringResource(Res.string.marks_confirm_discard_confirm))
}
