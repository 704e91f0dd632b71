/*
 * Renders the parents part of messaging as one lazy list: a header item with an optional
 * not-connected banner, three count tiles and a filter, then one row per student whose parents
 * can't be reached by SMS. ParentsSegment reads the audience summary from MessagingState, keeps
 * the filter choice in saveable local state, and sends user actions out through onIntent and
 * onStudentClick. StatTile draws each count card and UnreachableRow draws each list row. While the
 * audience is loading and no summary exists yet, a shimmer replaces the whole list.
 */
package online.renlenex.app.feature.messaging

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.navigation.fitsStatTiles
import online.renlenex.app.domain.model.MessagingAudience
import online.renlenex.app.domain.model.UnreachableStudent
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppChoicePills
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.PersonAvatar
import online.renlenex.app.ui.component.appNavyInk

/**
 * Parents segment: reachability stats, a filter between missing numbers and opt-outs, and the
 * list of students whose parents can't be reached by SMS.
 */
@Composable
fun ParentsSegment(
    state: MessagingState,
    onIntent: (MessagingIntent) -> Unit,
    onStudentClick: (Long) -> Unit,
    wide: Boolean,
) {
    // The audience summary can be null here either while loading or when no summary exists; the
    // code below shows null counts as dashes and picks an error note for the empty list.
    val audience = state.audienceSummary
    // Which part of a mixed list is shown: true = fixable entries ("No number"), false = opted out.
    var fixableOnly by rememberSaveable { mutableStateOf(true) }

    // The shimmer appears only when there is nothing to show yet; once a summary exists, a reload
    // keeps showing the previous data instead of flashing the placeholder.
    if (state.isLoadingAudience && audience == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
            Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.TopStart) { AppRowsShimmer(5) }
        }
        return
    }

    // The stats and filter lead the list so they scroll away with it.
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(horizontal = if (wide) 24.dp else 16.dp),
        contentPadding =
            PaddingValues(
                bottom = 32.dp + WindowInsets.safeDrawing.asPaddingValues().calculateBottomPadding(),
            ),
    ) {
        item {
            Column {
                if (!state.channelReady) {
                    // The banner's action does not navigate itself; it sends a SegmentSelected
                    // intent so the state owner switches to the Setup segment.
                    NotConnectedBanner(state.queued, { onIntent(MessagingIntent.SegmentSelected(MessagingSegment.Setup)) })
                    Spacer(Modifier.height(12.dp))
                }
                // Each tile is a lambda taking a Modifier, so the same content can get weight(1f)
                // in a row or fillMaxWidth in a column below. The caption only appears when
                // noPhone is above zero: 3 shows "Add a phone", while 0 or a null summary shows
                // none.
                val tiles: List<@Composable (Modifier) -> Unit> =
                    listOf(
                        { m -> StatTile(audience?.reachable, "Reachable", null, m) },
                        { m -> StatTile(audience?.optedOut, "Opted out", null, m) },
                        { m ->
                            StatTile(
                                value = audience?.noPhone,
                                label = "No number",
                                accent = MaterialTheme.extendedColors.tints.amber.onColorContainer,
                                modifier = m,
                                caption = if ((audience?.noPhone ?: 0) > 0) "Add a phone" else null,
                            )
                        },
                    )
                BoxWithConstraints {
                    // fitsStatTiles decides from the measured width and the tile count, here 3,
                    // whether the tiles fit side by side; otherwise they stack vertically.
                    if (fitsStatTiles(maxWidth, tiles.size)) {
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                            tiles.forEach { it(Modifier.weight(1f)) }
                        }
                    } else {
                        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            tiles.forEach { it(Modifier.fillMaxWidth()) }
                        }
                    }
                }
                Spacer(Modifier.height(12.dp))
                val all = audience?.needsAttention.orEmpty()
                // The filter is shown only when the list mixes both kinds of reason, since with
                // one kind one of its options would match nothing. For 4 fixable and 2 opted-out
                // entries the pills read "No number · 4" and "Opted out · 2".
                if (all.any { it.reason.isFixable } && all.any { !it.reason.isFixable }) {
                    // With nullable false and onSelect ignoring null, fixableOnly always stays a
                    // plain true or false.
                    AppChoicePills<Boolean?>(
                        title = "Show",
                        options =
                            listOf(
                                "No number · ${all.count { it.reason.isFixable }}" to true,
                                "Opted out · ${all.count { !it.reason.isFixable }}" to false,
                            ),
                        selected = fixableOnly,
                        onSelect = { it?.let { fixableOnly = it } },
                        nullable = false,
                    )
                    Spacer(Modifier.height(12.dp))
                }
            }
        }

        // The mixed test repeats the one in the header, so the filter applies only while the pills
        // are visible. If the list later holds a single kind, a saved fixableOnly is ignored and
        // every entry is shown rather than possibly none.
        val everyone = audience?.needsAttention.orEmpty()
        val mixed = everyone.any { it.reason.isFixable } && everyone.any { !it.reason.isFixable }
        val problems = if (mixed) everyone.filter { it.reason.isFixable == fixableOnly } else everyone
        if (problems.isEmpty()) {
            // Past the loading guard, a null summary means loading has finished without one, so
            // the note reports a load failure rather than full reachability.
            item { EmptyNote(if (audience == null) "Couldn't load the parent list." else "Every parent on the roll can be reached by SMS.") }
        } else {
            // Rows are keyed by studentId so Compose keeps each row's identity when the filter
            // changes; LazyColumn requires these keys to be unique.
            itemsIndexed(problems, key = { _, it -> it.studentId }) { _, student ->
                UnreachableRow(student) { onStudentClick(student.studentId) }
            }
        }
    }
}

/**
 * Draws one count card: a null value shows as a dash, and the accent colours both the number and
 * the caption, falling back to onSurface and onSurfaceVariant when absent.
 */
@Composable
private fun StatTile(value: Int?, label: String, accent: Color?, modifier: Modifier = Modifier, caption: String? = null) {
    val scheme = MaterialTheme.colorScheme
    AppFlatCard(modifier) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                value?.toString() ?: "—",
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.ExtraBold,
                color = accent ?: scheme.onSurface,
            )
            Text(
                label,
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.Bold,
                color = scheme.onSurfaceVariant,
            )
            // Optional hint under the label, in the accent colour when there is one.
            caption?.let {
                Text(it, style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.Bold, color = accent ?: scheme.onSurfaceVariant)
            }
        }
    }
}

/** One unreachable parent: avatar, name and class, the reason, and "Add" when fixable or a chevron otherwise. */
@Composable
internal fun UnreachableRow(
    student: online.renlenex.app.domain.model.UnreachableStudent,
    onClick: () -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    // clickable comes before padding, so the tap and ripple area covers the padded row, not just
    // its content.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PersonAvatar(student.studentName, null, size = 36.dp)
        // Name line, then the reason line.
        Column(Modifier.weight(1f)) {
            // listOfNotNull drops a null class name, so "Ana · 5B" becomes just "Ana" with no
            // trailing separator.
            Text(
                listOfNotNull(student.studentName, student.className).joinToString(" · "),
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.ExtraBold,
                maxLines = 2,
            )
            Text(student.reason.label, style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant)
        }
        // Fixable reasons get an "Add" prompt and others a chevron; both lead to the same onClick.
        if (student.reason.isFixable) {
            Text("Add", style = MaterialTheme.typography.labelLarge, color = appNavyInk(), fontWeight = FontWeight.ExtraBold)
        } else {
            Icon(Icons.AutoMirrored.Outlined.KeyboardArrowRight, null, tint = scheme.onSurfaceVariant)
        }
    }
}
