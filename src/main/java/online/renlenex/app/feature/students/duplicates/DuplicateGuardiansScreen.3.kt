package online.renlenex.app.feature.students.duplicates

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.SwapVert
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import online.renlenex.app.domain.model.DuplicateGuardianSide
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppGreyTag
import online.renlenex.app.ui.component.AppTag
import online.renlenex.app.ui.component.appLinkColor

// One side of a duplicate guardian pair: the keep/merge badge (with a swap action on the winner),
// the name, the contact line and the app status tag.
@Composable
private fun SideBlock(
    side: DuplicateGuardianSide,
    isWinner: Boolean,
    modifier: Modifier,
    onSwap: (() -> Unit)? = null,
) {
    val scheme = MaterialTheme.colorScheme
    val tints = MaterialTheme.extendedColors.tints

    // The card is clipped with the same shape as its border so content stays inside the rounded
    // corners. The padding comes after the border so content sits inside it.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .border(1.dp, scheme.surfaceVariant, RoundedCornerShape(14.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weight fills the free width, which pushes the swap control to the end of the
            // row.
            Text(
                text = if (isWinner) "KEEP THIS ONE" else "MERGE INTO IT",
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.labelSmall.copy(letterSpacing = 0.6.sp),
                fontWeight = FontWeight.ExtraBold,
                color = if (isWinner) tints.teal.onColorContainer else tints.amber.onColorContainer,
            )
            // Only the winner side offers the swap action.
            if (isWinner) {
                // The clip comes before clickable so the ripple keeps to the 8dp corners, and the
                // padding comes after it so the padded area is also tappable. When onSwap is null
                // the Swap control still shows on the winner side but does not respond to taps.
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .clickable(
                            enabled = onSwap != null,
                            role = Role.Button,
                            onClickLabel = "Keep the other record instead",
                            onClick = { onSwap?.invoke() },
                        )
                        .padding(horizontal = 4.dp, vertical = 2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // The icon has no description because the "Swap" text beside it labels the
                    // control, and clickable merges its children's text for accessibility.
                    Icon(
                        imageVector = Icons.Outlined.SwapVert,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = appLinkColor(),
                    )
                    Text(
                        text = "Swap",
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = FontWeight.ExtraBold,
                        color = appLinkColor(),
                    )
                }
            }
        }

        Text(
            text = personCase(side.name),
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.ExtraBold,
            color = scheme.onSurface,
        )

        // Phone (or a placeholder when missing) and the children's names.
        Text(
            text = listOf(side.phone ?: "No phone on record", childrenLine(side.students))
                .joinToString(" · "),
            style = MaterialTheme.typography.bodySmall,
            color = scheme.onSurfaceVariant,
        )

        // A guardian without a login gets no tag at all, and hasDevice is only checked once
        // hasLogin is true, so there are three outcomes: no tag, the grey tag, or the teal tag.
        if (side.hasLogin) {
            if (side.hasDevice) {
                AppTag(
                    text = "Uses the app",
                    containerColor = tints.teal.colorContainer,
                    contentColor = tints.teal.onColorContainer,
                )
            } else {
                AppGreyTag("Signed up, app not installed")
            }
        }
    }
}
