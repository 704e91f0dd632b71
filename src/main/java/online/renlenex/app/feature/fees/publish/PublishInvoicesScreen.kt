package online.renlenex.app.feature.fees.publish

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.BillingFrequency
import online.renlenex.app.domain.model.PublishClassResult
import online.renlenex.app.domain.model.PublishResult
import online.renlenex.app.ui.component.APP_FORM_MAX_WIDTH
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppCardHeading
import online.renlenex.app.ui.component.AppChoicePills
import online.renlenex.app.ui.component.AppDateField
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppLoadingBlock
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.AppTextField
import org.koin.compose.viewmodel.koinViewModel

/** Publish a period's invoices for every class: the form, its preview, then the published run. */
@Composable
fun PublishInvoicesScreen(onBack: () -> Unit, viewModel: PublishInvoicesViewModel = koinViewModel()) {
    val state by viewModel.state.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    LaunchedEffect(viewModel) { viewModel.effects.collect(SnackbarEffectCollector(snackbar)) }
    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        topBar = { AppPageTopBar(title = "Publish invoices", onBack = onBack, subtitle = "Bill every class for one period") },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopCenter) {
            PublishInvoicesContent(state, viewModel::onIntent, onPublish = { viewModel.onIntent(PublishInvoicesIntent.PublishConfirmed) })
        }
    }
}

@Composable
fun PublishInvoicesContent(
    state: PublishInvoicesState,
    onIntent: (PublishInvoicesIntent) -> Unit,
    onPublish: () -> Unit,
) {
    Column(
        Modifier.widthIn(max = APP_FORM_MAX_WIDTH).fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        state.formError?.let { AppBanner(it, AppBannerType.Error) }
        val result = state.result
        val preview = state.preview
        when {
            state.isLoading -> AppLoadingBlock("Loading the fee plan…")
            state.loadError != null -> AppBanner(state.loadError, AppBannerType.Error)
            result != null -> {
                RunSummary("Published", result)
                result.classes.forEach { c ->
                    AppFlatCard(Modifier.fillMaxWidth()) {
                        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(c.displayName, fontWeight = FontWeight.SemiBold)
                                Text("${c.invoices} bills · ${formatInrFull(c.amount)}", style = MaterialTheme.typography.bodySmall)
                            }
                            AppButton(
                                "Print bills", { onIntent(PublishInvoicesIntent.PrintClassBills(c.classId)) },
                                variant = AppButtonVariant.Text, enabled = c.invoices > 0 && state.printingClassId == null,
                                loading = state.printingClassId == c.classId, fullWidth = false,
                            )
                        }
                    }
                }
                AppButton("Tell parents", { onIntent(PublishInvoicesIntent.NotifyParents) }, loading = state.isNotifying,
                    variant = AppButtonVariant.Secondary)
                state.notifyResult?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                AppButton("Run another period", { onIntent(PublishInvoicesIntent.RunAnother) }, variant = AppButtonVariant.Text)
            }
            preview != null -> {
                RunSummary("Preview", preview)
                preview.classes.forEach { c ->
                    Text(
                        "${c.displayName}: " + if (c.noHeads) "no fee heads for this cycle"
                        else "${c.invoices} bills, ${c.skipped} skipped · ${formatInrFull(c.amount)}",
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                preview.withdrawn?.let { Text("A run of ${it.bills} bills for this period was withdrawn${it.on?.let { d -> " on $d" }.orEmpty()}.") }
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    AppButton("Edit", { onIntent(PublishInvoicesIntent.BackToForm) }, Modifier.weight(1f), variant = AppButtonVariant.Secondary)
                    AppButton("Publish", onPublish, Modifier.weight(1f), loading = state.isPublishing, enabled = preview.totalInvoices > 0)
                }
            }
            else -> Form(state, onIntent)
        }
    }
}

@Composable
private fun RunSummary(title: String, run: PublishResult) {
    AppFlatCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            AppCardHeading("$title · ${run.periodLabel} · ${run.academicYear}")
            Text(formatInrFull(run.totalAmount), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            Text("${run.totalInvoices} bills · ${run.totalSkipped} skipped", style = MaterialTheme.typography.bodyMedium)
            if (run.lateFeeInvoices > 0) Text("Late fee on ${run.lateFeeInvoices} bills · ${formatInrFull(run.lateFeeAmount)}")
        }
    }
}

@Composable
private fun Form(state: PublishInvoicesState, onIntent: (PublishInvoicesIntent) -> Unit) {
    if (state.planIsEmpty) AppBanner("No class has fee heads yet. Set the fee plan first.", AppBannerType.Warning)
    AppChoicePills(
        label = "Academic year",
        options = state.availableYears.map { it to it },
        selected = state.academicYear,
        onSelected = { it?.let { y -> onIntent(PublishInvoicesIntent.AcademicYearChanged(y)) } },
        nullable = false,
    )
    AppChoicePills(
        label = "Billing cycle",
        options = state.availableFrequencies.map { it.label to it },
        selected = state.billingFrequency,
        onSelected = { it?.let { f -> onIntent(PublishInvoicesIntent.FrequencyChanged(f)) } },
        nullable = false,
    )
    state.frequencyError?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
    AppTextField(
        value = state.periodLabel,
        onValueChange = { onIntent(PublishInvoicesIntent.PeriodLabelChanged(it)) },
        label = "Period",
        placeholder = "e.g. May 2026",
        errorText = state.periodLabelError,
    )
    AppDateField(state.periodStart, { onIntent(PublishInvoicesIntent.PeriodStartChanged(it)) }, label = "Period starts", errorMessage = state.periodStartError)
    AppDateField(state.periodEnd, { onIntent(PublishInvoicesIntent.PeriodEndChanged(it)) }, label = "Due by")
    AppButton("Preview bills", { onIntent(PublishInvoicesIntent.PreviewClicked) }, loading = state.isPreviewing)
}

/** A sample publish run for the previews: [published] for a real run, otherwise a dry run. */
internal fun sampleResult(published: Boolean) = PublishResult(
    periodLabel = "Jul 2026", academicYear = "2026-27", billingFrequency = BillingFrequency.MONTHLY, dryRun = !published,
    classes = listOf(
        PublishClassResult(1, "Class 1", null, eligibleStudents = 30, invoices = 30, skipped = 0, amount = "60000.00", noHeads = false),
        PublishClassResult(3, "Class 3", "A", eligibleStudents = 28, invoices = 0, skipped = 0, amount = "0.00", noHeads = true),
    ),
    totalInvoices = 30, totalSkipped = 0, totalAmount = "60000.00",
)
