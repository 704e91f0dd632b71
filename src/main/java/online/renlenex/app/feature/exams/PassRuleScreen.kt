package online.renlenex.app.feature.exams

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import online.renlenex.app.domain.model.ExamSettings
import online.renlenex.app.domain.model.ResultRule
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppLoadingBlock
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.dismissKeyboardOnTap
import org.koin.compose.viewmodel.koinViewModel

/** How a child passes the year: the school's pass rule. */
@Composable
fun PassRuleScreen(
    onBack: () -> Unit,
    viewModel: PassRuleViewModel = koinViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    Scaffold(
        topBar = { AppPageTopBar(title = "Pass rule", onBack = onBack, subtitle = "Who passes the year", eyebrow = "Exams") },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).dismissKeyboardOnTap().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            if (state.loading) AppLoadingBlock()
            else PassRuleContent(rule = state, onChange = viewModel::onIntent, onSave = { viewModel.onIntent(PassRuleIntent.Save) })
        }
    }
}

@Composable
fun PassRuleContent(
    rule: PassRuleState,
    onChange: (PassRuleIntent) -> Unit,
    onSave: () -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Card {
            ResultRule.ALL.forEachIndexed { index, code ->
                if (index > 0) Rule()
                Row(
                    Modifier.fillMaxWidth().clickable { onChange(PassRuleIntent.Rule(code)) }.padding(vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    RadioDot(code == rule.rule)
                    Column(Modifier.weight(1f)) {
                        Text(ResultRule.title(code), fontWeight = FontWeight.SemiBold)
                        Text(ResultRule.explain(code), style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant)
                    }
                }
            }
        }
        if (ResultRule.usesOverall(rule.rule)) {
            AppTextField(
                value = rule.passPercent,
                onValueChange = { onChange(PassRuleIntent.Percent(it)) },
                label = "Overall pass percentage",
                placeholder = "33",
                errorText = rule.percentError,
                keyboardType = KeyboardType.Decimal,
            )
        }
        if (rule.rule == "ALLOW_COMPARTMENT") {
            AppTextField(
                value = rule.compartmentMax.toString(),
                onValueChange = { text -> onChange(PassRuleIntent.Compartment(text.filter(Char::isDigit).take(2).toIntOrNull() ?: 0)) },
                label = "Failed subjects that still read Compartment",
                keyboardType = KeyboardType.Number,
            )
        }
        // What a sample child with an overall of 37.5% and one failed subject would read.
        Text(
            rule.sampleVerdict?.let { "A child with ${PassRuleState.SAMPLE_OVERALL}% and one failed subject: $it" }
                ?: "No pass or fail is shown.",
            style = MaterialTheme.typography.bodySmall,
            color = scheme.onSurfaceVariant,
        )
        rule.error?.let { Text(it, color = scheme.error, style = MaterialTheme.typography.bodyMedium) }
        if (rule.saved) Text("Saved", color = scheme.primary, style = MaterialTheme.typography.bodyMedium)
        AppButton("Save", onSave, enabled = rule.canSave, loading = rule.saving)
    }
}

internal val previewRule = PassRuleState(
    loading = false,
    settings = ExamSettings(),
    rule = "OVERALL_PERCENT",
    passPercent = "33",
)
