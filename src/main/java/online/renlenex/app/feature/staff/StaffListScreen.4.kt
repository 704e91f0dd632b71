package online.renlenex.app.feature.staff

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.EmployeeSummary
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.theme.rowChipFitsInline
import online.renlenex.app.ui.component.AppGreyTag
import online.renlenex.app.ui.component.AppTag
import online.renlenex.app.ui.component.PersonAvatar

// --- Row -------------------------------------------------------------------

@Composable
fun RowScope.StaffRowContent(member: EmployeeSummary) {
    val cs = MaterialTheme.colorScheme
    val wide = rowChipFitsInline()

    PersonAvatar(
        name = member.fullName,
        photoUrl = member.photoUrl,
        size = 40.dp,
    )

    // weight(1f) gives the column only the width left over, so the inline tag and arrow keep their
    // natural size.
    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(
            member.fullName,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.ExtraBold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            color = cs.onSurface,
        )
        // listOfNotNull drops missing labels, so no stray " · " separators appear. If every label
        // is null, the line is an empty string.
        val meta = listOfNotNull(
            roleLabel(member.designation),
            member.subjectsLabel,
            employeeNoLabel(member.employeeNo),
        ).joinToString(" · ")
        Text(meta, style = MaterialTheme.typography.bodySmall, color = cs.onSurfaceVariant, maxLines = 2, overflow = TextOverflow.Ellipsis)
        // Tag goes under the text when there is no room for it inline
        if (!wide) StaffTag(member)
    }
    // Exactly one placement fires: inline here when wide, otherwise under the text inside the
    // column.
    if (wide) StaffTag(member)
    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = cs.onSurfaceVariant.copy(alpha = 0.6f))
}

@Composable
private fun StaffTag(member: EmployeeSummary, showOk: Boolean = false) {
    val tints = MaterialTheme.extendedColors.tints
    when {
        // Status is checked first, so an inactive member shows only their status tag, even if they
        // also lack an app login.
        member.status != "ACTIVE" -> AppGreyTag(member.status.titleCase())
        !member.hasLogin -> AppTag("No app login", tints.amber.colorContainer, tints.amber.onColorContainer)
        // showOk defaults to false, so with the call in this file an active member who has a login
        // gets no tag at all.
        showOk -> AppTag("Signs in", tints.teal.colorContainer, tints.teal.onColorContainer)
    }
}
