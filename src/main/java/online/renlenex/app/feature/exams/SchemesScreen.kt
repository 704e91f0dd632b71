/*
 * Lists the year's assessment schemes in two groups and routes a tap on a scheme or on "New
 * scheme" to the editor through onOpen. SchemesScreen asks the view model to load on entry and on
 * refresh requests, and SchemesBody draws whatever SchemesState holds. A null id passed to onOpen
 * means a new scheme and a scheme's id means editing it. Groups with no schemes are left out
 * entirely.
 */
package online.renlenex.app.feature.exams

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import online.renlenex.app.core.session.RefreshOnRequest
import online.renlenex.app.domain.model.AssessmentScheme
import online.renlenex.app.domain.model.SchemeComponent
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppLoadingBlock
import online.renlenex.app.ui.component.AppPageTopBar
import org.koin.compose.viewmodel.koinViewModel

/** The year's assessment schemes: how a subject's marks split into parts. */
@Composable
fun SchemesScreen(
    onBack: () -> Unit,
    onOpen: (schemeId: Long?) -> Unit,
    viewModel: SchemesViewModel = koinViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    // A load is also sent each time a refresh is requested, as well as on entry below.
    RefreshOnRequest { viewModel.onIntent(SchemesIntent.Load) }
    // Entered again (back from the editor), the list shows what was saved there.
    LaunchedEffect(Unit) { viewModel.onIntent(SchemesIntent.Load) }
    // ifBlank turns an empty academic year into no subtitle instead of a blank line.
    Scaffold(topBar = { AppPageTopBar(title = "Assessment schemes", onBack = onBack, subtitle = state.academicYear.ifBlank { null }, eyebrow = "Exams") }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp)) {
            // The body passes plain ids; null is reserved here for the new-scheme path.
            SchemesBody(state, { onOpen(it) }, { onOpen(null) })
        }
    }
}

@Composable
fun SchemesBody(
    state: SchemesState,
    onOpen: (Long) -> Unit,
    onNew: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The error shows above the list and doesn't replace it, so loaded schemes stay visible.
        state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        when {
            // Loading is checked before the empty case, so the empty note doesn't flash during the
            // first load.
            state.isLoading -> AppLoadingBlock()
            state.isEmpty -> EmptyNote("No schemes yet. Without one, every paper is a single mark out of its total.")
            else -> {
                // Schemes in use come first, and then the rest under "Drafts".
                SchemeGroup("In use", state.active, onOpen)
                SchemeGroup("Drafts", state.others, onOpen)
            }
        }
        // The new-scheme button shows in every state, even while loading or after an error.
        AppButton("New scheme", onNew)
    }
}

@Composable
private fun SchemeGroup(title: String, schemes: List<AssessmentScheme>, onOpen: (Long) -> Unit) {
    // An empty group returns early, so neither its heading nor its card is drawn.
    if (schemes.isEmpty()) return
    Text(title, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
    Card {
        schemes.forEachIndexed { index, s ->
            if (index > 0) Rule()
            // The whole column is clickable and opens the scheme by id.
            Column(Modifier.fillMaxWidth().clickable { onOpen(s.id) }.padding(vertical = 4.dp)) {
                // The total is formatted with asShare before it is shown next to the name.
                Text("${s.name} · ${s.totalMarks.asShare()}", fontWeight = FontWeight.SemiBold)
                Text(
                    listOf(s.scopeLabel, s.summary).filter { it.isNotBlank() }.joinToString(" · "),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * Sample state with one active scheme of two components, 20 and 80 marks out of 100, so it lands
 * in the "In use" group.
 */
internal fun previewSchemes() = SchemesState(
    false, "2026-27",
    listOf(
        AssessmentScheme(
            1L, "2026-27", name = "CBSE Term 100", totalMarks = "100", status = "ACTIVE", scopeLabel = "Every class",
            components = listOf(SchemeComponent(componentTypeId = 1, code = "PT", name = "Periodic test", maxMarks = "20"), SchemeComponent(componentTypeId = 4, code = "TERM", name = "Term exam", maxMarks = "80")),
        ),
    ),
)
