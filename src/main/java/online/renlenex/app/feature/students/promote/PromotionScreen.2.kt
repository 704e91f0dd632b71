package online.renlenex.app.feature.students.promote

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.R
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.LekhaAssistChip
import online.renlenex.app.ui.component.LekhaIconBox
import online.renlenex.app.ui.component.LekhaIcons

// Shows the new session and the class students are promoted into; the chip opens the year picker.
@Composable
private fun SessionCard(state: PromotionState, onIntent: (PromotionIntent) -> Unit, modifier: Modifier = Modifier) {
    val scheme = MaterialTheme.colorScheme
    // Plain remember keeps the dialog flag across recompositions only, so an open year dialog
    // closes after a configuration change.
    val showYears = remember { mutableStateOf(false) }
    // Null when targetClassId matches no entry in targetClasses, including when that list is
    // empty; the card then shows the config-required message instead of a class name.
    val target = state.targetClasses.firstOrNull { it.id == state.targetClassId }
    AppFlatCard(modifier.fillMaxWidth()) {
        Text(stringResource(R.string.promotion_target), style=MaterialTheme.typography.labelMedium, color=scheme.onSurfaceVariant); Spacer(Modifier.height(10.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            LekhaIconBox(LekhaIcons.GRADUATION_CAP, label = stringResource(R.string.cd_icon, stringResource(R.string.promotion_title)), modifier = Modifier.size(46.dp), containerColor = scheme.surfaceContainerHigh, contentColor = scheme.primary); Spacer(Modifier.width(12.dp))
            // Weight takes the width left after the icon box and chip.
            Column(Modifier.weight(1f)) {
                Text(state.newSession.display, fontWeight=FontWeight.Bold, color=scheme.onSurface, style=MaterialTheme.typography.titleSmall); Spacer(Modifier.height(4.dp))
                // The error colour is tied to the same null check as the fallback text, so the
                // warning never appears alongside a valid class name.
                Text(target?.let { stringResource(R.string.promotion_into_class, it.name) } ?: stringResource(R.string.promotion_create_config_required), style=MaterialTheme.typography.bodySmall, color = if(target==null) scheme.error else scheme.onSurfaceVariant)
            }
            LekhaAssistChip(stringResource(R.string.promotion_change_year), onClick={showYears.value=true})
        }
    }
    // The trailing lambda clears the flag, which drops the dialog from composition on the next
    // pass.
    if (showYears.value) YearDialog(state, onIntent) { showYears.value=false }
}
