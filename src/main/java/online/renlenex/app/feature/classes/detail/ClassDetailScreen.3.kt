/*
 * Renders two parts of a class detail screen from a SchoolClass: a strip showing the class
 * teacher, and a Fees section. Every visual choice in the strip depends on whether a non-blank
 * teacher name exists. The fees card turns the class's outstanding total text into a number before
 * passing it on.
 */
package online.renlenex.app.feature.classes.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.feature.students.detail.DetailLink
import online.renlenex.app.feature.students.detail.DetailSection
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.PersonAvatar

@Composable
private fun ClassTeacherStrip(
    klass: SchoolClass,
    canManage: Boolean,
    onEdit: () -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    val plum = MaterialTheme.extendedColors.tints.plum
    // A blank or whitespace-only name counts as no teacher, so "  " shows the unassigned state
    // rather than an empty avatar.
    val teacher = klass.classTeacherName?.takeIf { teacher -> teacher.isNotBlank() }

    Row(
        modifier =
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(if (teacher != null) scheme.surfaceContainerHigh else plum.colorContainer)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (teacher != null) {
            PersonAvatar(name = teacher, photoUrl = null, size = 36.dp)
        }
        // Weight 1 lets the text column take the remaining width, so the avatar and link keep
        // their size and long names wrap.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                "Class teacher",
                style = MaterialTheme.typography.labelMedium,
                color = if (teacher != null) scheme.onSurfaceVariant else plum.onColorContainer,
                fontWeight = FontWeight.Bold,
            )
            Text(
                teacher ?: "Not assigned yet",
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.ExtraBold,
                color = scheme.onSurface,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The link appears only when no teacher is set and the viewer can manage, so an assigned
        // class shows no edit control here.
        if (teacher == null && canManage) DetailLink("Assign", onEdit)
    }
}

// ── Unpaid fees ──────────────────────────────────────────────────────────────

@Composable
private fun FeesCard(klass: SchoolClass) {
    val scheme = MaterialTheme.colorScheme
    val tints = MaterialTheme.extendedColors.tints
    val amber = tints.amber
    // A missing or non-numeric total becomes 0.0, so null or "abc" shows as zero due, while
    // "1250.50" becomes 1250.5.
    val due = klass.outstandingTotal?.toDoubleOrNull() ?: 0.0

    DetailSection(
        title = "Fees",
        content = { feesCardContent(klass, scheme, due, amber) },
    )
}
