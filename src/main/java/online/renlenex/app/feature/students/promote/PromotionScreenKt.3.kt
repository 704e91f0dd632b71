package online.renlenex.app.feature.students.promote

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppSelect
import online.renlenex.app.ui.component.AppSwitchRow
import online.renlenex.app.ui.component.appLinkColor

/**
 * The session card: From → Into class pickers, with a small link to edit the years.
 */
@Composable
private fun SessionCard(
    state: PromotionState,
    onIntent: (PromotionIntent) -> Unit,
    scheme: ColorScheme,
    destination: SchoolClass?,
) {
    // This is plain remember, not saved state, so an open year sheet closes on a configuration
    // change.
    var showYears by remember { mutableStateOf(false) }
    AppFlatCard {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // From / Into pickers.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The from-year is added only once a source class is picked. The picker is
                // disabled when there are no source classes, so its menu is never opened empty.
                ClassPick(
                    label = "From", value = state.sourceClass?.label?.let { "$it · ${state.fromYear}" } ?: "Pick a class",
                    classes = state.sourceClasses, enabled = state.sourceClasses.isNotEmpty(),
                    modifier = Modifier.weight(1f),
                    onPick = { onIntent(PromotionIntent.SourceChanged(it)) },
                )
                // Screen readers announce this arrow as "into" between the two pickers.
                Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = "into",
                    modifier = Modifier.size(18.dp), tint = scheme.onSurfaceVariant)
                // This picker stays disabled until a source class is chosen and target classes
                // exist.
                ClassPick(
                    label = "Into",
                    value = when {
                        // This case is checked before the destination, so the label says the
                        // target year has no classes even when a destination is passed.
                        state.targetYearHasNoClasses -> "No ${state.toYear} classes yet"
                        destination != null -> "${destination.label} · ${state.toYear}"
                        else -> "Pick a class"
                    },
                    classes = state.targetClasses,
                    enabled = state.selectedSourceClassId != null && state.targetClasses.isNotEmpty(),
                    modifier = Modifier.weight(1f),
                    onPick = { onIntent(PromotionIntent.TargetChanged(it)) },
                )
            }
            // Editable years.
            Text(
                "Change year", style = MaterialTheme.typography.labelLarge,
                color = appLinkColor(), fontWeight = FontWeight.ExtraBold,
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .clickable(role = Role.Button) { showYears = true }
                    .padding(vertical = 4.dp),
            )
            // The roll-forward controls show only while the target year has no classes. The fee
            // switch and the create button are hidden at all other times.
            if (state.targetYearHasNoClasses) {
                HorizontalDivider(color = scheme.surfaceVariant)
                AppSwitchRow(
                    title = "Copy the fee plan too",
                    subtitle = "${state.toYear} classes start with this year's fees",
                    checked = state.copyFeesOnRoll,
                    onCheckedChange = { onIntent(PromotionIntent.CopyFeesChanged(it)) },
                )
                AppButton(
                    text = "Create ${state.toYear} classes",
                    onClick = { onIntent(PromotionIntent.RollForwardClicked) },
                    variant = AppButtonVariant.Secondary,
                    isLoading = state.isRollingForward,
                    loadingText = "Creating classes…",
                    fullWidth = false,
                    compact = true,
                )
            }
        }
    }
    // Confirming sends the edited years and then closes the sheet. Dismissing closes it without
    // sending anything.
    if (showYears) {
        PickYearsSheet(state.fromYear, state.toYear,
            onDismiss = { showYears = false },
            onConfirm = { f, t -> onIntent(PromotionIntent.YearsEdited(f, t)); showYears = false })
    }
}

@Composable
private fun ClassPick(
    label: String,
    value: String,
    classes: List<SchoolClass>,
    enabled: Boolean,
    modifier: Modifier,
    onPick: (Long) -> Unit,
) {
    // Each picker keeps its own open flag. Choosing an item passes its id and then closes the
    // menu.
    var expanded by remember { mutableStateOf(false) }
    // The menu sits in the same Box as the select, so it opens anchored under it.
    Box(modifier) {
        AppSelect(label = label, value = value, onClick = { expanded = true }, enabled = enabled,
            modifier = Modifier.fillMaxWidth())
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            classes.forEach { cls ->
                DropdownMenuItem(text = { Text(cls.label) }, onClick = { onPick(cls.id); expanded = false })
            }
        }
    }
}
