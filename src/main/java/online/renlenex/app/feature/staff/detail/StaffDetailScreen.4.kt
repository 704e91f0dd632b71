package online.renlenex.app.feature.staff.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Key
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.EmployeeDetail
import online.renlenex.app.domain.model.UserRole
import online.renlenex.app.feature.users.UsersIntent
import online.renlenex.app.theme.ColorFamily
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.theme.rowChipFitsInline

// Draws the app-login status strip for a staff member: login state, the login
// email or a placeholder, and the menu or access button that goes with it.
// Declared elsewhere in this file and used here:
//   private fun noLoginLine(teacher: EmployeeDetail): String
//   private fun GiveAccessButton(teacher: EmployeeDetail, onUserIntent: (UsersIntent) -> Unit)
//   private fun LoginMenu(user: AppUser, onUserIntent: (UsersIntent) -> Unit)
@Composable
private fun LoginStrip(teacher: EmployeeDetail, onUserIntent: (UsersIntent) -> Unit) {
    val scheme = MaterialTheme.colorScheme
    val tints = MaterialTheme.extendedColors.tints
    // Copied into a local val so the null checks below smart-cast it to non-null in each branch.
    val login = teacher.login

    // Tonal surface for the strip — teal when a working login exists,
    // amber when there is no login, neutral when the login is turned off.
    val tone: ColorFamily? = when {
        login == null -> tints.amber
        login.isActive -> tints.teal
        else -> null
    }
    // A null tone means the login is turned off, so both colours fall back to the neutral surface
    // pair.
    val containerColor = if (tone != null) tone.colorContainer else scheme.surfaceContainerHigh
    val accentColor = if (tone != null) tone.onColorContainer else scheme.onSurfaceVariant

    // Give Access sits beside the label when rowChipFitsInline allows it;
    // otherwise the button stacks underneath the row.
    val inline = rowChipFitsInline()

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(containerColor)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            if (login != null) {
                // The key icon is decorative, since the label beside it already states the login
                // state.
                Icon(
                    imageVector = Icons.Outlined.Key,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = accentColor,
                )
            }
            // Weight 1f gives the text the leftover width, which keeps the trailing menu or button
            // at the row's end.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = when {
                        login == null -> "No app login"
                        login.isActive -> "App login · ${UserRole.labelFor(login.role)}"
                        else -> "App login · turned off"
                    },
                    style = MaterialTheme.typography.labelMedium,
                    color = accentColor,
                    fontWeight = FontWeight.Bold,
                )
                // When a login has no email, this line is left blank instead of showing the
                // no-login text.
                Text(
                    text = if (login == null) noLoginLine(teacher) else login.email ?: "",
                    style = MaterialTheme.typography.bodyMedium,
                    color = scheme.onSurface,
                    fontWeight = FontWeight.ExtraBold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // An existing login always gets the menu, even when it is turned off. The inline check
            // matters only when there is no login.
            if (login != null) {
                LoginMenu(
                    user = login.asAppUser(teacher.id, teacher.person.fullName),
                    onUserIntent = onUserIntent,
                )
            } else if (inline) {
                GiveAccessButton(teacher = teacher, onUserIntent = onUserIntent)
            }
        }
        // Give Access appears at most once: inside the row when it fits inline, otherwise here
        // below the row. Both places need a null login, so a staff member who already has a login
        // never sees it.
        if (login == null && !inline) GiveAccessButton(teacher = teacher, onUserIntent = onUserIntent)
    }
}
