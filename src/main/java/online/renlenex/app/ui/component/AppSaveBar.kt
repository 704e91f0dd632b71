package online.renlenex.app.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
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
import online.renlenex.app.theme.scaledByFont

/** Minimum width for putting the message and buttons on a single row
 * instead of stacking the buttons under the message.
 */
private val INLINE_MIN_WIDTH = 560.dp

/**
 * The "you have unsaved changes" bar, with Discard and Save buttons.
 *
 * @param message names what is unsaved.
 * @param canSave enables the save button.
 * @param refused the save was tried and turned down. The bar turns to the error colours.
 */
@Composable
fun AppSaveBar(
    message: String,
    saveLabel: String,
    onSave: () -> Unit,
    onDiscard: () -> Unit,
    canSave: Boolean,
    saving: Boolean,
    refused: Boolean = false,
) {
    val scheme = MaterialTheme.colorScheme
    // A refusal turns the whole bar to the error colours.
    val container = if (refused) scheme.errorContainer else scheme.surface
    // The message text uses this colour, so it stays readable on either container.
    val content = if (refused) scheme.onErrorContainer else scheme.onSurface
    Surface(color = container) {
        Column {
            // A divider between the bar and the page above, left out while refused.
            if (!refused) {
                HorizontalDivider(color = scheme.surfaceVariant)
            }
            // The padding modifiers apply before the content is measured, so maxWidth is the width
            // left after the insets and the 16 dp on each side. A 600 dp bar gives 568 dp.
            BoxWithConstraints(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        // Keeps the buttons clear of the bottom system insets.
                        .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom))
                        .padding(horizontal = 16.dp, vertical = 10.dp),
            ) {
                // Inline only when the message and both buttons fit on one row; otherwise
                // the buttons drop to the row below the message.
                val inline = maxWidth >= INLINE_MIN_WIDTH.scaledByFont()
                // Both layouts call this lambda from inside a Row, so the two buttons always sit
                // side by side in the same order. Only the Row that holds them changes between
                // layouts.
                val buttons: @Composable () -> Unit = {
                    // A refused save keeps the save button enabled — that IS the retry. It
                    // drops back only while a save is actually in flight.
                    AppButton(
                        text = "Discard",
                        onClick = onDiscard,
                        variant = AppButtonVariant.Secondary,
                        enabled = !saving,
                        fullWidth = false,
                        compact = true,
                    )
                    AppButton(
                        text = saveLabel,
                        onClick = onSave,
                        enabled = canSave && !saving,
                        loading = saving,
                        fullWidth = false,
                        compact = true,
                    )
                }
                // The message uses the bar's content colour, in bold.
                if (inline) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // A weighted child is measured after the buttons, so the buttons keep
                        // their full width. A long message wraps in the space left over instead of
                        // pushing them off the row.
                        Text(
                            text = message,
                            modifier = Modifier.weight(1f),
                            color = content,
                            style = MaterialTheme.typography.bodyMedium,
                            fontWeight = FontWeight.Bold,
                        )
                        buttons()
                    }
                } else {
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text(
                            text = message,
                            modifier = Modifier.fillMaxWidth(),
                            color = content,
                            style = MaterialTheme.typography.bodyMedium,
                            fontWeight = FontWeight.Bold,
                        )
                        // The row fills the width so that Alignment.End can push the buttons to
                        // the right edge, with 10 dp between them.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.End),
                        ) {
                            buttons()
                        }
                    }
                }
            }
        }
    }
}

/**
 * At 393 dp this preview falls below the 560 dp threshold and shows the stacked layout, unless
 * font scaling moves that threshold.
 */
@Preview(widthDp = 393)
@Composable
private fun AppSaveBarPhonePreview() {
    AppTheme {
        AppSaveBar(
            message = "2 unsaved changes",
            saveLabel = "Save",
            onSave = {},
            onDiscard = {},
            canSave = true,
            saving = false,
        )
    }
}

/**
 * At 800 dp this preview clears the threshold and shows the single-row layout.
 */
@Preview(widthDp = 800)
@Composable
private fun AppSaveBarWidePreview() {
    AppTheme {
        AppSaveBar(
            message = "2 unsaved changes",
            saveLabel = "Save",
            onSave = {},
            onDiscard = {},
            canSave = true,
            saving = false,
        )
    }
}
