/*
 * Shows modal content in one of three ways, chosen at each composition. When LocalInlineSheets is
 * true it draws a dimmed full-size Box with a Surface in the current layout; otherwise it opens a
 * separate Dialog window or a ModalBottomSheet. In every mode a window at least 600 dp wide gets a
 * centered card with rounded corners, and a narrower one gets a bottom-anchored surface. The
 * caller's content always runs inside a Column, so it receives ColumnScope.
 */
package online.renlenex.app.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/** When true, sheets and dialogs are drawn inline in the current layout instead of in separate windows. */
val LocalInlineSheets = staticCompositionLocalOf { false }

/**
 * Renders content as a centered [Dialog] on wide windows and as a [ModalBottomSheet] on narrow ones.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppSheetOrDialog(
    onDismiss: () -> Unit,
    maxDialogWidth: Dp = 520.dp,
    color: Color = MaterialTheme.colorScheme.surface,
    content: @Composable ColumnScope.() -> Unit,
) {
    // containerSize is in pixels, so it is converted with the current density to compare against
    // the 600 dp breakpoint; for example 1440 px at density 2.625 is about 549 dp, which counts as
    // narrow.
    val windowWidth = with(LocalDensity.current) { LocalWindowInfo.current.containerSize.width.toDp() }
    if (LocalInlineSheets.current) {
        // Uses the same 600 dp breakpoint as the windowed branches below, so inline and windowed
        // layouts switch at the same width.
        val isWide = windowWidth >= 600.dp
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.scrim.copy(alpha = 0.45f)),
            contentAlignment = if (isWide) Alignment.Center else Alignment.BottomCenter,
        ) {
            Surface(
                modifier = if (isWide) {
                    // The width cap comes before the padding and the padding comes before the
                    // Surface background, so with the default 520 dp cap the visible card is at
                    // most 472 dp wide with a 24 dp margin around it.
                    Modifier
                        .widthIn(max = maxDialogWidth)
                        .fillMaxWidth()
                        .padding(24.dp)
                } else {
                    Modifier.fillMaxWidth()
                },
                shape = if (isWide) {
                    RoundedCornerShape(24.dp)
                } else {
                    // Only the top corners are rounded because the surface sits on the bottom
                    // edge.
                    RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp)
                },
                color = color,
            ) {
                // The top padding equals the corner radius of each shape, 24 dp for the card and
                // 28 dp for the bottom surface.
                Column(modifier = Modifier.padding(top = if (isWide) 24.dp else 28.dp)) {
                    content()
                }
            }
        }
    } else if (windowWidth >= 600.dp) {
        // With usePlatformDefaultWidth set to false, the Surface's own maxDialogWidth cap sets the
        // width instead of the platform's default dialog width.
        Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            Surface(
                modifier = Modifier
                    .widthIn(max = maxDialogWidth)
                    .fillMaxWidth()
                    .padding(24.dp),
                shape = RoundedCornerShape(24.dp),
                color = color,
            ) {
                Column(modifier = Modifier.padding(top = 24.dp)) {
                    content()
                }
            }
        }
    } else {
        ModalBottomSheet(
            onDismissRequest = onDismiss,
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = color,
        ) {
            Column { content() }
        }
    }
}
