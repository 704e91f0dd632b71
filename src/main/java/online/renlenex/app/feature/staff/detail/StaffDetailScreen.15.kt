package online.renlenex.app.feature.staff.detail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Key
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.SwapHoriz
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.AppUser
import online.renlenex.app.feature.students.detail.DetailBadge
import online.renlenex.app.feature.students.detail.DetailFieldGrid
import online.renlenex.app.feature.students.detail.DetailOutlinedButton
import online.renlenex.app.feature.students.detail.DetailRow
import online.renlenex.app.feature.students.detail.detailLinkColor
import online.renlenex.app.feature.users.UsersIntent
import online.renlenex.app.theme.BadgeTints

// Section bodies of the staff detail screen's personal details and app login cards.

// ─── Personal details ───────────────────────────────────────────────────────

/** Personal details section body: the recorded fields as a grid, or a
 *  placeholder line when none are recorded. */
@Composable
private fun ColumnScope.PersonalDetailsContent(
    fields: List<Pair<String, String>>,
) {
    // An empty list shows the placeholder instead of an empty grid.
    if (fields.isEmpty()) {
        Text(
            "Nothing recorded yet.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    } else {
        DetailFieldGrid(fields)
    }
}

// ─── App login card ─────────────────────────────────────────────────────────

/** Login row (e-mail, role, active badge), reset password, change role and
 *  turn login off/on. Everything is a `UsersIntent`. */
@Composable
private fun ColumnScope.AppLoginCardContent(
    user: AppUser,
    tints: BadgeTints,
    onUserIntent: (UsersIntent) -> Unit,
) {
    // A null e-mail shows as a blank value rather than the text "null". When login is off, the
    // badge turns amber and the role gets a "turned off" suffix.
    DetailRow(
        service = { DetailBadge(Icons.Outlined.Key, if (user.isActive) tints.teal else tints.amber) },
        value = user.email ?: "",
        unit = if (user.isActive) user.roleLabel else "${user.roleLabel} · turned off",
    )
    // FlowRow moves the second button to a new line on narrow widths, with an 8dp gap each way.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        DetailOutlinedButton(
            "Reset password",
            Icons.Outlined.Lock,
        ) { onUserIntent(UsersIntent.OpenResetPassword(user)) }
        DetailOutlinedButton(
            "Change role",
            Icons.Outlined.SwapHoriz,
        ) { onUserIntent(UsersIntent.OpenChangeRole(user)) }
    }
    // Sends SetActive with the opposite of the current flag, so one link both turns login off and
    // back on. The clip comes before clickable so the press ripple keeps the rounded corners, and
    // padding comes after it so the padded area is part of the touch target.
    Text(
        if (user.isActive) "Turn off login" else "Turn login back on",
        color = if (user.isActive) tints.amber.onColorContainer else detailLinkColor(),
        fontWeight = FontWeight.ExtraBold,
        style = MaterialTheme.typography.labelLarge,
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .clickable { onUserIntent(UsersIntent.SetActive(user, !user.isActive)) }
            .padding(horizontal = 4.dp, vertical = 2.dp),
    )
}
