/*
 * Offers one Compose button whose variant picks a Material 3 Button, OutlinedButton or TextButton,
 * all with the same shape, minimum height and width handling. AppButton resolves each alias chain
 * to one value, where each alias defaults to the one before it, so an explicitly passed later
 * alias wins: passing loading = true with busy = false gives a button that is not loading.
 * AppButtonContent then builds the modifiers, click guard and row content once and chooses the
 * component by variant. While loading, the button stays enabled but drops clicks and shows a
 * spinner instead of the label.
 */
package online.renlenex.app.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.ui.preview.FontScalePreviews

// Content padding used by the dense variants.
private val densePadding = PaddingValues(horizontal = 14.dp, vertical = 6.dp)

/**
 * Shared button with a common shape, minimum height and loading state.
 *
 * While [loading], a spinner (and [loadingText], if given) replaces the label. Callers also name
 * the label `label`, the busy flag `isLoading` or `busy`, the busy text `loadingLabel`, the icon
 * `icon`, `iconVector` or `iconStart`, `fillMaxWidth` for [fullWidth] and `compact` for [dense].
 */
@Composable
fun AppButton(
    text: String = "",
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    variant: AppButtonVariant = AppButtonVariant.Primary,
    enabled: Boolean = true,
    loading: Boolean = false,
    loadingText: String? = null,
    leadingIcon: ImageVector? = null,
    fullWidth: Boolean = true,
    dense: Boolean = false,
    label: String = text,
    isLoading: Boolean = loading,
    busy: Boolean = isLoading,
    loadingLabel: String? = loadingText,
    isEnabled: Boolean = enabled,
    icon: ImageVector? = leadingIcon,
    iconVector: ImageVector? = icon,
    iconStart: ImageVector? = iconVector,
    fillMaxWidth: Boolean = fullWidth,
    compact: Boolean = dense,
) = AppButtonContent(label, onClick, modifier, variant, isEnabled, busy, loadingLabel, iconStart, fillMaxWidth, compact)

/**
 * AppButton passes all ten arguments by position, so the parameter order here must match its call,
 * and these defaults never apply on that path.
 */
@Composable
private fun AppButtonContent(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    variant: AppButtonVariant = AppButtonVariant.Primary,
    enabled: Boolean = true,
    loading: Boolean = false,
    loadingText: String? = null,
    leadingIcon: ImageVector? = null,
    fullWidth: Boolean = true,
    // Smaller minimum height and content padding for tight rows.
    dense: Boolean = false,
) {
    // One shape for every variant keeps the corners the same across styles.
    val shape = RoundedCornerShape(12.dp)
    // The caller's modifier comes first, and width filling is appended only when fullWidth is set;
    // the empty Modifier adds nothing otherwise.
    val widthModifier = modifier.then(if (fullWidth) Modifier.fillMaxWidth() else Modifier)
    // Only a minimum height is set, so a larger font scale can still make the button taller than
    // 36 dp (dense) or 52 dp.
    val heightModifier = widthModifier.heightIn(min = if (dense) 36.dp else 52.dp)
    // With enabled = false and loading = true this is still true, so a busy button is not greyed
    // out.
    val enabledOrLoading = enabled || loading
    // The button stays enabled while loading, so clicks are dropped here instead.
    val guardedClick = remember(loading, onClick) {
        {
            // Keying remember on loading rebuilds this lambda when loading changes, so a guard
            // holding an old loading value cannot block or pass clicks.
            if (!loading) onClick()
        }
    }
    // This is 30% of the way from primary toward white; Alarm and AlarmTonal also switch to this
    // primary-based tint while loading.
    val loadingContainer = lerp(MaterialTheme.colorScheme.primary, Color.White, 0.3f)
    // Every variant shares this row content, so the spinner, icon and label look the same in each
    // style.
    val content: @Composable RowScope.() -> Unit = {
        if (loading) {
            // The spinner takes the current content color, so it matches each variant's text
            // color.
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                strokeWidth = 2.dp,
                color = LocalContentColor.current
            )
            // With no loadingText only the spinner shows, and the label text is hidden either way.
            if (loadingText != null) {
                Spacer(Modifier.size(12.dp))
                Text(loadingText, fontWeight = FontWeight.SemiBold)
            }
        } else {
            // The icon has no content description, so the label text alone describes the button.
            if (leadingIcon != null) {
                Icon(
                    leadingIcon, contentDescription = null,
                    modifier = Modifier.size(20.dp)
                )
                Spacer(Modifier.size(10.dp))
            }
            Text(text, fontWeight = FontWeight.SemiBold)
        }
    }
    // Primary and Alarm keep the default content padding even when dense; only Secondary, Text and
    // AlarmTonal switch to densePadding.
    when (variant) {
        AppButtonVariant.Primary -> Button(
            onClick = guardedClick,
            modifier = heightModifier,
            enabled = enabledOrLoading,
            shape = shape,
            colors = ButtonDefaults.buttonColors(
                containerColor = if (loading) loadingContainer else MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary
            ),
            content = content
        )
        // The outlined and text styles keep default colors, so loading changes only their content
        // and not their container.
        AppButtonVariant.Secondary -> OutlinedButton(
            onClick = guardedClick,
            modifier = heightModifier,
            enabled = enabledOrLoading,
            shape = shape,
            contentPadding = if (dense) densePadding else ButtonDefaults.ContentPadding,
            content = content
        )
        AppButtonVariant.Text -> TextButton(
            onClick = guardedClick,
            modifier = heightModifier,
            enabled = enabledOrLoading,
            shape = shape,
            contentPadding = if (dense) densePadding else ButtonDefaults.TextButtonContentPadding,
            content = content
        )
        // Alarm uses the error-container pair the other way round, with the dark tone as fill,
        // while AlarmTonal uses it the usual way round.
        AppButtonVariant.Alarm -> Button(
            onClick = guardedClick,
            modifier = heightModifier,
            enabled = enabledOrLoading,
            shape = shape,
            colors = ButtonDefaults.buttonColors(
                containerColor = if (loading) loadingContainer else MaterialTheme.colorScheme.onErrorContainer,
                contentColor = MaterialTheme.colorScheme.errorContainer
            ),
            content = content
        )
        AppButtonVariant.AlarmTonal -> Button(
            onClick = guardedClick,
            modifier = heightModifier,
            enabled = enabledOrLoading,
            shape = shape,
            colors = ButtonDefaults.buttonColors(
                containerColor = if (loading) loadingContainer else MaterialTheme.colorScheme.errorContainer,
                contentColor = MaterialTheme.colorScheme.onErrorContainer
            ),
            contentPadding = if (dense) densePadding else ButtonDefaults.ContentPadding,
            content = content
        )
    }
}

@FontScalePreviews
@Preview(widthDp = 360, heightDp = 640)
@Composable
private fun AppButtonStatesPreview() {
    AppTheme(false) {
        Surface(color = MaterialTheme.colorScheme.background) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The first positional argument goes to text, which reaches the label through its
                // default.
                AppButton("Primary", onClick = {})
                AppButton("Alert tone demo", onClick = {}, variant = AppButtonVariant.Alarm)
                AppButton("Alert tone demo", onClick = {}, variant = AppButtonVariant.AlarmTonal)
                AppButton("Secondary", onClick = {}, variant = AppButtonVariant.Secondary)
                AppButton("Text action", onClick = {}, variant = AppButtonVariant.Text)
                // Not loading and not enabled makes enabledOrLoading false, so Material's disabled
                // colors apply.
                AppButton("Disabled", onClick = {}, enabled = false)
                // The loading text replaces the label, so the first argument is not shown here.
                AppButton("Downloading…", onClick = {}, loading = true, loadingText = "Downloading…")
            }
        }
    }
}
