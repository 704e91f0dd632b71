package online.renlenex.app.feature.staff

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.EmployeeSummary
import online.renlenex.app.ui.component.PersonAvatar

// Draws a single staff row with avatar, name, role, employee number, subjects and a tag.
@Composable
private fun StaffTableRow(member: EmployeeSummary, onClick: () -> Unit) {
    val scheme = MaterialTheme.colorScheme
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weights 2.2, 1, 1, 1.3 and 1.1 sum to 6.6, so this column gets a third of the row's
        // width after padding, and the weight caps the name so Ellipsis can truncate it.
        Row(Modifier.weight(2.2f), verticalAlignment = Alignment.CenterVertically) {
            PersonAvatar(name = member.fullName, photoUrl = member.photoUrl)
            Spacer(Modifier.width(12.dp))
            Column {
                Text(
                    member.fullName,
                    fontWeight = FontWeight.ExtraBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Without a phone, the name is the only line and is centred in the row.
                member.phone?.let {
                    Text(
                        it,
                        color = scheme.onSurfaceVariant,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
        Text(
            roleLabel(member.designation),
            Modifier.weight(1f),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium,
        )
        Text(
            member.employeeNo,
            Modifier.weight(1f),
            color = scheme.onSurfaceVariant,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium,
        )
        // A dash stands in when there are no subjects, so the cell never reads blank.
        Text(
            member.subjectsLabel ?: "—",
            Modifier.weight(1.3f),
            color = scheme.onSurfaceVariant,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium,
        )
        // The tag sits in a weighted Box so it keeps its own width, pinned to the start, instead
        // of being stretched to fill the column.
        Box(Modifier.weight(1.1f), contentAlignment = Alignment.TopStart) {
            StaffTag(member, true)
        }
    }
}
