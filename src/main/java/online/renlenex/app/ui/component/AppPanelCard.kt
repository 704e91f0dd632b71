/*
 * Draws rounded, bordered Material 3 panels. AppPanelCard supplies the shell: a Surface with an
 * optional header of a title and a trailing slot, a divider under the header, and then the
 * caller's content with no padding of its own. AppFieldsPanel builds on it by forcing full width
 * and padding the body by PanelPadding.
 */
package online.renlenex.app.ui.component

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.theme.AppTheme

/** Padding of the panel header and fields block, so they share a left edge. */
val PanelPadding = 20.dp

/**
 * The content lambda runs inside an unpadded Column, so callers set their own insets. When title
 * is null, no header or divider is drawn and titleTrailing is ignored.
 */
@Composable
fun AppPanelCard(
    modifier: Modifier = Modifier,
    title: String? = null,
    titleTrailing: (@Composable RowScope.() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    // The same shape is passed to the Surface and the border, so the outline follows the rounded
    // corners.
    val shape = RoundedCornerShape(16.dp)
    Surface(
        modifier = modifier.border(1.dp, scheme.outlineVariant.copy(alpha = 0.6f), shape),
        shape = shape,
        color = scheme.surface,
    ) {
        Column {
            if (title != null) {
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = PanelPadding, vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Text(
                        text = title,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleSmall,
                        modifier = Modifier.weight(1f, fill = titleTrailing != null),
                    )
                    // Invoked with the header's RowScope, so trailing content can use weight or
                    // align.
                    titleTrailing?.invoke(this)
                }
                HorizontalDivider(color = scheme.outlineVariant.copy(alpha = 0.6f))
            }
            content()
        }
    }
}

/**
 * A full-width titled panel whose body is a column padded by [PanelPadding] on all sides.
 */
@Composable
fun AppFieldsPanel(
    title: String,
    modifier: Modifier = Modifier,
    titleTrailing: (@Composable RowScope.() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    AppPanelCard(modifier = modifier.fillMaxWidth(), title = title, titleTrailing = titleTrailing) {
        Column(modifier = Modifier.padding(PanelPadding), content = content)
    }
}

@Preview
@Composable
private fun AppPanelCardPreview() {
    AppTheme(false) {
        AppPanelCard(
            modifier = Modifier.padding(24.dp),
            title = "Details",
            titleTrailing = { Text("Reset") },
        ) {
            Text("Panel body", modifier = Modifier.padding(16.dp))
        }
    }
}
