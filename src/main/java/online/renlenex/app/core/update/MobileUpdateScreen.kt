/*
 * Decides whether an available app update should cover the app's content, and draws the prompt
 * that does so. MobileUpdateGate reads the current build once and asks the injected
 * UpdateRepository about it in a coroutine. It keeps the answer and a postponed flag in remembered
 * state and recomputes on each recomposition whether to hold the content back. When it holds, it
 * hands the update and two callbacks to MobileUpdateScreen, which stacks an icon, texts, optional
 * ReleaseNotes and buttons in a centered column of capped width. The previews render sampleUpdate
 * in both urgencies and in a wide window.
 */
package online.renlenex.app.core.update

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.SystemUpdateAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.UpdateRepository
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.scaledByFont
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.ScrollableCenter
import org.koin.compose.koinInject

/**
 * Checks for a newer build and gates the app behind an update prompt.
 *
 * While the check runs, or whenever it fails, the wrapped [content] renders
 * as usual. Only a successful answer with an available update intervenes.
 *
 * Two urgencies, one screen:
 *  - [UpdateUrgency.RECOMMENDED] offers "Not now", after which [content] is
 *    shown again.
 *  - [UpdateUrgency.REQUIRED] offers nothing but "Update now": [content] is
 *    never rendered.
 *
 * Without a known build the check is skipped and [content] renders directly.
 */
@Composable
fun MobileUpdateGate(content: @Composable () -> Unit) {
    // remember has no keys, so currentMobileBuild runs once while the gate stays in composition,
    // not on every recomposition.
    val build = remember { currentMobileBuild() }
    // Because build is remembered, this early return takes the same branch on every recomposition,
    // so the composable calls below are never skipped after they have run.
    if (build == null) { content(); return }

    val updates: UpdateRepository = koinInject()
    // Null means no prompt. It stays null until a successful check assigns its data.
    var update by remember { mutableStateOf<MobileUpdate?>(null) }
    // Lives only as long as the gate stays in composition. If the gate is recreated, postponed is
    // false again and a recommended prompt comes back.
    var postponed by remember { mutableStateOf(false) }

    // Keyed on build, so the check runs once when the gate enters composition and is cancelled if
    // the gate leaves it.
    LaunchedEffect(build) {
        when (val result = updates.checkMobileUpdate(build)) {
            is AppResult.Success -> update = result.data
            // A failed check leaves the app running as usual.
            is AppResult.Failure -> Unit
        }
    }

    // Copying the delegated state into a local val lets the null check below smart-cast it.
    val available = update
    // For example, no update gives false. A RECOMMENDED update gives true until postponed and
    // false after it. A REQUIRED update gives true even if postponed were set.
    val hold = available != null && !(postponed && available.urgency == UpdateUrgency.RECOMMENDED)

    if (!hold) {
        content()
        return
    }
    // hold implies available is non-null here. Keying on it builds a new lambda when the answer
    // changes, so the URL that is opened always matches the update on screen.
    val openStore = remember(available) { { openUpdateUrl(available.updateUrl) } }
    // Only the RECOMMENDED case shows a button wired to this, and hold ignores the flag for
    // REQUIRED anyway.
    val postpone = remember { { postponed = true } }
    MobileUpdateScreen(available, openStore, postpone)
}

/**
 * The update screen itself: a title, the version details, optional release
 * notes and the update action.
 */
@Composable
fun MobileUpdateScreen(
    update: MobileUpdate,
    onUpdate: () -> Unit,
    onPostpone: () -> Unit,
) {
    val required = update.urgency == UpdateUrgency.REQUIRED
    val cs = MaterialTheme.colorScheme

    Surface(modifier = Modifier.fillMaxSize()) {
        ScrollableCenter(WindowInsets.safeDrawing.asPaddingValues(), 24.dp) {
            // The 420.dp cap keeps the column narrow on wide windows such as the 900dp preview,
            // while narrower screens use their full width.
            Column(
                modifier = Modifier.widthIn(max = 420.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box(
                    modifier = Modifier
                        .size(scaledByFont(88.dp, 1.5f))
                        .background(cs.primaryContainer, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    // No content description because the title below states the same meaning in
                    // text.
                    Icon(
                        Icons.Outlined.SystemUpdateAlt,
                        contentDescription = null,
                        modifier = Modifier.size(scaledByFont(40.dp, 1.5f)),
                        tint = cs.onPrimaryContainer,
                    )
                }

                Spacer(Modifier.height(24.dp))

                Text(
                    text = if (required) "Update required" else "A new version is ready",
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                    color = cs.onSurface,
                    textAlign = TextAlign.Center,
                )

                Spacer(Modifier.height(12.dp))

                // The required message names only the target version. The recommended one names
                // both the target and the installed version.
                Text(
                    text = if (required) {
                        "This version of Renlenex is no longer supported. " +
                            "Update to ${update.latestVersion} to continue."
                    } else {
                        "Renlenex ${update.latestVersion} is available. You're on ${update.currentVersion}."
                    },
                    style = MaterialTheme.typography.bodyLarge,
                    color = cs.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                )

                // Release notes are optional.
                if (update.notes.isNotBlank()) {
                    // The spacer sits inside the condition, so blank notes leave no extra gap
                    // before the buttons.
                    Spacer(Modifier.height(20.dp))
                    ReleaseNotes(update.notes)
                }

                Spacer(Modifier.height(28.dp))

                // Shown for both urgencies and always wired to onUpdate.
                AppButton(text = "Update now", onClick = onUpdate)

                // Without this button a REQUIRED prompt offers no way back to the content.
                if (!required) {
                    Spacer(Modifier.height(8.dp))
                    AppButton(
                        text = "Not now",
                        onClick = onPostpone,
                        variant = AppButtonVariant.Text,
                    )
                }
            }
        }
    }
}

/**
 * Release notes as a bulleted panel. Leading bullets are stripped from each
 * line and blank lines are dropped.
 */
@Composable
private fun ReleaseNotes(notes: String) {
    // Each line is trimmed, one leading bullet is removed, and the line is trimmed again. For
    // example, "  • Faster search " becomes "Faster search", and "••x" becomes "•x". The list is
    // rebuilt only when notes changes.
    val lines = remember(notes) {
        notes.lines()
            .map { it.trim().removePrefix("•").trim() }
            .filter { it.isNotEmpty() }
    }
    // Emits nothing when no line survives filtering.
    if (lines.isEmpty()) return
    val cs = MaterialTheme.colorScheme
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(cs.surfaceVariant, RoundedCornerShape(12.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Each line becomes a row holding its own bullet glyph, so a long line wraps beside the
        // bullet rather than under it.
        lines.forEach { line ->
            Row(modifier = Modifier.fillMaxWidth()) {
                Text(
                    text = "•",
                    style = MaterialTheme.typography.bodyMedium,
                    color = cs.onSurfaceVariant,
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    text = line,
                    style = MaterialTheme.typography.bodyMedium,
                    color = cs.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * Preview data in the RECOMMENDED state. Its two note lines are split on the newline, and
 * ReleaseNotes shows them as two bullets.
 */
internal val sampleUpdate = MobileUpdate(
    urgency = UpdateUrgency.RECOMMENDED,
    latestVersion = "1.0.312",
    currentVersion = "1.0.297",
    updateUrl = "https://play.google.com/store/apps/details?id=online.renlenex",
    notes = "Fee collection worklist fixes\nFaster student search",
)

@Preview
@Composable
private fun MobileUpdateRecommendedPreview() {
    AppTheme {
        MobileUpdateScreen(sampleUpdate, {}, {})
    }
}

@Preview
@Composable
private fun MobileUpdateRequiredPreview() {
    AppTheme {
        // copy changes only the urgency, so this preview differs from the recommended one only in
        // the title, the body text and the missing "Not now" button.
        MobileUpdateScreen(sampleUpdate.copy(urgency = UpdateUrgency.REQUIRED), {}, {})
    }
}

/**
 * The wide frame shows the column staying at its 420.dp cap inside a 900dp window.
 */
@Preview(widthDp = 900, heightDp = 500)
@Composable
private fun MobileUpdateWidePreview() {
    AppTheme {
        MobileUpdateScreen(sampleUpdate, {}, {})
    }
}
