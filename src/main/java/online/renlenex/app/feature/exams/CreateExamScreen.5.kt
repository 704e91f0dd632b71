package online.renlenex.app.feature.exams

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant

// Bottom bar of the create-exam screen: the error and progress messages,
// the step button or the summary row with its actions.
@Composable
private fun BottomBar(state: CreateExamState, onIntent: (CreateExamIntent) -> Unit, wide: Boolean) {
    val scheme = MaterialTheme.colorScheme
    Column(
        Modifier
            .fillMaxWidth()
            .background(scheme.surface)
    ) {
        HorizontalDivider(color = scheme.surfaceVariant)
        // Insets are padded inside the surface-coloured column, so the background reaches under
        // the system bars while the content clears them.
        Column(
            Modifier
                .fillMaxWidth()
                .windowInsetsPadding(
                    WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom + WindowInsetsSides.Horizontal)
                )
                .padding(horizontal = if (wide) 28.dp else 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // When both are set, the error banner sits above the progress text. Each is shown only
            // when non-null.
            state.error?.let { message ->
                AppBanner(
                    message = message,
                    type = AppBannerType.Error
                )
            }
            state.progress?.let {
                Text(
                    it,
                    style = MaterialTheme.typography.bodySmall,
                    color = scheme.onSurfaceVariant
                )
            }
            // The summary row shows on a wide layout at every step, and on a narrow one from step
            // 2 on. A narrow step 1 shows only the Next button.
            if (wide || state.step != 1) {
                val n = state.selected.size
                // Only exactly one gives "class". Zero reads "0 classes".
                val noun = if (n == 1) "class" else "classes"
                // The weight share is shown only on a wide layout when not adding. A blank,
                // non-numeric, zero or negative weight adds nothing to the summary.
                val share = if (wide && !state.adding) {
                    state.weight.toDoubleOrNull()
                        ?.takeIf { it > 0 }
                        ?.let { " · ${trimShare(it)}% of final" }
                        .orEmpty()
                } else {
                    ""
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        "$n $noun · ${state.paperCount} papers$share",
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.ExtraBold,
                        color = scheme.onSurface,
                        modifier = Modifier.weight(1f)
                    )
                    // Back appears only on a narrow layout.
                    if (!wide) {
                        AppButton(
                            label = "Back",
                            onClick = { onIntent(CreateExamIntent.BackStep) },
                            variant = AppButtonVariant.Secondary,
                            fullWidth = false
                        )
                    }
                    val label = if (state.adding) {
                        "Add ${n} ${if (n == 1) "class" else "classes"}"
                    } else {
                        "Create exam"
                    }
                    // When adding, the button needs at least one selected class. Create exam stays
                    // enabled even with none selected.
                    AppButton(
                        label = label,
                        onClick = { onIntent(CreateExamIntent.Create) },
                        enabled = !state.adding || n > 0,
                        loading = state.creating,
                        modifier = Modifier.widthIn(min = 140.dp),
                        fullWidth = false
                    )
                }
            } else {
                AppButton(
                    label = "Next: subjects and marks",
                    onClick = { onIntent(CreateExamIntent.Next) }
                )
            }
        }
    }
}
