/*
 * Shared Compose building blocks for list screens: page headers with action buttons, toggle chips,
 * tags, grouped rows with joined corners, a loading placeholder list and a pager footer. Every
 * header action is drawn by AppHeaderButton, which picks filled or outlined styling from the
 * action's primary flag. Grouped rows take an index and a count so each slice knows whether to
 * round its top, its bottom or both. Callers must pass consecutive indices from 0 to count - 1 for
 * the stack to join into one card. The placeholder list reuses AppGroupedRow so the loading and
 * loaded layouts share the same outline.
 */
package online.renlenex.app.ui.component

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.util.formatCount
import online.renlenex.app.theme.extendedColors

/** A page title with its action buttons at the row's end; a long title wraps when [wrapTitle]. */
@Composable
private fun AppPageHeader(title: String, wrapTitle: Boolean = false, actions: @Composable RowScope.() -> Unit) {
    Row(
        Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            title,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.ExtraBold,
            maxLines = if (wrapTitle) Int.MAX_VALUE else 1,
        )
        actions()
    }
}

/**
 * Header with at most one action; when action is null the trailing slot is left empty.
 */
@Composable
fun AppCompactPageHeader(title: String, action: AppPageAction?) {
    AppPageHeader(title = title, wrapTitle = true) {
        action?.let { AppHeaderButton(it) }
    }
}

/**
 * Responsive header for wide actions: use one row when the buttons fit, otherwise let the
 * action set wrap instead of compressing each button independently.
 */
@Composable
fun AppWidePageHeader(
    title: String,
    actions: List<AppPageAction>,
) {
    // Both filters keep the original order, so buttons appear in the order the caller listed them
    // within each group.
    val primary = actions.filter { it.primary }
    val secondary = actions.filterNot { it.primary }
    BoxWithConstraints {
        // Each button is budgeted 160dp, plus 200dp for the title. For example, three actions need
        // 160 * 3 + 200 = 680dp, so at 600dp the header switches to the stacked layout.
        val oneLine = maxWidth >= (160 * actions.size + 200).dp
        if (oneLine) {
            // Secondary actions come first so the primary ones sit at the trailing end of the row.
            AppPageHeader(title = title) {
                (secondary + primary).forEach { AppHeaderButton(it) }
            }
        } else {
            // In the stacked layout only primary actions stay beside the title, and secondary ones
            // wrap onto as many lines as they need.
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                AppPageHeader(title = title) {
                    primary.forEach { AppHeaderButton(it) }
                }
                // Skipping the FlowRow when there are no secondaries avoids an extra 12dp gap
                // below the header.
                if (secondary.isNotEmpty()) {
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        secondary.forEach { AppHeaderButton(it) }
                    }
                }
            }
        }
    }
}

@Composable
fun AppHeaderButton(action: AppPageAction) {
    val scheme = MaterialTheme.colorScheme
    val ext = MaterialTheme.extendedColors.tints
    // A single content color drives both icon and label, so they always match the container they
    // sit on.
    val content =
        if (action.primary) scheme.onPrimary
        else scheme.onSurface
    val shape = RoundedCornerShape(12.dp)
    // Surface with onClick makes the whole button one touch target, at least 40dp tall.
    Surface(
        onClick = action.onClick,
        modifier = Modifier.heightIn(min = 40.dp),
        shape = shape,
        color =
            if (action.primary) scheme.primary
            else scheme.surface,
        border =
            if (action.primary) null
            else BorderStroke(1.dp, scheme.outlineVariant),
    ) {
        // Primary buttons get 2dp more horizontal padding, partly making up for having no border.
        Row(
            modifier =
                Modifier.padding(
                    horizontal = if (action.primary) 16.dp else 14.dp,
                    vertical = 8.dp,
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Icon(
                action.icon,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = content,
            )
            Text(
                action.label,
                color = content,
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.ExtraBold,
                maxLines = 1,
                softWrap = false,
            )
            // The badge is hidden for zero and for negative counts.
            if (action.badge > 0) {
                // A minimum of 18dp in both directions gives a circle for one digit and a pill for
                // wider text such as 99+.
                Box(
                    modifier =
                        Modifier.heightIn(min = 18.dp)
                            .widthIn(min = 18.dp)
                            .clip(CircleShape)
                            .background(ext.amber.onColorContainer)
                            .padding(horizontal = 4.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // Counts above 99 are capped, so a badge of 150 shows "99+".
                    Text(
                        if (action.badge > 99) "99+" else action.badge.toString(),
                        color = ext.amber.colorContainer,
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.ExtraBold,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}

/**
 * Pill chip whose selected state changes fill, border, text color and weight together. When
 * selected, the border matches the fill so it looks borderless. When unselected, it shows a
 * surfaceVariant outline.
 */
@Composable
fun AppToggleChip(label: String, selected: Boolean, onClick: () -> Unit) {
    val scheme = MaterialTheme.colorScheme
    val ext = MaterialTheme.extendedColors.tints
    // RoundedCornerShape(50) is in percent, so the ends are fully round whatever the chip's
    // height.
    val shape = RoundedCornerShape(50)
    Box(
        modifier =
            Modifier.heightIn(min = 34.dp)
                .clip(shape)
                .background(if (selected) ext.navy.colorContainer else scheme.surface)
                .border(
                    1.dp,
                    if (selected) ext.navy.colorContainer else scheme.surfaceVariant,
                    shape,
                )
                .clickable(onClick = onClick)
                .padding(horizontal = 12.dp, vertical = 6.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            label,
            color = if (selected) ext.navy.onColorContainer else scheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelLarge,
            fontWeight = if (selected) FontWeight.ExtraBold else FontWeight.SemiBold,
            maxLines = 1,
            softWrap = false,
        )
    }
}

/**
 * Horizontally scrolling single-select chip row. A chip counts as selected when its value equals
 * selected. Items are keyed by label, so labels must be unique, because LazyRow rejects duplicate
 * keys.
 */
@Composable
fun <T> AppToggleChipRow(
    options: List<Pair<String, T>>,
    selected: T,
    gutter: Dp = 16.dp,
    onSelect: (T) -> Unit,
) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = gutter),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        items(
            options,
            key = { it.first },
        ) { (label, value) ->
            AppToggleChip(label, selected = value == selected, onClick = { onSelect(value) })
        }
    }
}

/**
 * The caller's modifier comes before clip and background, so any size or padding it adds sits
 * outside the colored tag. Callers also name the text `label`, the fill `containerColor` or `bg`,
 * and the ink `contentColor`, `onContainer` or `fg`.
 */
@Composable
fun AppTag(
    text: String = "",
    container: Color = Color.Unspecified,
    content: Color = Color.Unspecified,
    modifier: Modifier = Modifier,
    label: String = text,
    containerColor: Color = container,
    contentColor: Color = content,
    bg: Color = containerColor,
    fg: Color = contentColor,
    onContainer: Color = fg,
) = TagText(label, bg, onContainer, modifier)

@Composable
private fun TagText(text: String, container: Color, content: Color, modifier: Modifier) {
    Text(
        text = text,
        style = MaterialTheme.typography.labelMedium,
        fontWeight = FontWeight.ExtraBold,
        maxLines = 1,
        softWrap = false,
        modifier =
            modifier.clip(RoundedCornerShape(8.dp))
                .background(container)
                .padding(horizontal = 8.dp, vertical = 3.dp),
        color = content,
    )
}

/**
 * Neutral preset of AppTag using the theme's high surface container and muted text colors.
 */
@Composable
fun AppGreyTag(text: String = "", label: String = text, modifier: Modifier = Modifier) =
    AppTag(
        label,
        MaterialTheme.colorScheme.surfaceContainerHigh,
        MaterialTheme.colorScheme.onSurfaceVariant,
        modifier,
    )

/**
 * A background luminance below 0.5 is treated as a dark theme. A black background, with luminance
 * 0, uses the navy onColorContainer tint, while a light one uses primary.
 */
@Composable
fun appLinkColor(): Color {
    val scheme = MaterialTheme.colorScheme
    return if (scheme.background.luminance() < 0.5f) MaterialTheme.extendedColors.tints.navy.onColorContainer
    else scheme.primary
}

/**
 * Grouped slice with the standard row padding and spacing, for list rows built from a RowScope.
 */
@Composable
fun AppGroupedRow(
    index: Int,
    count: Int,
    onClick: (() -> Unit)? = null,
    content: @Composable RowScope.() -> Unit,
) {
    AppGroupedSlice(index, count, onClick) {
        Row(
            modifier =
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            content = content,
        )
    }
}

/**
 * The border is the outer box's surfaceVariant showing through 1dp of padding around the inner
 * surface box. The inner radius is r - 1dp so the border keeps an even width around curves. For
 * count 3, index 0 rounds only the top, index 1 is square and index 2 rounds only the bottom. For
 * count 1, both ends round.
 */
@Composable
fun AppGroupedSlice(
    index: Int,
    count: Int,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    val first = index == 0
    val last = index == count - 1
    val r = 18.dp
    Box(
        modifier =
            modifier
                .fillMaxWidth()
                .clip(groupedSliceCorners(first, last, r))
                .background(scheme.surfaceVariant)
                .padding(start = 1.dp, end = 1.dp, top = 1.dp, bottom = if (last) 1.dp else 0.dp),
    ) {
        Box(
            modifier =
                Modifier.fillMaxWidth()
                    .clip(groupedSliceCorners(first, last, r - 1.dp))
                    .background(scheme.surface)
                    .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
        ) { CompositionLocalProvider(LocalContentColor provides scheme.onSurface) { content() } }
    }
}

/**
 * Rounds the top corners only for the first slice and the bottom corners only for the last one.
 */
private fun groupedSliceCorners(first: Boolean, last: Boolean, r: Dp) =
    RoundedCornerShape(
        topStart = if (first) r else 0.dp,
        topEnd = if (first) r else 0.dp,
        bottomEnd = if (last) r else 0.dp,
        bottomStart = if (last) r else 0.dp,
    )

/**
 * Placeholder list shaped like real grouped rows, with rows slices numbered 0 to rows - 1 so the
 * corners join.
 */
@Composable
fun AppRowsShimmer(
    rows: Int = 0,
    avatar: Boolean = true,
    count: Int = rows,
    rowCount: Int = count,
    placeholderCount: Int = rowCount,
    withAvatar: Boolean = avatar,
    showTrailing: Boolean = true,
) {
    val type = MaterialTheme.typography
    AppShimmerHost {
        Column {
            repeat(placeholderCount) { index ->
                AppGroupedRow(index, placeholderCount, onClick = null) {
                    // The avatar flag chooses a circular or a rounded-square 40dp leading block.
                    if (withAvatar) AppShimmerCircle(size = 40.dp)
                    else
                        AppShimmerBlock(
                            width = 40.dp,
                            height = 40.dp,
                            shape = RoundedCornerShape(13.dp),
                        )
                    // weight(1f) lets the text column take the free width and pushes the trailing
                    // block to the end.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        // Even and odd rows pass sample strings of different lengths.
                        AppShimmerText(
                            if (index % 2 == 0) "Aarav Sharma" else "Ishita Mehra Rao",
                            type.titleSmall,
                        )
                        AppShimmerText("Class 5-A · ADM-1024", type.bodySmall)
                    }
                    if (showTrailing) AppShimmerBlock(width = 64.dp, height = 20.dp)
                }
            }
        }
    }
}

/**
 * Footer for one-based paging that shows the visible item range, the total and previous/next
 * controls.
 */
@Composable
fun AppPagerFooter(
    page: Int,
    totalPages: Int,
    shown: Int,
    pageSize: Int,
    total: Long,
    onGoTo: (Int) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    Row(
        modifier =
            Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // For example, page 3 with pageSize 20 and shown 7 gives from = 41 and to = 47, which
        // reads "Showing 41–47".
        val from = if (shown > 0) (page - 1) * pageSize + 1 else 0
        val to = if (shown > 0) (page - 1) * pageSize + shown else 0
        Text(
            "Showing $from–$to of ${formatCount(total)}",
            style = MaterialTheme.typography.bodySmall,
            color = scheme.onSurfaceVariant,
        )
        // The spacer pushes the page controls to the trailing edge.
        Spacer(Modifier.weight(1f))
        // Disabled on page 1, so this button never asks for page 0.
        IconButton(onClick = { onGoTo(page - 1) }, enabled = page > 1) {
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Previous page")
        }
        Text(
            "Page $page of $totalPages",
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.SemiBold,
            color = scheme.onSurface,
        )
        // Disabled on the last page. When totalPages is 0, page 1 is not below it, so the button
        // is disabled as well.
        IconButton(onClick = { onGoTo(page + 1) }, enabled = page < totalPages) {
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Next page")
        }
    }
}
