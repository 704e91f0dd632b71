package online.renlenex.app.feature.branch

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.Campus
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.AppTopBarV2
import org.koin.compose.viewmodel.koinViewModel

private typealias Singletons = ComposableSingletonsBranchListScreenKt

/**
 * The branch picker: after a Super Admin signs in with no branch chosen, and from the shell's
 * switch-branch action. A branch is opened, or a new one added and opened.
 */
@Composable
fun BranchListScreen(
    onBranchSelected: (campusId: Long) -> Unit,
    onSignIn: () -> Unit,
    onBack: () -> Unit,
    viewModel: BranchListViewModel = koinViewModel(),
) {
    val state by viewModel.state.collectAsState()
    LaunchedEffect(Unit) { viewModel.effects.collect(BranchListEffectCollector(onBranchSelected, onSignIn)) }
    BranchListContent(state, viewModel::onIntent, onBack)
}

@Composable
fun BranchListContent(
    state: BranchListState,
    onIntent: (BranchListIntent) -> Unit,
    onBack: () -> Unit,
) {
    Scaffold(
        // Back only when switching: on first sign-in there is nothing to go back to.
        topBar = { AppTopBarV2(title = if (state.switching) "Switch branch" else "Choose a branch", onBack = onBack.takeIf { state.switching }) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopCenter) {
            Column(
                Modifier.widthIn(max = 560.dp).fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                state.organizationName?.let { Text(it, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold) }
                state.userEmail?.let {
                    Text("Signed in as $it", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                when {
                    state.loading -> CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
                    state.error != null -> {
                        AppBanner(state.error, AppBannerType.Error)
                        AppButton(text = "Try again", onClick = { onIntent(BranchListIntent.Load) })
                    }
                    state.isEmpty -> Text("No branches yet. Add the first one below.", style = MaterialTheme.typography.bodyMedium)
                    else -> state.branches.forEach { campus ->
                        BranchRow(campus, active = campus.id == state.activeCampusId, opening = campus.id == state.openingId) {
                            onIntent(BranchListIntent.Open(campus))
                        }
                    }
                }
                Surface(
                    shape = RoundedCornerShape(14.dp),
                    color = MaterialTheme.colorScheme.surface,
                    modifier = Modifier.fillMaxWidth().clickable { onIntent(BranchListIntent.OpenCreate) },
                    content = Singletons.addBranchPromptContent,
                )
                TextButton(
                    onClick = { onIntent(BranchListIntent.SignOut) },
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    content = Singletons.signOutButtonText,
                )
            }
        }
    }
    if (state.showCreate) CreateBranchDialog(state, onIntent)
}

@Composable
private fun BranchRow(campus: Campus, active: Boolean, opening: Boolean, onClick: () -> Unit) {
    Surface(
        shape = RoundedCornerShape(14.dp),
        color = if (active) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surface,
        modifier = Modifier.fillMaxWidth().clickable(enabled = !opening, onClick = onClick),
    ) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(campus.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                Text(
                    listOfNotNull(campus.code, campus.address).joinToString(" · "),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            if (opening) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
            else if (active) Text("Current", style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary)
        }
    }
}

@Composable
private fun CreateBranchDialog(state: BranchListState, onIntent: (BranchListIntent) -> Unit) {
    AlertDialog(
        onDismissRequest = { if (!state.isCreating) onIntent(BranchListIntent.DismissCreate) },
        icon = Singletons.addBranchDialogIcon,
        title = { Text("Add a branch") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                state.formError?.let { AppBanner(it, AppBannerType.Error) }
                AppTextField(
                    value = state.newName,
                    onValueChange = { onIntent(BranchListIntent.NameChanged(it)) },
                    label = "Name",
                    placeholder = "West Wing",
                    isError = state.nameError != null,
                    error = state.nameError,
                )
                AppTextField(
                    value = state.newCode,
                    onValueChange = { onIntent(BranchListIntent.CodeChanged(it)) },
                    label = "Code",
                    placeholder = "WEST",
                    isError = state.codeError != null,
                    error = state.codeError,
                )
                AppTextField(
                    value = state.newAddress,
                    onValueChange = { onIntent(BranchListIntent.AddressChanged(it)) },
                    label = "Address (optional)",
                )
            }
        },
        confirmButton = {
            AppButton(
                text = "Add and open",
                onClick = { onIntent(BranchListIntent.SubmitCreate) },
                loading = state.isCreating,
                fullWidth = false,
            )
        },
        dismissButton = {
            IconButton(onClick = { onIntent(BranchListIntent.DismissCreate) }, enabled = !state.isCreating, content = Singletons.closeDialogIcon)
        },
    )
}

/** Preview state: two branches, none chosen yet. */
internal fun samplePick() = BranchListState(
    loading = false,
    organizationName = "Brightside Academy",
    userEmail = "owner@brightside.example",
    branches = listOf(
        Campus(id = 1, name = "Main Campus", code = "MAIN", address = "12 Park Road", parentCampusId = null),
        Campus(id = 2, name = "North Wing", code = "NORTH", address = null, parentCampusId = 1),
    ),
)

/** Preview state: switching from the open branch. */
internal fun sampleSwitch() = samplePick().copy(switching = true, activeCampusId = 1)
