/*
 * Shows a debug overlay of recorded network calls over the app's content whenever NetworkLog's
 * visible flag is on. NetworkInspectorHost collects NetworkLog's state and passes the calls, plus
 * clear and close callbacks, to NetworkInspector. NetworkInspector keeps only the id of the opened
 * call and switches between CallList and CallDetail. The list narrows calls by a category chip and
 * URL text; the detail shows status, timing and one chosen part as selectable monospace text. The
 * helpers outcome, duration, clockTime and pretty format the same fields for rows, detail and the
 * plain-text copy made by shareText.
 */
package online.renlenex.app.core.debug

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlin.time.Instant
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppSearchField
import online.renlenex.app.ui.component.AppToggleChipRow
import online.renlenex.app.ui.component.AppTopBar
import online.renlenex.app.ui.component.StatusChip

/**
 * In-app network inspector overlay. The list shows method / path / status / time for
 * every recorded call; tapping a row opens the call's response, request and headers,
 * with JSON bodies pretty-printed and a copy action.
 */
@Composable
fun NetworkInspectorHost(content: @Composable () -> Unit) {
    // The overlay is a later child of the Box, so it draws on top of content; content stays
    // composed while the inspector is open.
    Box(Modifier.fillMaxSize()) {
        content()
        val visible by NetworkLog.visible.collectAsState()
        if (visible) {
            // Calls are collected only while visible, so a hidden inspector does not recompose on
            // new calls.
            val calls by NetworkLog.calls.collectAsState()
            NetworkInspector(
                calls = calls,
                onClear = NetworkLog::clear,
                onClose = NetworkLog::close,
            )
        }
    }
}

@Composable
internal fun NetworkInspector(
    calls: List<NetworkCall>,
    onClear: () -> Unit,
    onClose: () -> Unit,
) {
    // Id of the opened call; null shows the list.
    var selectedId by rememberSaveable { mutableStateOf<Long?>(null) }
    // Looking the call up by id on every recomposition means the detail shows the latest copy from
    // the flow, such as once a response arrives. If Clear removes the call, this is null and the
    // list shows again.
    val selected = selectedId?.let { id -> calls.firstOrNull { it.id == id } }
    // Back goes from detail to list, and from the list closes the inspector.
    BackHandler {
        if (selected != null) selectedId = null else onClose()
    }
    // Clear focus and hide the keyboard left open by the screen underneath.
    val focus = LocalFocusManager.current
    val keyboard = LocalSoftwareKeyboardController.current
    // The Unit key runs this once each time the inspector enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        focus.clearFocus(force = true)
        keyboard?.hide()
    }

    // An opaque background surface hides the screen underneath; safeDrawing insets keep the bars
    // clear of system UI.
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.safeDrawing),
        ) {
            if (selected == null) {
                CallList(calls, onOpen = { selectedId = it }, onClear = onClear, onClose = onClose)
            } else {
                CallDetail(call = selected, onBack = { selectedId = null })
            }
        }
    }
}

@Composable
private fun CallList(
    calls: List<NetworkCall>,
    onOpen: (Long) -> Unit,
    onClear: () -> Unit,
    onClose: () -> Unit,
) {
    // Filter and query are saved, so they survive configuration changes while the list is shown.
    var filter by rememberSaveable { mutableStateOf(Filter.All) }
    var query by rememberSaveable { mutableStateOf("") }
    val shown =
        calls.filter { call ->
            val byFilter =
                when (filter) {
                    Filter.All -> true
                    Filter.Errors -> call.failed
                    // A call with no duration yet counts as 0 ms and is never Slow; the comparison
                    // is inclusive, so exactly 3000 ms matches.
                    Filter.Slow -> (call.durationMs ?: 0L) >= SLOW_MS
                }
            // The trimmed query is matched anywhere in the full URL, including host and query
            // string, without regard to case.
            byFilter && (
                query.isBlank() ||
                    call.url.contains(query.trim(), ignoreCase = true)
                )
        }

    AppTopBar(
        title = "Network log",
        onBack = onClose,
        actions = {
            TextButton(onClick = onClear, enabled = calls.isNotEmpty()) { Text("Clear") }
        },
    )
    // The counts come from all calls, not from the filtered list. The "Slow >3s" label is a
    // literal and does not change with SLOW_MS.
    AppToggleChipRow(
        options = listOf(
            "All (${calls.size})" to Filter.All,
            "Errors (${calls.count { it.failed }})" to Filter.Errors,
            "Slow >3s" to Filter.Slow,
        ),
        selected = filter,
        onSelect = { filter = it },
    )
    AppSearchField(
        value = query,
        onValueChange = { query = it },
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        placeholder = "Filter by path",
    )
    // Two empty messages tell apart "nothing recorded" and "everything filtered out".
    if (shown.isEmpty()) {
        Text(
            if (calls.isEmpty()) {
                "No calls yet. Use the app, then shake again."
            } else {
                "Nothing matches."
            },
            Modifier.padding(24.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    } else {
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 24.dp)) {
            // Keying rows by call id keeps each row's identity stable as new calls are added or
            // the list is cleared.
            items(shown, key = { it.id }) { call ->
                CallRow(call, onClick = { onOpen(call.id) })
            }
        }
    }
}

@Composable
internal fun CallRow(
    call: NetworkCall,
    onClick: () -> Unit,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A transparent dot still takes its 8 dp, so text lines up whether or not the call failed.
        Box(
            Modifier
                .size(8.dp)
                .clip(CircleShape)
                .background(if (call.failed) MaterialTheme.colorScheme.error else Color.Transparent),
        )
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Method and path only; the host is left out.
                Text(call.method, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
                Spacer(Modifier.width(8.dp))
                Text(
                    call.shortPath,
                    fontFamily = FontFamily.Monospace,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // Start time · outcome · duration (when known).
            val took = call.durationMs?.let { " · ${duration(it)}" }.orEmpty()
            // For example, a 422 call that took 310 ms reads "hh:mm:ss · 422 · 310 ms"; an
            // in-flight call shows "…" and no duration.
            Text(
                "${clockTime(call.startedAt)} · ${outcome(call)}$took",
                color =
                    if (call.failed) {
                        MaterialTheme.colorScheme.error
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    },
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

@Composable
internal fun ColumnScope.CallDetail(
    call: NetworkCall,
    onBack: () -> Unit,
) {
    // The chosen part is saved, but it is shared across calls: opening another call keeps the last
    // part.
    var part by rememberSaveable { mutableStateOf(Part.Response) }
    val clipboard = LocalClipboardManager.current
    // body JSON that doesn't parse still shows raw rather than disappearing.
    fun text(call: NetworkCall) =
        when (part) {
            Part.Request -> pretty(call.requestBody) ?: "(no body)"
            // A recorded error takes precedence over any response body. For example, the first
            // preview call shows "No response — HttpRequestTimeoutException: …".
            Part.Response -> call.error?.let { "No response — $it" } ?: pretty(call.responseBody) ?: "(empty)"
            // Headers from both sides go into one text, each under its own label and indented by
            // two spaces.
            Part.Headers ->
                buildString {
                    append("Request").append('\n')
                    call.requestHeaders.forEach { (k, v) -> append("  $k: $v").append('\n') }
                    append('\n')
                    append("Response").append('\n')
                    call.responseHeaders.forEach { (k, v) -> append("  $k: $v").append('\n') }
                }
        }
    // The text is rebuilt on every recomposition, so it follows both part changes and updates to
    // the call.
    val body = text(call)

    AppTopBar(
        title = {
            Text(
                "${call.method} ${call.shortPath}",
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        },
        onBack = onBack,
        actions = {
            TextButton(onClick = { clipboard.setText(AnnotatedString(shareText(call))) }) {
                // The copied text comes from shareText, not from the visible part, so it never
                // includes headers.
                Text("Copy call")
            }
        },
    )

    // Status chip, then start time and duration.
    Row(
        Modifier.padding(start = 16.dp, end = 16.dp, top = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        StatusChip(
            outcome(call),
            if (call.failed) MaterialTheme.colorScheme.error else MaterialTheme.extendedColors.success.color,
        )
        Spacer(Modifier.width(8.dp))
        // listOfNotNull drops the missing duration, so an in-flight call shows only its start
        // time.
        Text(
            listOfNotNull(clockTime(call.startedAt), call.durationMs?.let(::duration))
                .joinToString(" · "),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
    Spacer(Modifier.height(8.dp))
    // Chip labels are the enum constant names, in declaration order.
    AppToggleChipRow(
        options = Part.entries.map { it.name to it },
        selected = part,
        onSelect = { part = it },
    )
    Spacer(Modifier.height(8.dp))
    // weight(1f) needs the ColumnScope receiver; the text takes the remaining height and scrolls
    // inside it.
    SelectionContainer(
        Modifier.weight(1f),
    ) {
        Text(
            body,
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            fontFamily = FontFamily.Monospace,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

// Null for a missing or blank body; the raw body when it isn't JSON.
private fun pretty(body: String?): String? {
    // A blank body returns null, so callers show "(no body)" or "(empty)" instead of a blank area.
    if (body.isNullOrBlank()) return null
    // Any body that fails JSON parsing falls back to the raw string unchanged.
    return runCatching { prettyJson.encodeToString(JsonElement.serializer(), Json.parseToJsonElement(body)) }
        .getOrDefault(body)
}

/**
 * Status takes precedence over error. Without a status, an error containing "timeout" in any case
 * gives "timeout", any other error gives "failed", and neither gives "…".
 */
private fun outcome(call: NetworkCall): String =
    call.status?.toString() ?: call.error?.let {
        if (it.contains("timeout", ignoreCase = true)) "timeout" else "failed"
    } ?: "…"

// 1 decimal, integer-math formatted.
private fun duration(ms: Long): String =
    if (ms < 1000) "$ms ms" else "${(ms / 100) / 10.0} s"

private fun clockTime(epochMillis: Long): String {
    // The clock uses the device's current time zone, so the same call can show different times on
    // differently set devices.
    val t = Instant.fromEpochMilliseconds(epochMillis).toLocalDateTime(TimeZone.currentSystemDefault())
    // Hours come from LocalDateTime, so the clock is 24-hour.
    return "${t.hour.twoDigits()}:${t.minute.twoDigits()}:${t.second.twoDigits()}"
}

/**
 * Pads single digits, so 7 gives "07"; values of two digits or more are unchanged.
 */
private fun Int.twoDigits(): String = toString().padStart(2, '0')

/** Human-readable copy of one call. */
fun shareText(call: NetworkCall): String =
    buildString {
        // Unlike the screen, the copy uses the full URL, including host and query.
        appendLine("${call.method} ${call.url}")
        // For example, the 200 preview call gives "→ 200 in 842 ms at hh:mm:ss".
        appendLine("→ ${outcome(call)}${call.durationMs?.let { " in ${duration(it)}" }.orEmpty()} at ${clockTime(call.startedAt)}")
        call.error?.let { appendLine("error: $it") }
        // Each body is preceded by a blank line, and absent or blank bodies are omitted.
        pretty(call.requestBody)?.let { appendLine("\nRequest body:\n$it") }
        pretty(call.responseBody)?.let { appendLine("\nResponse body:\n$it") }
    }

/**
 * One shared pretty-printing Json instance; parsing in pretty uses the default Json.
 */
private val prettyJson = Json { prettyPrint = true }

/**
 * Used only by the Slow filter.
 */
private const val SLOW_MS = 3000L

/**
 * Three calls, newest first by id, cover an error with no status, a 422 status with a JSON error
 * body, and a 200 status with a paged JSON body.
 */
internal val previewCalls =
    listOf(
        NetworkCall(
            id = 3,
            startedAt = 1_762_660_867_000,
            method = "POST",
            url = "https://api.example/api/v1/auth/login",
            requestBody = """{"email":"user@mail.example","password":"•••"}""",
            error = "HttpRequestTimeoutException: Request timeout has expired",
            durationMs = 60_000,
        ),
        NetworkCall(
            id = 2,
            startedAt = 1_762_660_862_000,
            method = "POST",
            url = "https://api.example/api/v1/payments",
            status = 422,
            responseBody = """{"error":{"code":"VALIDATION","message":"Check the form"}}""",
            durationMs = 310,
        ),
        NetworkCall(
            id = 1,
            startedAt = 1_762_660_851_000,
            method = "GET",
            url = "https://api.example/api/v1/students?page=0&size=20",
            status = 200,
            responseBody = """{"data":[{"id":1,"name":"Sample Student"}],"page":0,"size":20,"total":312}""",
            durationMs = 842,
        ),
    )

/**
 * Light-theme list preview with the sample calls.
 */
@Preview @Composable
private fun NetworkLogListPreview() = AppTheme(darkTheme = false) { NetworkInspector(previewCalls, {}, {}) }

/**
 * CallDetail needs a ColumnScope, so the preview wraps it in a Column.
 */
@Preview @Composable
private fun NetworkLogDetailPreview() =
    AppTheme(darkTheme = false) { Column { CallDetail(previewCalls.first(), onBack = {}) } }

/**
 * Dark-theme list preview, for checking the theme's colors.
 */
@Preview @Composable
private fun NetworkLogListDarkPreview() =
    AppTheme(darkTheme = true) { NetworkInspector(previewCalls, {}, {}) }
