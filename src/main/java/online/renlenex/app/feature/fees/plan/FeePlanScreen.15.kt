package online.renlenex.app.feature.fees.plan

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.theme.extendedColors

@Composable
private fun SaveBar(state: FeePlanState, onIntent: (FeePlanIntent) -> Unit) {
    // Shown while saving as well as while dirty, so a save in progress keeps the bar up even once
    // dirty is false. Offsets of it, the bar's full height, slide it fully in from and out below
    // the edge; exit runs 180ms against a 220ms enter.
    AnimatedVisibility(
        visible = state.dirty || state.saving,
        enter = slideInVertically(initialOffsetY = { it }, animationSpec = tween(220)) + fadeIn(tween(220)),
        exit = slideOutVertically(targetOffsetY = { it }, animationSpec = tween(180)) + fadeOut(tween(180)),
    ) {
        val scheme = MaterialTheme.colorScheme
        val amber = MaterialTheme.extendedColors.tints.amber
        // Full-width bar above the navigation bar; content is capped at 1100dp and centered.
        Column(
            Modifier
                .fillMaxWidth()
                .background(scheme.surface)
                .windowInsetsPadding(WindowInsets.navigationBars),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            HorizontalDivider(color = scheme.surfaceVariant)
            // The constraints scope is passed as this so saveBarActions can size against the
            // capped width: padding sits inside the 1100dp cap, leaving at most 1100 − 2×16 =
            // 1068dp for content.
            BoxWithConstraints(
                Modifier
                    .widthIn(max = 1100.dp)
                    .fillMaxWidth()
                    .padding(16.dp),
            ) { saveBarActions(state, amber, onIntent, this) }
        }
    }
}

/**
 * A null pick is ignored, so pickedDelegate keeps its previous value instead of being cleared.
 */
private fun headViewOnPicked(pickedDelegate: MutableState<String>, it: String?) {
    if (it != null) { val n = it; setHeadViewPicked(pickedDelegate, n) }
}
