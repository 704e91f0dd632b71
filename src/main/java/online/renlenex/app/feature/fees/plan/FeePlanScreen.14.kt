package online.renlenex.app.feature.fees.plan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.ColorFamily
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant

// ──────────────────────────────────────────────────────────────────────────────
// Amber "changes not saved" bar.
// ──────────────────────────────────────────────────────────────────────────────

@Composable
private fun SaveBar(state: FeePlanState, onIntent: (FeePlanIntent) -> Unit, modifier: Modifier = Modifier) {
    // The text colour comes from this amber family's onColorContainer.
    val amber = FeePlanColors.family(FinanceSignal.Amber)
    SectionCard(modifier = modifier, contentPadding = AppTheme.spacing.md) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(AppTheme.spacing.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only a count of exactly 1 reads "change", so 0 and 2 both read "changes". The 1f
            // weight gives the text whatever width the two buttons leave, so it wraps instead of
            // squeezing them.
            Text(
                text = "${state.changeCount} ${if (state.changeCount == 1) "change" else "changes"} not saved — future bills use the new amounts; bills already published keep theirs.",
                style = MaterialTheme.typography.bodySmall,
                color = amber.onColorContainer,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f),
            )
            // Both buttons pass fullWidth = false so they can share the row with the message.
            AppButton(
                text = "Discard",
                onClick = { onIntent(FeePlanIntent.DiscardChanges) },
                variant = AppButtonVariant.Secondary,
                fullWidth = false,
            )
            // While state.isSaving is true, this button shows its loading state with the "Saving…"
            // label.
            AppButton(
                text = "Save changes",
                onClick = { onIntent(FeePlanIntent.SaveClicked) },
                loading = state.isSaving,
                loadingText = "Saving…",
                fullWidth = false,
            )
        }
    }
}
