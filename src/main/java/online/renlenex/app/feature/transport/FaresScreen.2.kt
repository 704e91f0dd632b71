package online.renlenex.app.feature.transport

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppCardHeading
import online.renlenex.app.ui.component.AppPanelCardV2

/**
 * Shows one toggle per month. Each tap only sends ToggleMonth with that month, so the caller owns
 * the set of months and decides what a toggle does.
 */
@Composable
private fun MonthsCard(
    state: FaresState,
    onIntent: (FaresIntent) -> Unit,
    modifier: Modifier,
) {
    val scheme = MaterialTheme.colorScheme
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        AppCardHeading(text = "Months transport isn't billed")
        AppPanelCardV2(modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Text(
                    text = "Off for:",
                    style = MaterialTheme.typography.bodySmall,
                    color = scheme.onSurfaceVariant,
                )
                // Weight lets the twelve pills take whatever width is left after the "Off for:"
                // label.
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    (1..12).forEach { m ->
                        MonthCheck(
                            month = m,
                            on = m in state.ticketMonths,
                            enabled = !state.isLoading,
                            onToggle = { onIntent(FaresIntent.ToggleMonth(m)) },
                        )
                    }
                }
            }
            // The pills show bare numbers, so this legend maps them to month names.
            Text(
                text = "1 = January … 12 = December",
                style = MaterialTheme.typography.labelSmall,
                color = scheme.onSurfaceVariant,
            )
            Spacer(modifier = Modifier.height(8.dp))
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Weight keeps the button at full size; the note shrinks instead and is cut off
                // after two lines.
                Text(
                    text = "The same months under Off on the calendar fill in here, and the other way around.",
                    style = MaterialTheme.typography.bodySmall,
                    color = scheme.onSurfaceVariant,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                // Navigation is left to whoever handles the intent.
                TextButton(onClick = { onIntent(FaresIntent.EditSchoolCalendar) }) {
                    Text("Edit in Calendar")
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                    )
                }
            }
        }
    }
}

/**
 * Pill-shaped toggle for one month, filled and outlined in amber while on.
 */
@Composable
private fun MonthCheck(
    month: Int,
    on: Boolean,
    enabled: Boolean,
    onToggle: () -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    val amber = MaterialTheme.extendedColors.tints.amber
    // Corner radius 50 percent makes a pill. While on, the border takes the fill colour, so no
    // separate outline shows.
    Surface(
        onClick = onToggle,
        modifier = Modifier
            .semantics {
                // The pill has no text label beyond the number, so the checkbox role and
                // "on"/"off" state let screen readers announce it as a toggle; the check icon adds
                // nothing for them.
                role = Role.Checkbox
                stateDescription = if (on) "on" else "off"
            },
        enabled = enabled,
        shape = RoundedCornerShape(50),
        color = if (on) amber.colorContainer else scheme.surface,
        border = BorderStroke(
            1.dp,
            if (on) amber.colorContainer else scheme.outlineVariant,
        ),
    ) {
        Box(contentAlignment = Alignment.Center) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
            ) {
                // No content description, because the on state is already reported through the
                // semantics above.
                if (on) {
                    Icon(
                        imageVector = Icons.Filled.Check,
                        contentDescription = null,
                        tint = amber.onColorContainer,
                        modifier = Modifier.size(16.dp),
                    )
                }
                Text(
                    text = month.toString(),
                    style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold),
                    color = if (on) {
                        amber.onColorContainer
                    } else {
                        scheme.onSurfaceVariant
                    },
                )
            }
        }
    }
}
