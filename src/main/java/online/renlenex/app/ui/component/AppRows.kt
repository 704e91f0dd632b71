package online.renlenex.app.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.draw.alpha
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import online.renlenex.app.theme.ColorFamily
import online.renlenex.app.theme.extendedColors

/** One row of an [AppNavGroup]; a [badge] shows at the row's end, before the chevron. */
data class AppNavItem(
    val icon: ImageVector,
    val tint: ColorFamily,
    val title: String,
    val subtitle: String? = null,
    val onClick: (() -> Unit)? = null,
    val badge: (@Composable () -> Unit)? = null,
    val trailing: (@Composable () -> Unit)? = badge,
    val chevron: Boolean = true,
)

/** A centred spinner with an optional line under it (`message` or `label`). */
@Composable
fun AppLoadingBlock(
    message: String? = null,
    modifier: Modifier = Modifier,
    label: String? = message,
) {
    Column(
        modifier.fillMaxWidth().padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        CircularProgressIndicator()
        label?.let { Text(it, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant) }
    }
}

/** A calm centred notice: an icon tile, a title and a line of text (`body` or `message`). */
@Composable
fun AppNoticePanel(
    title: String,
    body: String? = null,
    icon: ImageVector? = null,
    modifier: Modifier = Modifier,
    message: String? = body,
) {
    Column(
        modifier.fillMaxWidth().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        icon?.let { AuthBadge(it, MaterialTheme.extendedColors.tints.navy, size = 48.dp) }
        Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center)
        message?.let {
            Text(it, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
        }
    }
}

/** A shimmering block filling its slot, the default stand-in of an [AppStableSlot]. */
@Composable
fun AppSkeletonBlock(modifier: Modifier = Modifier) {
    Box(modifier.fillMaxSize().shimmer(RoundedCornerShape(12.dp)))
}

/**
 * Holds the size [content] will take with [sample] until [ready] arrives, showing [placeholder]
 * in that space meanwhile, so the layout does not jump when the data lands.
 */
@Composable
fun <T : Any> AppStableSlot(
    ready: T?,
    sample: T,
    modifier: Modifier = Modifier,
    placeholder: @Composable () -> Unit = { AppSkeletonBlock() },
    content: @Composable (T) -> Unit,
) {
    Box(modifier) {
        if (ready != null) {
            content(ready)
        } else {
            Box(Modifier.alpha(0f)) { content(sample) }
            Box(Modifier.matchParentSize()) { placeholder() }
        }
    }
}
