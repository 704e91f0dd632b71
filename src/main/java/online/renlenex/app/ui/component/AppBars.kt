package online.renlenex.app.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * A page's top bar: a back arrow (when [onBack] is given), a small line naming where the page
 * sits (`backLabel`, `eyebrow`, `parent`, `breadcrumb`, `breadcrumbRoot` or
 * `currentDestination`), the title and subtitle, and the trailing actions (`trailing`,
 * `trailingContent` or `actions`). The row is capped at the content width when one is given.
 */
@Composable
fun AppPageTopBar(
    title: String,
    onBack: (() -> Unit)? = null,
    subtitle: String? = null,
    backLabel: String? = null,
    modifier: Modifier = Modifier,
    eyebrow: String? = null,
    parent: String? = null,
    breadcrumb: String? = null,
    breadcrumbRoot: String? = null,
    currentDestination: String? = null,
    contentMaxWidth: Dp = Dp.Unspecified,
    maxWidth: Dp = contentMaxWidth,
    maxContentWidth: Dp = maxWidth,
    trailingContent: (@Composable RowScope.() -> Unit)? = null,
    actions: (@Composable RowScope.() -> Unit)? = null,
    trailing: (@Composable RowScope.() -> Unit)? = null,
) {
    TopBarFrame(
        title = {
            Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        },
        onBack = onBack,
        modifier = modifier,
        label = backLabel ?: eyebrow ?: parent ?: breadcrumb ?: breadcrumbRoot ?: currentDestination,
        subtitle = subtitle,
        maxWidth = maxContentWidth,
    ) {
        trailingContent?.invoke(this)
        actions?.invoke(this)
        trailing?.invoke(this)
    }
}

@Composable
private fun TopBarFrame(
    title: @Composable () -> Unit,
    onBack: (() -> Unit)?,
    modifier: Modifier = Modifier,
    label: String? = null,
    subtitle: String? = null,
    maxWidth: Dp = Dp.Unspecified,
    trailing: @Composable RowScope.() -> Unit,
) {
    Surface(modifier.fillMaxWidth(), color = MaterialTheme.colorScheme.background) {
        Column {
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
                Row(
                    Modifier
                        .then(if (maxWidth != Dp.Unspecified) Modifier.widthIn(max = maxWidth) else Modifier)
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    if (onBack != null) {
                        IconButton(onClick = onBack) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                        }
                    }
                    Column(Modifier.weight(1f).padding(start = if (onBack == null) 8.dp else 0.dp)) {
                        label?.let {
                            Text(
                                it,
                                style = MaterialTheme.typography.labelMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                        title()
                        subtitle?.let {
                            Text(
                                it,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                    trailing()
                }
            }
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.6f))
        }
    }
}

/** A plain top bar: [AppPageTopBar] with a title, optional back arrow and actions. */
@Composable
fun AppTopBar(
    title: String,
    onBack: (() -> Unit)? = null,
    subtitle: String? = null,
    actions: @Composable RowScope.() -> Unit = {},
) = AppPageTopBar(title = title, onBack = onBack, subtitle = subtitle, actions = actions)

/** [AppTopBar] with a composed title. */
@Composable
fun AppTopBar(
    title: @Composable () -> Unit,
    onBack: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
) = TopBarFrame(title = title, onBack = onBack, trailing = actions)

/** [AppTopBar] for callers that name the actions `trailing`. */
@Composable
fun AppTopBarV2(
    title: String,
    onBack: (() -> Unit)? = null,
    trailing: @Composable RowScope.() -> Unit = {},
) = AppPageTopBar(title = title, onBack = onBack, trailing = trailing)

/** The top bar of a form page; [trailingHint] is a short note shown at its end. */
@Composable
fun AppFormTopBar(
    title: String,
    onBack: (() -> Unit)? = null,
    subtitle: String? = null,
    trailingHint: String? = null,
) = AppPageTopBar(title = title, onBack = onBack, subtitle = subtitle, trailing = {
    trailingHint?.let {
        Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
})
