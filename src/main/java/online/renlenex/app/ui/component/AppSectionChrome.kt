package online.renlenex.app.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import online.renlenex.app.theme.ColorFamily

/**
 * Composition local carrying the current nested section's back handler (null at
 * the section root). [SectionPageHeader] reads it to render the page top bar
 * with a back arrow.
 */
val LocalSectionBack = compositionLocalOf<(() -> Unit)?> { null }

/**
 * Unified header for a section body column.
 *
 * Sub-routes (a back handler is present, at every width) → a single [AppPageTopBar]
 * strip: back arrow + title + the actions as trailing icons (every action on wide
 * screens, only the primary one on phones).
 *
 * Top-level sections:
 *   - Phone: title + the first (primary) action only ([AppCompactPageHeader]);
 *     secondary actions stay hidden.
 *   - Wide: title + the full [AppWidePageHeader] action row above the content.
 */
@Composable
fun SectionPageHeader(
    title: String,
    actions: List<AppPageAction> = emptyList(),
    subtitle: String? = null,
    modifier: Modifier = Modifier,
) {
    val back = LocalSectionBack.current
    BoxWithConstraints(modifier.fillMaxWidth()) {
        // The breakpoint is measured against this header's own width, not the window. It matches
        // the 600dp check in `SectionBody`, so header and body padding switch together.
        val wide = maxWidth >= 600.dp
        when {
            back != null -> {
                // Sub-route: always show the top bar with a back chevron, on phones
                // and tablets alike.
                AppPageTopBar(title, onBack = back, subtitle = subtitle, trailingContent = {
                    if (wide) actions.forEach { AppHeaderButton(it) }
                    else actions.firstOrNull { it.primary }?.let { AppHeaderButton(it) }
                })
            }
            // Top-level, phone: compact header, primary action only.
            !wide -> Box(Modifier.padding(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 12.dp),
                contentAlignment = Alignment.TopStart) {
                // This picks the first action flagged `primary`, not the first in the list. If
                // none is flagged, the header shows no action even when `actions` is non-empty.
                AppCompactPageHeader(title, actions.firstOrNull { it.primary })
            }
            // Top-level, wide: title + full action row.
            else -> Box(Modifier.padding(start = 28.dp, end = 28.dp, top = 20.dp, bottom = 12.dp),
                contentAlignment = Alignment.TopStart) {
                // Wide top-level pages get every action, secondary ones included.
                AppWidePageHeader(title, actions)
            }
        }
    }
}

/**
 * Reusable visual for a tappable navigation/settings row: a [AuthBadge] color-tile
 * icon, a title + optional subtitle column, and an optional trailing widget plus a
 * chevron. Callers wrap this in their own click/surface container.
 */
@Composable
fun RowScope.AppNavRowContent(
    icon: ImageVector,
    tint: ColorFamily,
    title: String,
    subtitle: String?,
    trailing: (@Composable () -> Unit)? = null,
    chevron: Boolean = true,
) {
    val colors = MaterialTheme.colorScheme
    AuthBadge(icon, tint, size = 40.dp)
    // The weighted text column takes the leftover width, pushing `trailing` and the chevron to the
    // end of the row.
    Column(Modifier.weight(1f)) {
        Text(title, color = colors.onSurface, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.ExtraBold)
        subtitle?.let { Text(it, color = colors.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }
    }
    trailing?.invoke()
    // The chevron is decorative, so it has no content description.
    if (chevron) Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = colors.onSurfaceVariant.copy(alpha = 0.6f))
}

/**
 * List of navigation rows under an optional section header. Each row renders via
 * [AppNavRowContent] so every settings list stays visually identical.
 */
@Composable
fun AppNavGroup(
    title: String?,
    items: List<AppNavItem>,
    modifier: Modifier = Modifier,
) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        title?.let { AppCardHeading(it, Modifier.padding(start = 4.dp, top = 8.dp)) }
        Column {
            items.forEachIndexed { index, item ->
                AppGroupedRow(index, items.size, onClick = item.onClick) {
                    // The chevron appears only on clickable rows. A row with a null `onClick`
                    // never shows one, whatever `item.chevron` says.
                    AppNavRowContent(
                        icon = item.icon,
                        tint = item.tint,
                        title = item.title,
                        subtitle = item.subtitle,
                        trailing = item.trailing,
                        chevron = item.onClick != null && item.chevron,
                    )
                }
            }
        }
    }
}

/**
 * Constrains a section's page content width so it doesn't stretch edge-to-edge on
 * large/unfolded screens. On phones the effective max width falls back to the
 * available width.
 *
 * Side padding is 16dp on phones and 28dp on ≥600dp (medium/expanded).
 *
 * [maxWidth] acts as the *inner* line length; the constraint applied here is
 * wider by the two side paddings so the horizontal padding doesn't push the
 * actual content narrower than that limit.
 */
@Composable
fun SectionBody(
    modifier: Modifier = Modifier,
    maxWidth: Dp = 1200.dp,
    content: @Composable ColumnScope.(wide: Boolean) -> Unit,
) {
    BoxWithConstraints(modifier.fillMaxWidth()) {
        // `this.maxWidth` is the incoming layout constraint. The `maxWidth` parameter shadows that
        // name, so dropping `this.` would test the 1200dp default instead of the real available
        // width.
        val wide = this.maxWidth >= 600.dp
        Column(
            Modifier
                .widthIn(max = maxWidth + if (wide) 56.dp else 32.dp)
                .padding(horizontal = if (wide) 28.dp else 16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            content = { content(wide) },
        )
    }
}
