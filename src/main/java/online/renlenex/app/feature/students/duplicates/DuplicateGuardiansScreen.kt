package online.renlenex.app.feature.students.duplicates

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.DuplicateConfidence
import online.renlenex.app.domain.model.DuplicateGuardianPair
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppFlatCard
import org.koin.compose.viewmodel.koinViewModel

/**
 * Lists likely-duplicate guardian pairs and lets the caretaker merge one into the other. Nothing merges
 * without an explicit tap; a staged pair is confirmed through [MergeConfirmDialog].
 */
@Composable
fun DuplicateGuardiansScreen(
    onBack: () -> Unit,
    viewModel: DuplicateGuardiansViewModel = koinViewModel()
) {
    val state by viewModel.state.collectAsState()
    DuplicateGuardiansContent(state = state, onIntent = viewModel::onIntent, onBack = onBack)
}

/**
 * TopAppBar is an experimental Material 3 API and needs this opt-in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DuplicateGuardiansContent(
    state: DuplicateGuardiansState,
    onIntent: (DuplicateGuardiansIntent) -> Unit,
    onBack: () -> Unit
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Merge duplicate guardians") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
        // Only horizontal insets; the top bar handles the rest.
        contentWindowInsets = ScaffoldDefaults.contentWindowInsets.only(WindowInsetsSides.Horizontal)
    ) { padding ->
        val busy = state.confirming != null
        BoxWithConstraints(modifier = Modifier.fillMaxSize().padding(padding)) {
            // This measures the width left after the Scaffold padding. At 600dp the names are
            // stacked, and from 640dp they sit side by side.
            val wide = maxWidth >= 640.dp
            Column(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp).padding(top = 12.dp)) {
                // Loading is checked first, so the empty message appears only after loading has
                // finished with no pairs.
                if (state.loading) {
                    Text(">> loading")
                } else if (state.pairs.isEmpty()) {
                    Text(">> no duplicate candidates")
                } else {
                    // The count is of pairs, not guardians; two pairs read "2 likely duplicates".
                    IntroNote(count = state.pairs.size)
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(top = 12.dp)
                            .testTag("duplicate_guardians_list"),
                        contentPadding = PaddingValues(bottom = 24.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        items(items = state.pairs) { pair ->
                            PairCard(pair = pair, wide = wide, busy = busy, onIntent = onIntent)
                        }
                    }
                }
            }
        }
    }
    // Sits outside the Scaffold so the dialog overlays the whole screen. It stays up for as long
    // as a pair is staged in confirming.
    state.confirming?.let {
        MergeConfirmDialog(pair = it, onIntent = onIntent)
    }
}

@Composable
private fun IntroNote(count: Int) {
    val plum = MaterialTheme.extendedColors.tints.plum
    AppFlatCard(Modifier.fillMaxWidth(), plum) {
        Text("$count likely duplicates")
    }
}

@Composable
private fun PairCard(
    pair: DuplicateGuardianPair,
    wide: Boolean,
    busy: Boolean,
    onIntent: (DuplicateGuardiansIntent) -> Unit
) {
    AppFlatCard(modifier = Modifier.fillMaxWidth()) {
        // Any confidence other than HIGH, including MEDIUM, shows "maybe".
        Text(if (pair.confidence == DuplicateConfidence.HIGH) "very likely" else "maybe")
        Text(pair.reason)
        // Side a is always listed first, so it renders on the left or on top.
        val sides = listOf(pair.a, pair.b)
        // Side by side on wide layouts, stacked otherwise.
        if (wide) {
            Row(modifier = Modifier.fillMaxWidth()) {
                // Each name takes weight 1f, so the two sides split the row in half.
                sides.forEach { Text(it.name, modifier = Modifier.weight(1f)) }
            }
        } else {
            sides.forEach { Text(it.name) }
        }
        // While a pair is staged, every Merge button is disabled, so a second pair cannot be
        // requested before the first is confirmed or dismissed.
        Button(
            onClick = { onIntent(DuplicateGuardiansIntent.MergeRequested(pair)) },
            enabled = !busy
        ) {
            Text("Merge")
        }
    }
}

// ── Previews ─────────────────────────────────────────────────────────────────

private val highPair = DuplicateGuardianPair(
    side(1, "Rajesh Kumar", "90000 00000", listOf("Nikhil"), true, true),
    side(2, "Rajesh Kumar", "90000 00000", listOf("Ojas")),
    DuplicateConfidence.HIGH,
    "Same name and phone number"
)

private val mediumPair = DuplicateGuardianPair(
    side(3, "Anil Verma", null, listOf("Sameer", "Riya")),
    side(4, "Anil Verma", null, listOf("Kabir")),
    DuplicateConfidence.MEDIUM,
    "Same name; children share a phone number"
)

/**
 * These two pairs cover both confidence levels and both a present and an absent phone number.
 */
private val sampleDuplicatesState = DuplicateGuardiansState(
    loading = false,
    pairs = listOf(highPair, mediumPair)
)
