/*
 * Shows a class's fee structures grouped by academic year, plus a form for adding a new structure
 * made of one or more fee heads. FeeStructureScreen collects state from a FeeStructureViewModel
 * obtained through Koin with the class id, and passes that state to FeeStructureContent.
 * FeeStructureContent is stateless: it only reads FeeStructureState and reports each user edit as
 * a FeeStructureIntent through onIntent. The previews use this by calling the content directly
 * with fixed data. Head drafts are addressed by list index in every intent, so the ViewModel and
 * this UI must agree on the order of state.heads.
 */
package online.renlenex.app.feature.fees.structure

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kotlin.collections.listOf
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.BillingFrequency
import online.renlenex.app.domain.model.FeeHead
import online.renlenex.app.domain.model.FeeStructure
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppDropdownField
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppFormSection
import online.renlenex.app.ui.component.AppCardHeading
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.AppGreyTag
import online.renlenex.app.ui.component.AppRowsShimmer
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/** Fee structure — this class's fee heads by academic year, with a form to add one. */
@Composable
fun FeeStructureScreen(
    classId: Long,
    onBack: () -> Unit,
    viewModel: FeeStructureViewModel = koinViewModel { parametersOf(classId) },
) {
    // Each new state value from the ViewModel recomposes the content below. The Koin parameter
    // passes classId to the ViewModel when the ViewModel is created.
    val state by viewModel.state.collectAsState()
    // Passing a method reference means every intent from every nested field goes through the
    // ViewModel's single onIntent entry point.
    FeeStructureContent(state = state, onIntent = viewModel::onIntent, onBack = onBack)
}

/**
 * Kept internal and free of the ViewModel so that the previews at the end of the file can render
 * any state they build.
 */
@Composable
internal fun FeeStructureContent(
    state: FeeStructureState,
    onIntent: (FeeStructureIntent) -> Unit,
    onBack: () -> Unit,
) {
    Scaffold(
        topBar = {
            AppPageTopBar(
                title = "Fee structure",
                onBack = onBack,
                subtitle = "This class's fee heads, per year",
                currentDestination = "Fees",
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(padding),
            contentAlignment = Alignment.TopCenter,
        ) {
            // While loading, the shimmer replaces the whole page, including the banners and the
            // add form, so nothing can be submitted until loading ends.
            when {
                state.isLoading -> Box(
                    modifier = Modifier.widthIn(max = 640.dp).padding(16.dp),
                    contentAlignment = Alignment.TopStart,
                ) { AppRowsShimmer(rows = 4, false) }

                else -> Column(
                    modifier = Modifier
                        .widthIn(max = 640.dp)
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp),
                ) {
                    // Both banners can appear at once, with the success banner above the
                    // load-error banner. Each one hides itself when its message is null.
                    Banner(state.successMessage, AppBannerType.Success)
                    Banner(state.loadError, AppBannerType.Error)

                    // An empty list shows a hint in place of the cards. The add form below is
                    // shown in both branches.
                    if (state.structures.isEmpty()) {
                        Text(
                            text = "No fee structure defined for this class yet. Add one below.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        Spacer(Modifier.height(20.dp))
                    } else {
                        AppCardHeading(text = "Existing structures")
                        Spacer(Modifier.height(10.dp))
                        // Cards follow the order of state.structures. Each card is followed by a
                        // 12dp gap, and one more gap is added after the last card.
                        state.structures.forEach { structure ->
                            StructureCard(structure)
                            Spacer(Modifier.height(12.dp))
                        }
                        Spacer(Modifier.height(12.dp))
                    }

                    // The form reads the draft fields and error fields from the same state object
                    // that the list above uses.
                    AddStructureForm(state, onIntent)
                    Spacer(Modifier.height(24.dp))
                }
            }
        }
    }
}

@Composable
private fun Banner(message: String?, type: AppBannerType) {
    // AnimatedVisibility keeps its content composed while the exit animation runs, even though
    // visible is already false at that point.
    AnimatedVisibility(
        visible = message != null,
        enter = fadeIn() + expandVertically(),
        exit = fadeOut() + shrinkVertically(),
    ) {
        Column {
            // orEmpty() is needed because during the exit animation the message has already become
            // null, and AppBanner still needs a non-null string.
            AppBanner(message = message.orEmpty(), type = type)
            Spacer(Modifier.height(16.dp))
        }
    }
}

@Composable
private fun StructureCard(structure: FeeStructure) {
    val scheme = MaterialTheme.colorScheme
    AppFlatCard(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weight pushes the head-count tag to the right edge of the row.
                Text(
                    text = "${structure.academicYear}",
                    modifier = Modifier.weight(1f),
                    fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.titleMedium,
                )
                // This only handles the plural: 1 gives "1 head", 0 gives "0 heads" and 3 gives "3
                // heads".
                AppGreyTag(
                    text = "${structure.heads.size} " +
                        if (structure.heads.size == 1) "head" else "heads",
                )
            }
            Spacer(Modifier.height(6.dp))
            // Dividers go only between rows, so a card with three heads gets two dividers and none
            // after the last row.
            structure.heads.forEachIndexed { index, head ->
                HeadRow(head)
                if (index != structure.heads.lastIndex) {
                    HorizontalDivider(color = scheme.surfaceVariant)
                }
            }
            // A structure with no heads shows just its year and its "0 heads" tag, with no total
            // row.
            if (structure.heads.isNotEmpty()) {
                HorizontalDivider(
                    modifier = Modifier.padding(top = 6.dp),
                    color = scheme.outlineVariant,
                )
                Spacer(Modifier.height(10.dp))
                Row(verticalAlignment = Alignment.Top) {
                    Text(
                        text = "Total (per listed cycle)",
                        color = scheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Spacer(Modifier.weight(1f))
                    // The total adds every head regardless of billing frequency. For the preview
                    // sample, 2500.00 + 1200.00 + 5000.00 gives "8700.0", which is then passed to
                    // formatInrFull.
                    Text(
                        text = formatInrFull(structure.heads.totalAmount()),
                        fontWeight = FontWeight.ExtraBold,
                        style = MaterialTheme.typography.titleSmall,
                    )
                }
            }
        }
    }
}

@Composable
private fun HeadRow(head: FeeHead) {
    val scheme = MaterialTheme.colorScheme
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weighted column takes the remaining width, so the amount stays right-aligned on
        // every row.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = head.name, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
            // The frequency is shown by its label, the same text the dropdown in HeadEditor
            // displays.
            Text(
                text = head.billingFrequency.label,
                color = scheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Text(
            text = formatInrFull(head.amount),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

@Composable
private fun AddStructureForm(state: FeeStructureState, onIntent: (FeeStructureIntent) -> Unit) {
    // This banner for form-level errors sits above the form section. Field-level errors are shown
    // under each field instead.
    Banner(state.formError, AppBannerType.Error)
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        AppFormSection(
            title = "Add a fee structure",
            description = "One set of fee heads for an academic year.",
        ) {
            // Each keystroke becomes an AcademicYearChanged intent. The field shows only what
            // comes back in state.academicYear, so the field only changes once the ViewModel
            // updates that value.
            AppTextField(
                value = state.academicYear,
                onValueChange = { onIntent(FeeStructureIntent.AcademicYearChanged(it)) },
                label = "Academic year",
                placeholder = "e.g. 2026-27",
                error = state.academicYearError != null,
                errorMessage = state.academicYearError,
            )
            // One editor is shown per head draft. canRemove is false when only one draft is left,
            // so the form can never be left with zero heads from the UI.
            state.heads.forEachIndexed { index, head ->
                HeadEditor(index = index, head = head, canRemove = state.heads.size > 1, onIntent = onIntent)
            }
            // This only sends AddHead. The new draft appears once the ViewModel adds it to
            // state.heads.
            AppButton(
                text = "Add another head",
                onClick = { onIntent(FeeStructureIntent.AddHead) },
                variant = AppButtonVariant.Secondary,
                leadingIcon = Icons.Default.Add,
            )
        }
        // While isSubmitting is true the button shows its loading text. Submit carries no data, so
        // the ViewModel builds the request from the drafts already in its state.
        AppButton(
            text = "Create fee structure",
            onClick = { onIntent(FeeStructureIntent.Submit) },
            loading = state.isSubmitting,
            loadingText = "Creating…",
        )
    }
}

@Composable
private fun HeadEditor(
    index: Int,
    head: HeadDraft,
    canRemove: Boolean,
    onIntent: (FeeStructureIntent) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    AppFlatCard(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The index is zero-based, so the heading shows index + 1. The first draft is
                // labelled "Head 1".
                AppCardHeading(text = "Head ${index + 1}")
                Spacer(Modifier.weight(1f))
                // Once the list shrinks to one draft the remove button disappears, and the heading
                // stays at the left of the row.
                if (canRemove) {
                    // RemoveHead carries the index from this composition. Drafts after it move up
                    // one place, so their headings are renumbered on the next state.
                    IconButton(
                        onClick = { onIntent(FeeStructureIntent.RemoveHead(index)) },
                        modifier = Modifier.size(28.dp),
                    ) {
                        Icon(
                            imageVector = Icons.Outlined.Delete,
                            contentDescription = "Remove head",
                            modifier = Modifier.size(18.dp),
                            tint = scheme.error,
                        )
                    }
                }
            }
            Spacer(Modifier.height(8.dp))
            // Name, amount and frequency edits all carry this draft's index, so the ViewModel
            // changes only the matching entry.
            AppTextField(
                value = head.name,
                onValueChange = { onIntent(FeeStructureIntent.HeadNameChanged(index, it)) },
                label = "Name",
                placeholder = "e.g. Tuition",
                error = head.nameError != null,
                errorMessage = head.nameError,
            )
            Spacer(Modifier.height(12.dp))
            Row(verticalAlignment = Alignment.Top) {
                Box(modifier = Modifier.weight(1f)) {
                    // The amount stays a string in the draft. The decimal keyboard is only an
                    // input hint, and the field itself does not filter what is typed.
                    AppTextField(
                        value = head.amount,
                        onValueChange = { onIntent(FeeStructureIntent.HeadAmountChanged(index, it)) },
                        label = "Amount",
                        keyboardType = KeyboardType.Decimal,
                        placeholder = "0.00",
                        error = head.amountError != null,
                        errorMessage = head.amountError,
                    )
                }
                Spacer(Modifier.width(12.dp))
                Box(modifier = Modifier.weight(1f)) {
                    // The options list every BillingFrequency entry as a label and value pair.
                    // Picking one sends the enum value, not its label.
                    AppDropdownField(
                        label = "Frequency",
                        value = head.billingFrequency.label,
                        options = BillingFrequency.entries.map { it.label to it },
                        onSelect = { onIntent(FeeStructureIntent.HeadFrequencyChanged(index, it)) },
                    )
                }
            }
        }
    }
}

/** Sum of the heads' amounts; amounts that don't parse count as zero. */
private fun List<FeeHead>.totalAmount(): String =
    sumOf { it.amount.toDoubleOrNull() ?: 0.0 }.toString()

// region Previews (static data, no ViewModel)

internal fun sampleStructures() = listOf(
    FeeStructure(
        id = 1L, campusId = 1L, classId = 1L, academicYear = "2026-27",
        heads = listOf(
            FeeHead(1L, "Tuition", "2500.00", BillingFrequency.MONTHLY, false),
            FeeHead(2L, "Transport", "1200.00", BillingFrequency.MONTHLY, false),
            FeeHead(3L, "Admission Kit", "5000.00", BillingFrequency.ONE_TIME, true),
        ),
    ),
)

/**
 * The populated preview shows one year with three heads, so the total row appears.
 */
@Preview(widthDp = 400, heightDp = 1000)
@Composable
fun FeeStructurePopulatedPreview() {
    // Wrapping in AppTheme gives the Material colour scheme and typography that the content reads.
    AppTheme(dark = false) {
        FeeStructureContent(
            state = FeeStructureState(classId = 1L, structures = sampleStructures()),
            onIntent = {}, onBack = {},
        )
    }
}

/**
 * The empty preview relies on the state's defaults for every field other than classId.
 */
@Preview(widthDp = 400, heightDp = 900)
@Composable
fun FeeStructureEmptyPreview() {
    // This shows the empty-list hint followed by the add form.
    AppTheme(dark = false) {
        FeeStructureContent(state = FeeStructureState(classId = 1L), onIntent = {}, onBack = {})
    }
}

/**
 * The dark preview uses the same populated data as the light one, so the two themes can be
 * compared directly.
 */
@Preview(widthDp = 400, heightDp = 900)
@Composable
fun FeeStructureDarkPreview() {
    // Only the dark flag differs from the populated preview.
    AppTheme(dark = true) {
        FeeStructureContent(
            state = FeeStructureState(classId = 1L, structures = sampleStructures()),
            onIntent = {}, onBack = {},
        )
    }
}
// endregion
