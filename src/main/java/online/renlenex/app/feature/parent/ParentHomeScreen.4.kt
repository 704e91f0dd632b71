package online.renlenex.app.feature.parent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.datetime.LocalDate
import online.renlenex.app.domain.model.ChildAttendance
import online.renlenex.app.domain.model.ChildFees
import online.renlenex.app.domain.model.ResultFormat
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppIconBadge

/**
 * Shows one tappable card per child, wrapping onto new rows, with 8 dp gaps on both axes.
 */
@Composable
private fun ChildChooser(
    children: List<online.renlenex.app.domain.model.Child>,
    selectedId: Long?,
    onSelect: (Long) -> Unit,
    modifier: Modifier = Modifier,
) {
    val scheme = MaterialTheme.colorScheme
    val tone = MaterialTheme.extendedColors.tints.navy
    FlowRow(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        children.forEach { child ->
            val isSelected = child.studentId == selectedId
            // The selected child is tinted with the navy family
            AppFlatCard(Modifier, if (isSelected) tone else null, onClick = { onSelect(child.studentId) }) {
                Text(
                    text = child.fullName,
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.SemiBold,
                    color = scheme.onSurface,
                )
                Text(
                    text = "Class ${child.studentClass} ${child.section} · ${child.instituteName}",
                    style = MaterialTheme.typography.bodySmall,
                    color = scheme.onSurfaceVariant,
                )
            }
        }
    }
}

@Composable
private fun BalanceCard(fees: ChildFees?, onOpenFees: () -> Unit, modifier: Modifier = Modifier) {
    val scheme = MaterialTheme.colorScheme
    val tints = MaterialTheme.extendedColors.tints
    when {
        // No plan yet: nothing to show
        fees == null -> AppFlatCard(modifier = modifier.fillMaxWidth()) {
            Text("Balance", style = MaterialTheme.typography.labelLarge, color = scheme.onSurfaceVariant)
            Spacer(Modifier.height(2.dp))
            Text(
                text = "Fee plan not set up",
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
                color = scheme.onSurface,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = "The school publishes the schedule and balance here.",
                style = MaterialTheme.typography.bodySmall,
                color = scheme.onSurfaceVariant,
            )
        }
        // Something is still due: amber card
        !fees.isSettled && !fees.isAdvance -> AppFlatCard(modifier.fillMaxWidth(), tints.amber) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("Balance", style = MaterialTheme.typography.labelLarge, color = scheme.onSurfaceVariant)
                    Text(
                        text = "₹ ${inr(fees.feesDue())} due",
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.Bold,
                        color = scheme.onSurface,
                    )
                }
                TextButton(onClick = onOpenFees) {
                    Text("View breakup →", style = MaterialTheme.typography.labelMedium)
                }
            }
            Spacer(Modifier.height(6.dp))
            // A percent value is mapped to the 0–1 progress range, so 45 becomes 0.45.
            LinearProgressIndicator(
                progress = { fees.paidPercent / 100f },
                modifier = Modifier.fillMaxWidth().height(5.dp).clip(RoundedCornerShape(3.dp)),
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = "${fees.paidPercent}% paid  ·  ${fees.duesPaid} dues",
                style = MaterialTheme.typography.bodySmall,
                color = scheme.onSurfaceVariant,
            )
        }
        // Settled or paid in advance: the whole card opens the fees
        else -> AppFlatCard(modifier = modifier.fillMaxWidth(), onClick = onOpenFees) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("Balance", style = MaterialTheme.typography.labelLarge, color = scheme.onSurfaceVariant)
                    Text(
                        text = "₹ 0 due",
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.Bold,
                        color = scheme.onSurface,
                    )
                }
                Text("All settled", style = MaterialTheme.typography.labelMedium, color = scheme.onSurfaceVariant)
            }
            Spacer(Modifier.height(2.dp))
            Text(
                text = "No pending installments.",
                style = MaterialTheme.typography.bodySmall,
                color = scheme.onSurfaceVariant,
            )
            // The advance notice is a nested card with its own tint, and it also opens the fees.
            if (fees.isAdvance) {
                Spacer(Modifier.height(8.dp))
                AppFlatCard(Modifier.fillMaxWidth(), tints.amber, onOpenFees) {
                    Text(
                        text = "Advance applied",
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = FontWeight.Bold,
                        color = scheme.onSurface,
                    )
                    Spacer(Modifier.height(2.dp))
                    Text(
                        text = "View details.",
                        style = MaterialTheme.typography.bodySmall,
                        color = scheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}

/**
 * Shared layout for the home tiles. The value is kept to one line and the caption to two, with
 * longer text ellipsised.
 */
@Composable
private fun HomeTile(
    icon: androidx.compose.ui.graphics.vector.ImageVector,
    tone: online.renlenex.app.theme.ColorFamily,
    label: String,
    value: String,
    caption: String,
    modifier: Modifier,
    onClick: (() -> Unit)?,
) {
    val scheme = MaterialTheme.colorScheme
    AppFlatCard(modifier = modifier, onClick = onClick) {
        AppIconBadge(icon = icon, family = tone, size = 32.dp, iconSize = 17.dp)
        Spacer(Modifier.height(2.dp))
        Text(label, style = MaterialTheme.typography.labelSmall, color = scheme.onSurfaceVariant)
        Text(
            text = value,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            text = caption,
            style = MaterialTheme.typography.bodySmall,
            color = scheme.onSurfaceVariant,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
private fun AttendanceTile(attendance: ChildAttendance?, modifier: Modifier, onOpen: () -> Unit) {
    val tints = MaterialTheme.extendedColors.tints
    // A missing or unparseable `from` date drops the month from the caption instead of throwing.
    // The zero-based month ordinal indexes MONTHS, so January maps to index 0.
    val month = attendance?.from?.let { iso ->
        runCatching { LocalDate.parse(iso).month.ordinal }
            .map { MONTHS[it] }
            .getOrNull()
    }
    HomeTile(
        icon = Icons.Outlined.CalendarMonth,
        tone = tints.teal,
        label = "Attendance",
        value = attendance?.let { "${it.percentage}%" } ?: "—",
        caption = attendance?.let {
            // The day count takes the larger of the marked total and the summed statuses, so
            // "present of days" never shows more present days than total days. For example, marked
            // 20 with 18 present, 2 absent and 1 late gives 21.
            val days = maxOf(it.marked, it.present + it.absent + it.late)
            listOfNotNull("${it.present} of $days days", month).joinToString(" · ")
        } ?: "Nothing recorded yet",
        modifier = modifier,
        onClick = onOpen,
    )
}

/**
 * Latest result; tapping the tile opens it.
 */
@Composable
private fun ResultTile(
    state: ParentState,
    onIntent: (ParentIntent) -> Unit,
    modifier: Modifier,
) {
    // The first entry is treated as the latest result. An empty list gives null, which drives
    // every placeholder below.
    val latest = state.results.firstOrNull()
    HomeTile(
        icon = Icons.Outlined.WorkspacePremium,
        tone = MaterialTheme.extendedColors.tints.plum,
        label = latest?.examName ?: "Results",
        value = latest?.let {
            // An incomplete result shows "…" before any grade or percentage. A pure GRADE result
            // without a grade shows "—" and never falls back to a percentage.
            when {
                it.isIncomplete -> "…"
                it.resultFormat == "GRADE" -> it.grade ?: "—"
                // Fall back to the percentage when no grade is set
                ResultFormat.usesGrades(it.resultFormat) -> it.grade ?: "${it.percentage}%"
                else -> "${it.percentage}%"
            }
        } ?: "—",
        caption = when {
            latest == null -> "None published yet"
            latest.isIncomplete -> "Marking not finished"
            // No verdict shown: the card just opens
            !latest.showsVerdict -> "Result out · open"
            latest.result == "FAIL" -> "Result out · needs a re-sit"
            latest.result == "COMPARTMENT" -> "Result out · compartment"
            // The yearly count appears only for a visible verdict that is neither FAIL nor
            // COMPARTMENT and when more than one result exists.
            state.results.size > 1 -> "Result out · ${state.results.size} this year"
            else -> "Result out · open"
        },
        modifier = modifier,
        onClick = latest?.let { r -> { onIntent(ParentIntent.ResultOpened(r.examId)) } },
    )
}

/**
 * The order must follow the calendar month ordinal, because AttendanceTile indexes this list by
 * it. It needs exactly 12 entries.
 */
private val MONTHS = listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
