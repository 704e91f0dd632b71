/*
 * Extension functions turn a Certificate or StudentSummary into display strings and flags: a
 * picker subtitle, a short type label, the issued date, a reason line and a dues-waiver check. The
 * composables draw pieces of a certificate screen: a count tally, a status tag, a type pill, the
 * certificate number and a label/value list. The extensions keep no state. The composables read
 * their colours from MaterialTheme, and the status tag also reads MaterialTheme.extendedColors,
 * each time they compose.
 */
package online.renlenex.app.feature.certificates

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.Certificate
import online.renlenex.app.domain.model.StudentSummary
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppGreyTag
import online.renlenex.app.ui.component.AppTag

/**
 * Subtitle line for a picker row — class + admission no where we have
 * them, or null when neither is known.
 */
fun StudentSummary.subtitle(): String? =
    listOfNotNull(classLabel, admissionNo).joinToString(" · ").ifBlank { null }

/** List-row type tag — "Bonafide Certificate" shortens to "Bonafide". */
fun Certificate.shortTypeLabel(): String =
    typeLabel.removeSuffix(" Certificate").ifBlank { typeLabel }

/**
 * Prefers the date stored in the snapshot, and falls back to the certificate's own issuedOn only
 * when the snapshot value is empty or whitespace.
 */
fun Certificate.displayIssuedOn(): String =
    snapshot.issuedOn.ifBlank { issuedOn }

/** The cancellation reason once cancelled, else the dues-waiver reason, else the purpose. */
fun Certificate.purposeOrReason(): String = when {
    // The branch order sets priority, so a cancelled certificate that also had dues waived shows
    // the cancellation line. Only null is tested here, so a blank cancelReason still takes this
    // branch.
    cancelReason != null -> "Cancelled: $cancelReason"
    !duesOverrideReason.isNullOrBlank() -> "Dues waived: $duesOverrideReason"
    // A purpose that is null or only whitespace falls through to the dash.
    !purpose.isNullOrBlank() -> purpose
    else -> "—"
}

/**
 * Uses the same test as the waiver branch of purposeOrReason, but it ignores cancellation, so it
 * can be true while that line shows "Cancelled: …".
 */
fun Certificate.isDuesWaived(): Boolean = !duesOverrideReason.isNullOrBlank()

// ─── Shared Composables ───────────────────────────────────────────────────

/** One header tally — a prominent count with its label beside it. */
@Composable
fun CertificateTally(
    label: String,
    count: Int,
    valueColor: Color? = null,
    modifier: Modifier = Modifier,
) {
    // Bottom alignment, together with the label's 2dp bottom padding, seats the smaller label near
    // the base of the larger count.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        // A null valueColor falls back to onSurface, so callers pass a colour only to highlight a
        // tally.
        Text(
            count.toString(),
            color = valueColor ?: MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge,
        )
        Text(
            label,
            modifier = Modifier.padding(bottom = 2.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/** Issued / Duplicate / Cancelled status tag. */
@Composable
fun CertificateStatusChip(certificate: Certificate, modifier: Modifier = Modifier) {
    val tints = MaterialTheme.extendedColors.tints
    // Cancelled is tested before duplicate, so a cancelled duplicate shows the grey Cancelled tag.
    // Anything that is neither cancelled nor a duplicate shows the teal Issued tag.
    when {
        certificate.isCancelled -> AppGreyTag("Cancelled", modifier = modifier)
        certificate.isDuplicate -> AppTag(
            "Duplicate",
            tints.plum.colorContainer,
            tints.plum.onColorContainer,
            modifier,
        )
        else -> AppTag(
            "Issued",
            tints.teal.colorContainer,
            tints.teal.onColorContainer,
            modifier,
        )
    }
}

/** The certificate-type pill, truncated to a single line. */
@Composable
fun CertificateTypeChip(label: String, modifier: Modifier = Modifier) {
    val scheme = MaterialTheme.colorScheme
    // RoundedCornerShape(50) is 50 percent of the height, which gives fully rounded pill ends.
    // Clip comes before background so the 12%-alpha fill is cut to that shape, and the padding
    // sits inside the fill.
    Text(
        label,
        modifier = modifier
            .clip(RoundedCornerShape(50))
            .background(scheme.secondary.copy(alpha = 0.12f))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        color = scheme.secondary,
        fontWeight = FontWeight.SemiBold,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = MaterialTheme.typography.labelSmall,
    )
}

/**
 * Renders a certificate number on one line with an ellipsis. A cancelled number is dimmed to
 * onSurfaceVariant and struck through.
 */
@Composable
fun CertificateNumber(
    certificateNo: String,
    cancelled: Boolean,
    modifier: Modifier = Modifier,
) {
    Text(
        certificateNo,
        modifier = modifier,
        color = if (cancelled) MaterialTheme.colorScheme.onSurfaceVariant
        else MaterialTheme.colorScheme.onSurface,
        fontWeight = FontWeight.SemiBold,
        textDecoration = if (cancelled) TextDecoration.LineThrough else null,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = MaterialTheme.typography.titleSmall,
    )
}

/** Field/value list with fixed-width labels; values take the remaining
 *  width and wrap. */
@Composable
fun SnapshotFieldList(fields: List<Pair<String, String>>, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Each pair becomes one row in list order. An empty list gives an empty column, because
        // spacedBy adds space only between children.
        fields.forEach { (label, value) ->
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                // The fixed 132dp width lines up every value in one column. A label longer than
                // that wraps inside the 132dp.
                Text(
                    label,
                    modifier = Modifier.width(132.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                // weight(1f) gives the value all the width left after the label. With no maxLines,
                // long values wrap onto more lines instead of being cut off.
                Text(
                    value,
                    modifier = Modifier.weight(1f),
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
