/*
 * Shows photo thumbnails and a full-screen photo viewer, built with Compose. PhotoStrip lays out a
 * PhotoThumb for each url, sized by photoThumbSize, and reports the tapped index through onOpen.
 * PhotoViewer pages through the photos in a dialog and keeps one ZoomState per photo.
 * ZoomableImage's tap, wheel and drag handling, viewerKey's keyboard handling and the ZoomControls
 * toolbar all drive that same per-page state. Whenever the pager settles on a page, the zoom of
 * every other page is reset.
 */
package online.renlenex.app.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.ChevronLeft
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.FitScreen
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import coil3.compose.AsyncImage

import kotlin.math.roundToInt

import kotlinx.coroutines.launch

import online.renlenex.app.core.platform.usesMousePointer
import online.renlenex.app.theme.AppTheme

/**
 * A row of thumbnails of the given photos. Tapping one calls [onOpen] with its
 * index. Nothing is shown when [urls] is empty.
 */
@Composable
fun PhotoStrip(
    urls: List<String>,
    onOpen: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Returning before the Row means an empty list emits nothing, so the caller's modifier
    // (padding, for example) takes no space either.
    if (urls.isEmpty()) return
    // The size is computed once and shared by every thumb, so all cells in the strip are the same
    // square.
    val thumbSize = photoThumbSize()
    Row(
        modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each loop pass has its own i, so every click lambda reports the index of its own thumb.
        for (i in urls.indices) {
            PhotoThumb(
                url = urls[i],
                size = thumbSize,
                modifier = Modifier.clickable { onOpen(i) },
            )
        }
    }
}

/**
 * One square photo cell with a placeholder icon beneath the image. Given a
 * [url] it loads the photo through [RemoteImage]; otherwise, given [bytes], it
 * renders those with [ContentScale.Crop]. Neither is loaded in inspection mode.
 */
@Composable
fun PhotoThumb(
    url: String?,
    size: Dp,
    modifier: Modifier = Modifier,
    bytes: ByteArray? = null,
) {
    // Box stacks its children in order. The placeholder icon is drawn first and a loaded image
    // covers it, so the icon only shows until loading finishes or when nothing is loaded.
    val scheme = MaterialTheme.colorScheme
    Box(
        modifier
            .size(size)
            .clip(RoundedCornerShape(10.dp))
            .background(scheme.surfaceContainerHigh)
            .border(1.dp, scheme.outlineVariant, RoundedCornerShape(10.dp)),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            Icons.Outlined.Image,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = scheme.onSurfaceVariant,
        )
        // A url wins over bytes when both are given. With neither, or in a preview, only the
        // placeholder icon remains.
        if (url != null && !LocalInspectionMode.current) {
            RemoteImage(
                url = url,
                contentDescription = "Photo",
                modifier = Modifier.fillMaxSize(),
            )
        } else if (bytes != null && !LocalInspectionMode.current) {
            AsyncImage(
                model = bytes,
                contentDescription = "Photo",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
    }
}

/**
 * The edge of a photo thumbnail — a square, sized in [Dp] so it scales with the
 * user's text-size preference instead of staying a fixed pixel size.
 */
@Composable
fun photoThumbSize(): Dp {
    // The result depends only on fontScale, so screen density does not change the size in dp.
    val density = LocalDensity.current
    // Clamping keeps the size in the range 56–80dp: a fontScale of 0.85 gives 56dp and 3.0 gives
    // 80dp.
    val scale = density.fontScale.coerceIn(1f, 2f)
    // The size grows 24dp per unit of scale above 1. For example, fontScale 1.5 gives 56 + 0.5 ×
    // 24 = 68dp.
    return (56f + (scale - 1f) * 24f).dp
}

private const val WHEEL_STEP = 1.2f

// Always-dark background for the viewer, even in light theme.
internal val ViewerGround = Color(0xFF0C0E13)
/**
 * Text and icon colour for everything drawn on ViewerGround. Alpha copies (0.75, 0.4, 0.35 and
 * 0.20) mark captions, inactive dots, disabled buttons and the toolbar border.
 */
internal val ViewerText = Color(0xFFE2E2E9)

/**
 * Full-screen pager of photos with keyboard zoom. [authenticated] is passed on
 * to [RemoteImage] for each photo; [caption] is shown beneath a single photo.
 * [mouseControls] adds on-screen prev/next arrows and a zoom toolbar on top of
 * the keyboard shortcuts.
 */
@Composable
fun PhotoViewer(
    urls: List<String>,
    initialIndex: Int,
    title: String,
    onDismiss: () -> Unit,
    caption: String? = null,
    authenticated: Boolean = false,
    mouseControls: Boolean = usesMousePointer,
) {
    // Full-screen, not a centered panel.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // The upper bound is floored at 0 because coerceIn throws when max < min, which would
        // happen for an empty list. With 3 urls, an initialIndex of 7 becomes 2 and -1 becomes 0.
        val safeInitial = initialIndex.coerceIn(0, (urls.size - 1).coerceAtLeast(0))
        // One zoom state per photo.
        val zooms = remember(urls) { urls.map { ZoomState() } }
        // pageCount is read through a lambda from urls.size, so the page count always matches the
        // list this composition received.
        val pager = rememberPagerState(initialPage = safeInitial, pageCount = { urls.size })
        // This scope is tied to the dialog's composition, so page animations launched from key or
        // arrow clicks are cancelled when it leaves.
        val scope = rememberCoroutineScope()
        // The requester is remembered so the same instance stays attached to the Column across
        // recompositions.
        val focus = remember { FocusRequester() }

        // Photos paged away from return to fit.
        LaunchedEffect(pager.settledPage) {
            // The settled page keeps its zoom. Every other photo is reset, so swiping back shows
            // it at its starting zoom.
            zooms.forEachIndexed { index, zoom -> if (index != pager.settledPage) zoom.reset() }
        }
        // Focus at once, so the keys work without first clicking the window.
        LaunchedEffect(Unit) { focus.requestFocus() }

        // currentPage changes during a swipe, before settledPage does, so keys and the toolbar
        // target the page the user is moving to. The value is null only when urls is empty.
        val current = zooms.getOrNull(pager.currentPage)

        // focusRequester comes before focusable so the requester attaches to this focusable node.
        // onPreviewKeyEvent sees keys before any child does. Only KeyDown is passed to viewerKey;
        // the && short-circuit lets key-up events fall through unhandled.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(ViewerGround)
                .windowInsetsPadding(WindowInsets.safeDrawing)
                .focusRequester(focus)
                .focusable()
                .onPreviewKeyEvent { event ->
                    event.type == KeyEventType.KeyDown &&
                        viewerKey(event.key, current, pager, onDismiss) { page ->
                            scope.launch { pager.animateScrollToPage(page) }
                        }
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The top bar holds close, the title, which takes the remaining width, and the page
            // counter.
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 4.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onDismiss) {
                    Icon(Icons.Outlined.Close, "Close", tint = ViewerText)
                }
                Text(
                    title,
                    modifier = Modifier.weight(1f),
                    color = ViewerText,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2,
                )
                // The counter is 1-based and hidden for a single photo. Page 0 of 3 reads "1 / 3".
                if (urls.size > 1) {
                    Text(
                        "${pager.currentPage + 1} / ${urls.size}",
                        color = ViewerText,
                        style = MaterialTheme.typography.labelLarge,
                        modifier = Modifier.padding(end = 12.dp),
                    )
                }
            }

            // weight(1f) gives the pager all the height left between the top bar and the footer.
            Box(
                Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart,
            ) {
                // Zoom lives on each page, not on the pager.
                HorizontalPager(
                    state = pager,
                    modifier = Modifier.fillMaxSize(),
                ) { page ->
                    ZoomableImage(
                        url = urls[page],
                        zoom = zooms[page],
                        authenticated = authenticated,
                    )
                }
                // mouseControls defaults to usesMousePointer, so touch platforms get only gestures
                // and keys unless the caller asks for controls.
                if (mouseControls) {
                    // Prev/next mirror the arrow keys; hidden at the ends rather
                    // than disabled.
                    if (urls.size > 1) {
                        // On a first page of 3 only the next arrow shows; on the last only the
                        // previous arrow shows.
                        if (pager.currentPage > 0) {
                            ViewerArrow(
                                icon = Icons.Outlined.ChevronLeft,
                                label = "Previous photo",
                                modifier = Modifier.align(Alignment.CenterStart),
                                onClick = { scope.launch { pager.animateScrollToPage(pager.currentPage - 1) } },
                            )
                        }
                        if (pager.currentPage < urls.size - 1) {
                            ViewerArrow(
                                icon = Icons.Outlined.ChevronRight,
                                label = "Next photo",
                                modifier = Modifier.align(Alignment.CenterEnd),
                                onClick = { scope.launch { pager.animateScrollToPage(pager.currentPage + 1) } },
                            )
                        }
                    }
                    // The toolbar follows current, the zoom of the page being moved to, not the
                    // settled one.
                    if (current != null) {
                        ZoomControls(
                            zoom = current,
                            modifier = Modifier
                                .align(Alignment.BottomCenter)
                                .padding(bottom = 12.dp),
                        )
                    }
                }
            }

            // The footer shows dots when there are several photos and the caption otherwise, so a
            // caption never appears alongside multiple photos.
            if (urls.size > 1) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top,
                ) {
                    // One dot per photo. The current page's dot is full strength and the others
                    // are at 40% alpha.
                    for (i in urls.indices) {
                        Box(
                            Modifier
                                .padding(horizontal = 3.dp)
                                .size(7.dp)
                                .clip(CircleShape)
                                .background(
                                    if (i == pager.currentPage) ViewerText
                                    else ViewerText.copy(alpha = 0.4f),
                                ),
                        )
                    }
                }
            } else if (caption != null) {
                Text(
                    caption,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    color = ViewerText.copy(alpha = 0.75f),
                    style = MaterialTheme.typography.bodySmall,
                )
            } else {
                // With no dots and no caption, a 16dp spacer keeps the same bottom gap.
                Spacer(Modifier.size(16.dp))
            }
        }
    }
}

/**
 * Navigation and zoom keys for the viewer. Escape closes; left and right step
 * between photos, or pan the photo while it is zoomed; up and down pan; +/=, -
 * and 0 drive the zoom. Returns whether the key was handled.
 *
 * [turn] is handed the page to move to.
 */
internal fun viewerKey(
    key: Key,
    zoom: ZoomState?,
    pager: PagerState,
    onDismiss: () -> Unit,
    turn: (page: Int) -> Unit,
): Boolean {
    // Each arrow-key press pans by this amount. The offset's sign is opposite to the key: Left
    // passes +80 on x and Up passes +80 on y.
    val panStep = 80f
    when (key) {
        Key.Escape -> onDismiss()
        // While zoomed, left and right pan instead of turning the page. On the first page an
        // unzoomed Left does nothing but still counts as handled.
        Key.DirectionLeft ->
            if (zoom != null && zoom.isZoomed) zoom.panBy(Offset(panStep, 0f))
            else if (pager.currentPage > 0) turn(pager.currentPage - 1)
        Key.DirectionRight ->
            if (zoom != null && zoom.isZoomed) zoom.panBy(Offset(-panStep, 0f))
            else if (pager.currentPage < pager.pageCount - 1) turn(pager.currentPage + 1)
        // Up and down are passed to panBy whether or not the photo is zoomed; what that does
        // unzoomed is left to ZoomState.
        Key.DirectionUp -> zoom?.panBy(Offset(0f, panStep))
        Key.DirectionDown -> zoom?.panBy(Offset(0f, -panStep))
        // Equals is included alongside Plus and NumPadAdd, so the unshifted key that carries + on
        // common layouts zooms in.
        Key.Plus, Key.Equals, Key.NumPadAdd -> zoom?.step(zoomingIn = true)
        Key.Minus, Key.NumPadSubtract -> zoom?.step(zoomingIn = false)
        Key.Zero, Key.NumPad0 -> zoom?.reset()
        else -> return false
    }
    // Every matched key reports handled, even when zoom is null, so the event does not propagate
    // further.
    return true
}

/**
 * Zoom-out, zoom level, zoom-in and fit buttons for the current photo, in the
 * viewer's fixed palette, mirroring the keyboard shortcuts.
 */
@Composable
internal fun ZoomControls(zoom: ZoomState, modifier: Modifier = Modifier) {
    // The clip comes before the background and border, so both follow the pill shape. The inner
    // padding keeps the end buttons off the rounded edge.
    Row(
        modifier = modifier
            .clip(CircleShape)
            .background(ViewerGround.copy(alpha = 0.85f))
            .border(1.dp, ViewerText.copy(alpha = 0.20f), CircleShape)
            .padding(horizontal = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ViewerIconButton(Icons.Outlined.Remove, "Zoom out", zoom.canZoomOut) {
            zoom.step(zoomingIn = false)
        }
        // The scale is shown as a rounded percentage, for example 1.25 as "125%" and 2f as "200%".
        // The fixed 52dp width stops the buttons from shifting as the digits change.
        Text(
            "${(zoom.scale * 100).roundToInt()}%",
            modifier = Modifier.width(52.dp),
            color = ViewerText,
            style = MaterialTheme.typography.labelLarge,
            textAlign = TextAlign.Center,
            maxLines = 1,
        )
        ViewerIconButton(Icons.Outlined.Add, "Zoom in", zoom.canZoomIn) {
            zoom.step(zoomingIn = true)
        }
        // Fit is enabled only while the photo is zoomed, matching the 0 key's reset.
        ViewerIconButton(Icons.Outlined.FitScreen, "Fit to screen", zoom.isZoomed) {
            zoom.reset()
        }
    }
}

/**
 * IconButton in the viewer palette. enabled goes to IconButton, so clicks are ignored while it is
 * disabled, and the tint below dims to match.
 */
@Composable
private fun ViewerIconButton(
    icon: ImageVector,
    label: String,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    IconButton(onClick = onClick, enabled = enabled) {
        Icon(
            icon,
            label,
            // Dimmed while disabled.
            tint = if (enabled) ViewerText else ViewerText.copy(alpha = 0.35f),
        )
    }
}

/**
 * A translucent prev/next button at the viewer's edge, drawn in the viewer's
 * fixed palette.
 */
@Composable
internal fun ViewerArrow(
    icon: ImageVector,
    label: String,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // Padding is applied before size, so the 44dp circle sits 12dp in from the edge given by the
    // caller's alignment. The background at 70% alpha lets the photo show through.
    IconButton(
        onClick = onClick,
        modifier = modifier
            .padding(horizontal = 12.dp)
            .size(44.dp)
            .clip(CircleShape)
            .background(ViewerGround.copy(alpha = 0.7f)),
    ) {
        Icon(icon, label, Modifier.size(28.dp), tint = ViewerText)
    }
}

// One zoomable photo page: a double-tap toggles the zoom, the wheel steps it and
// a drag pans a zoomed photo.
@Composable
private fun ZoomableImage(url: String, zoom: ZoomState, authenticated: Boolean = false) {
    // onSizeChanged hands the page's pixel size to the zoom state, and onContentSize below hands
    // over the image's size, so ZoomState receives both. The pointerInput blocks are keyed on zoom
    // and restart if a different state is passed.
    Box(
        modifier = Modifier
            .fillMaxSize()
            // Keeps the scaled photo inside the page.
            .clipToBounds()
            .onSizeChanged { size -> zoom.viewport = size.toSize() }
            .pointerInput(zoom) {
                // The tap time and position live outside awaitEachGesture, so they carry over from
                // one gesture to the next. This is what lets two separate presses form a double
                // tap.
                var lastTapAt = 0L
                var lastTapPosition = Offset.Zero
                awaitEachGesture {
                    awaitFirstDown()
                    // A cancelled gesture returns null and is not recorded as a tap.
                    val up = waitForUpOrCancellation() ?: return@awaitEachGesture
                    val near = (up.position - lastTapPosition).getDistance() < viewConfiguration.touchSlop
                    // A second tap within the double-tap timeout and within touch slop of the
                    // first toggles the zoom. Clearing lastTapAt makes a third tap start a new
                    // pair: with a 300ms timeout, taps at 1000 and 1200 ms toggle, and one at 1350
                    // is then 1350 − 0 ≥ 300 after the first tap.
                    if (up.uptimeMillis - lastTapAt < viewConfiguration.doubleTapTimeoutMillis && near) {
                        if (zoom.isZoomed) zoom.reset() else zoom.step(zoomingIn = true)
                        lastTapAt = 0L
                    } else {
                        lastTapAt = up.uptimeMillis
                        lastTapPosition = up.position
                    }
                }
            }
            .pointerInput(zoom) {
                // A raw loop is used, not a gesture detector, so each wheel notch and each move
                // event is handled as it arrives.
                awaitPointerEventScope {
                    while (true) {
                        val event = awaitPointerEvent()
                        // Events with no changes carry nothing to act on and are skipped.
                        val change = event.changes.firstOrNull() ?: continue
                        if (event.type == PointerEventType.Scroll) {
                            val delta = change.scrollDelta.y
                            if (delta != 0f) {
                                // A negative y delta (wheel turned away from the user) zooms in; a
                                // positive one zooms out. One step is taken per event, whatever
                                // the delta's size.
                                zoom.step(zoomingIn = delta < 0f)
                                change.consume()
                            }
                        } else if (zoom.isZoomed && change.pressed && change.positionChange() != Offset.Zero) {
                            // positionChange is the move since the last event, so each event pans
                            // by just its own increment.
                            zoom.panBy(change.positionChange())
                            change.consume()
                        }
                    }
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        // Scale and translation are applied in the graphics layer, around its default centre
        // origin. Layout size stays the page size, and clipToBounds trims whatever is enlarged
        // past it.
        RemoteImage(
            url = url,
            contentDescription = "Photo",
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    scaleX = zoom.scale
                    scaleY = zoom.scale
                    translationX = zoom.offset.x
                    translationY = zoom.offset.y
                },
            contentScale = ContentScale.Fit,
            authenticated = authenticated,
            onLoaded = { zoom.contentSize = it },
        )
    }
}

/**
 * The zoom toolbar shown on a pointer platform, with and without a zoom in
 * progress.
 */
@Preview(widthDp = 720, heightDp = 360)
@Composable
private fun ViewerMouseControlsPreview() {
    // The first toolbar uses the default ZoomState. The second is at scale 2f, so its label reads
    // "200%".
    AppTheme(false) {
        Column(
            Modifier
                .fillMaxSize()
                .background(ViewerGround)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
        ) {
            ZoomControls(zoom = ZoomState())
            ZoomControls(zoom = remember { ZoomState().apply { zoomBy(2f) } })
        }
    }
}
