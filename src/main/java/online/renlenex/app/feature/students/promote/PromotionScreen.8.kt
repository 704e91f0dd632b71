package online.renlenex.app.feature.students.promote

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.APP_FORM_MAX_WIDTH

// Bottom bar with two actions: promote another class or finish. Buttons share the row
// on narrow screens and sit at the end on wide ones.
@Composable
private fun ResultBar(onIntent: (PromotionIntent) -> Unit, onBack: () -> Unit, wide: Boolean) {
    val scheme = MaterialTheme.colorScheme
    // Background comes before the inset padding so the surface colour also fills the area behind
    // the bottom and side system bars. Top insets are left out because the bar sits at the bottom.
    Column(
        Modifier
            .fillMaxWidth()
            .background(scheme.surface)
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom + WindowInsetsSides.Horizontal)),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        HorizontalDivider(color = scheme.surfaceVariant)
        // widthIn before fillMaxWidth caps the row at the form width, and the column centres it.
        // On narrow screens the weighted buttons fill the row, so the End or Start alignment only
        // matters on wide ones.
        Row(
            Modifier
                .widthIn(max = APP_FORM_MAX_WIDTH)
                .fillMaxWidth()
                .padding(horizontal = if (wide) 28.dp else 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp, if (wide) Alignment.End else Alignment.Start),
            verticalAlignment = Alignment.Top,
        ) {
            AppButton(
                text = "Promote another class",
                onClick = { onIntent(PromotionIntent.RunAnother) },
                modifier = if (wide) Modifier else Modifier.weight(1f),
                variant = AppButtonVariant.Secondary,
                fullWidth = false,
            )
            // On wide screens Done keeps at least 140dp; on narrow ones it splits the row equally
            // with the other button.
            AppButton(
                text = "Done",
                onClick = onBack,
                modifier = if (wide) Modifier.widthIn(min = 140.dp) else Modifier.weight(1f),
                fullWidth = false,
            )
        }
    }
}
