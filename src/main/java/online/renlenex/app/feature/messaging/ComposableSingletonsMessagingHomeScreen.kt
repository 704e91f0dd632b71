/*
 * Defines reusable row-scoped label lambdas for text buttons and a preview that draws the
 * messaging home content from fixed sample state, without a view model.
 */
package online.renlenex.app.feature.messaging

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/** Label of the text button that leads back to the activity list. */
internal val BackToActivityButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.AutoMirrored.Outlined.KeyboardArrowLeft, contentDescription = null)
    Text("Back to activity")
}

/** Label of the cancel text button. */
internal val CancelButtonContent: @Composable RowScope.() -> Unit = {
    Text("Cancel")
}

@Composable
internal fun MessagingHomeScreenPreview() {
    // The Box paints the theme background behind the content, which has none of its own here, and
    // pins it to the top start.
    Box(
        modifier = Modifier.background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.TopStart,
    ) {
        // Every callback is a no-op, so taps and intents change nothing, and previewState()
        // supplies all the data shown.
        MessagingHomeContent(
            state = previewState(),
            onIntent = {},
            showInlineCompose = false,
            onOpenDirectMessage = {},
        )
    }
}
