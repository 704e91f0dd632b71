package online.renlenex.app.feature.staff.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Badge
import androidx.compose.material.icons.outlined.Print
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.Certificate
import online.renlenex.app.feature.students.detail.DetailBadge
import online.renlenex.app.feature.students.detail.DetailLink
import online.renlenex.app.feature.students.detail.DetailOutlinedButton
import online.renlenex.app.feature.students.detail.DetailRow
import online.renlenex.app.theme.BadgeTints

@Composable
private fun ColumnScope.timetableCardContent(
    onTimetable: (Long) -> Unit,
    teacherId: Long,
    canArrangeCover: Boolean,
    onArrangeCover: (Long) -> Unit,
) {
    Text(
        text = "Their week as the office has it, period by period.",
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    // The buttons wrap onto a new line when the width runs out, keeping 8dp gaps both ways.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        timetableCardFlowContent(onTimetable, teacherId, canArrangeCover, onArrangeCover)
    }
}

@Composable
private fun ColumnScope.docsTabContent(
    state: StaffDetailState,
    scheme: ColorScheme,
    tints: BadgeTints,
    onIntent: (StaffDetailIntent) -> Unit,
) {
    if (state.certificates.isEmpty()) {
        Text(
            text = "No certificates issued yet.",
            style = MaterialTheme.typography.bodyMedium,
            color = scheme.onSurfaceVariant,
        )
    }
    // The list is not guarded by an else: forEach on an empty list draws nothing, so only the
    // placeholder shows.
    state.certificates.forEach { c ->
        DetailRow(
            title = c.typeLabel,
            subtitle = listOf(c.certificateNo, c.issuedOn).joinToString(" · "),
            leading = { DetailBadge(Icons.Outlined.WorkspacePremium, tints.plum) },
            foot = if (c.isCancelled) {{
                // A null reason gives plain "Cancelled"; otherwise the reason follows after a
                // colon, e.g. "Cancelled: duplicate".
                Text(
                    text = "Cancelled" + (c.cancelReason?.let { ": $it" } ?: ""),
                    style = MaterialTheme.typography.bodySmall,
                    color = scheme.error,
                )
            }} else null,
            actions = {
                DetailLink("Reprint") { onIntent(StaffDetailIntent.PrintCertificate(c.id)) }
            },
        )
    }
}

@Composable
private fun docsTabBadge(tints: BadgeTints) {
    DetailBadge(Icons.Outlined.Badge, tints.teal, 40.dp)
}

@Composable
private fun RowScope.docsTabPrintButton(onIntent: (StaffDetailIntent) -> Unit) {
    DetailOutlinedButton(
        "Print",
        Icons.Outlined.Print,
        onClick = { onIntent(StaffDetailIntent.PrintIdCard) },
    )
}
