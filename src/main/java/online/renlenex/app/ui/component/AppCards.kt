package online.renlenex.app.ui.component

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.theme.ColorFamily

private val CardShape = RoundedCornerShape(16.dp)

/** The inner padding of panels, for rows laid out to line up with a panel's content. */
val panelPadding = PanelPadding

/**
 * A flat, outlined card. A colour family (`tint`, `tintContainer`, `accent` or `tone`) fills it
 * with that family's container colour; [outline] draws a stronger border; [onClick] makes it
 * tappable. The content sits 12dp in from the edge; content that brings its own padding adds to it.
 */
@Composable
fun AppFlatCard(
    modifier: Modifier = Modifier,
    tint: ColorFamily? = null,
    onClick: (() -> Unit)? = null,
    outline: Color? = null,
    containerColor: Color? = null,
    border: BorderStroke? = null,
    tintContainer: ColorFamily? = null,
    accent: ColorFamily? = null,
    tone: ColorFamily? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    val family = tint ?: tintContainer ?: accent ?: tone
    Surface(
        modifier = modifier.then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
        shape = CardShape,
        color = containerColor ?: family?.colorContainer ?: scheme.surface,
        contentColor = family?.onColorContainer ?: scheme.onSurface,
        border = border ?: BorderStroke(
            if (outline != null) 2.dp else 1.dp,
            outline ?: family?.color?.copy(alpha = 0.25f) ?: scheme.outlineVariant.copy(alpha = 0.6f),
        ),
    ) {
        Column(Modifier.padding(12.dp), content = content)
    }
}

/** A generic padded card. */
@Composable
fun AppCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    AppFlatCard(modifier = modifier, onClick = onClick) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp), content = content)
    }
}

/** The bold small heading above a card or a group of rows; `title` is another name for [text]. */
@Composable
fun AppCardHeading(
    text: String? = null,
    modifier: Modifier = Modifier,
    title: String? = null,
) {
    Text(
        text ?: title.orEmpty(),
        modifier = modifier,
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.ExtraBold,
        color = MaterialTheme.colorScheme.onSurface,
    )
}

/**
 * An outlined panel with an optional header (`title` or `heading`, plus [headerAction] at its
 * end) above the content, which is padded by [PanelPadding].
 */
@Composable
fun AppPanelCardV2(
    modifier: Modifier = Modifier,
    title: String? = null,
    headerAction: (@Composable () -> Unit)? = null,
    heading: String? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    AppFlatCard(modifier = modifier) {
        val head = title ?: heading
        if (head != null) {
            Row(
                Modifier.fillMaxWidth().padding(start = PanelPadding, end = PanelPadding, top = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppCardHeading(head, Modifier.weight(1f))
                headerAction?.invoke()
            }
        }
        Column(Modifier.padding(PanelPadding), verticalArrangement = Arrangement.spacedBy(10.dp), content = content)
    }
}
