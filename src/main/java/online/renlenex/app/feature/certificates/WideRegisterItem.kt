/*
 * Renders one certificate as a horizontal row inside a lazy list. Weighted cells for the number,
 * type chip, subject, issue date and purpose share the leftover width, while the status chip and
 * actions take fixed widths. The shared register state and the caller's onIntent callback are
 * passed straight to the row actions. Each row ends with a faint divider.
 */
package online.renlenex.app.feature.certificates

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.Certificate

/** One row of the wide certificate register, followed by a divider. */
@Composable
internal fun LazyItemScope.WideRegisterItem(
    items: List<Certificate>,
    index: Int,
    state: CertificateRegisterState,
    onIntent: (CertificateRegisterIntent) -> Unit,
) {
    // The caller must pass an index within items; an out-of-range index throws instead of
    // rendering an empty row.
    val c = items[index]
    Row(
        Modifier
            .fillMaxWidth()
            .padding(start = 20.dp, top = 8.dp, end = 12.dp, bottom = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weights are relative: the five weighted cells sum to 9.9, so this column gets 2.4/9.9 of
        // the width left after STATUS_WIDTH and ACTIONS_WIDTH are taken.
        Box(Modifier.weight(2.4f)) {
            CertificateNumber(c.certificateNo, c.isCancelled)
        }
        Box(Modifier.weight(1.5f)) {
            CertificateTypeChip(c.shortTypeLabel())
        }
        Column(Modifier.weight(2.2f)) {
            // Long subject names are cut to one line with an ellipsis, so the subject never wraps.
            Text(
                text = c.subjectName,
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        BodyCell(c.displayIssuedOn(), 1.4f)
        // Cancelled certificates and waived dues are highlighted in the error colour
        val isAlert = c.isCancelled || c.isDuesWaived()
        BodyCell(
            text = c.purposeOrReason(),
            weight = 2.4f,
            color = if (isAlert) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant
        )
        // Fixed widths keep the status and action columns aligned across rows whatever their
        // content.
        Box(Modifier.width(STATUS_WIDTH)) { CertificateStatusChip(c) }
        RowActions(c, state, onIntent, Modifier.width(ACTIONS_WIDTH))
    }
    HorizontalDivider(
        color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.35f),
    )
}
