/*
 * Renders the "not in today" staff sheet from an AbsentStaffSheet state. The host puts the content
 * inside AppSheetOrDialog. The content shows a shimmer, an error banner, nothing, or one grouped
 * row per staff member. Each row looks up its cover report in the state's cover map by the row's
 * employee id. When periods are still open, the row offers an "Arrange cover" pill that passes the
 * report's teacher id back through onArrangeCover. The header summary and StaffStatusTag both read
 * the same status strings ("ABSENT", "ON_LEAVE", "WEEK_OFF", null), so both must change together.
 * The rest of the file builds preview states.
 */
package online.renlenex.app.feature.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.SwapHoriz
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import online.renlenex.app.domain.model.CoverNeeded
import online.renlenex.app.domain.model.StaffRosterRow
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.theme.rowChipFitsInline
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppGreyTag
import online.renlenex.app.ui.component.AppGroupedSlice
import online.renlenex.app.ui.component.AppOutlinedPill
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppSheetOrDialog
import online.renlenex.app.ui.component.AppShimmerBlock
import online.renlenex.app.ui.component.AppShimmerHost
import online.renlenex.app.ui.component.AppTag
import online.renlenex.app.ui.component.PersonAvatar
import online.renlenex.app.ui.component.SquareIconButton
import online.renlenex.app.ui.preview.FontScalePreviews

/**
 * "Today's absent staff" bottom sheet.
 * [rows] is today's staff who are not (yet) in — no mark, or marked Absent / On leave / Week off —
 * absent first, then alphabetical. [cover] maps employee id to that teacher's cover report.
 */
data class AbsentStaffSheet(
    val isLoading: Boolean = true,
    val rows: List<StaffRosterRow> = emptyList(),
    val errorMessage: String? = null,
    val cover: Map<Long, CoverNeeded> = emptyMap(),
)

/**
 * "Not in today" sheet — the list of staff who aren't in today. Each row shows
 * the person plus their status tag (Absent / On leave / Week off / Not marked)
 * and, where the teacher's lessons need cover, a cover strip with coverage
 * progress and an "Arrange cover" action.
 */
@Composable
fun AbsentStaffSheetHost(
    sheet: AbsentStaffSheet,
    onDismiss: () -> Unit,
    onArrangeCover: (Long) -> Unit = {}
) {
    // The same onDismiss goes to the container and to the content's Close button, so closing by
    // either route reaches one callback.
    AppSheetOrDialog(
        onDismiss = onDismiss,
        color = MaterialTheme.colorScheme.background
    ) {
        // The content is a separate composable, and the previews below call it directly without
        // any sheet or dialog around it.
        AbsentStaffSheetContent(
            sheet = sheet,
            onDismiss = onDismiss,
            onArrangeCover = onArrangeCover
        )
    }
}

/**
 * Stateless body of the sheet. It reads only [sheet] and reports taps through onDismiss and
 * onArrangeCover, so the caller owns all state and must replace the AbsentStaffSheet value to
 * change what is shown.
 */
@Composable
fun AbsentStaffSheetContent(
    sheet: AbsentStaffSheet,
    onDismiss: () -> Unit,
    onArrangeCover: (Long) -> Unit = {}
) {
    val scheme = MaterialTheme.colorScheme
    // verticalScroll comes before the inset and padding modifiers, so the bottom system-bar inset
    // and the 24dp gap pad the scrolled content and the last row can scroll clear of the
    // navigation bar.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom))
            .padding(horizontal = 16.dp)
            .padding(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the title block all the width left after the close button, so a
            // long summary wraps instead of pushing the button off the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "Not in today",
                    style = MaterialTheme.typography.headlineSmall.copy(
                        fontSize = 22.sp,
                        lineHeight = 28.sp
                    ),
                    fontWeight = FontWeight.ExtraBold,
                    // Plain onSurface on dark backgrounds, navy tint on light ones.
                    color = if (scheme.background.luminance() < 0.5f) {
                        // A background with luminance 0 (black) takes this branch. A background
                        // with luminance 1 (white) gets the navy tint instead.
                        scheme.onSurface
                    } else {
                        MaterialTheme.extendedColors.tints.navy.onColorContainer
                    }
                )
                // While loading, a 200dp shimmer bar stands in for the summary, so summaryLine is
                // never called on a loading state.
                if (sheet.isLoading) {
                    AppShimmerHost { AppShimmerBlock(height = 13.dp, width = 200.dp) }
                } else {
                    Text(
                        text = summaryLine(sheet),
                        color = scheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
            SquareIconButton(Icons.Outlined.Close, "Close", onDismiss)
        }

        when {
            // Loading is checked before errorMessage, so a state that has both shows only the
            // shimmer rows.
            sheet.isLoading -> AppRowsShimmer(rows = 4)
            sheet.errorMessage != null -> AppBanner(
                message = sheet.errorMessage,
                type = AppBannerType.Error
            )
            sheet.rows.isEmpty() -> Unit // header summary already covers "everybody is in today"
            else -> Column {
                // index and count tell each AppGroupedSlice where it sits in the run of rows. The
                // cover lookup uses the row's employeeId. A missing entry (no MANAGE_TIMETABLE, or
                // the cover load failed in the loader) gives null, and the row then has no cover
                // strip.
                sheet.rows.forEachIndexed { index, row ->
                    AppGroupedSlice(index = index, count = sheet.rows.size, onClick = null) {
                            AbsentStaffRow(
                                row = row,
                                cover = sheet.cover[row.employeeId],
                                onArrangeCover = onArrangeCover
                            )
                        }
                }
            }
        }
    }
}

/** One-line summary under the "Not in today" title, e.g. "3 absent · 1 on
 *  leave · 1 on week off" — omits any status bucket that has no staff today. */
private fun summaryLine(sheet: AbsentStaffSheet): String {
    // The error is checked first, so an error state reads "Couldn't read the roster." even if rows
    // were left in it.
    if (sheet.errorMessage != null) return "Couldn't read the roster."
    if (sheet.rows.isEmpty()) return "Everybody is in today."
    // Example: the preview rows (two ABSENT, one ON_LEAVE, one null) give "2 absent · 1 on leave ·
    // 1 not marked". Buckets with zero staff are skipped, and a status outside these four strings
    // is counted in none of them.
    val parts = buildList {
        val absent = sheet.rows.count { it.status == "ABSENT" }
        if (absent > 0) add("$absent absent")
        val onLeave = sheet.rows.count { it.status == "ON_LEAVE" }
        if (onLeave > 0) add("$onLeave on leave")
        val weekOff = sheet.rows.count { it.status == "WEEK_OFF" }
        if (weekOff > 0) add("$weekOff on week off")
        val notMarked = sheet.rows.count { it.status == null }
        if (notMarked > 0) add("$notMarked not marked")
    }
    return parts.joinToString(" · ")
}

/**
 * One staff row: avatar, name, designation and status tag, plus a cover strip only when a cover
 * report is passed in.
 */
@Composable
private fun AbsentStaffRow(
    row: StaffRosterRow,
    cover: CoverNeeded?,
    onArrangeCover: (Long) -> Unit
) {
    val scheme = MaterialTheme.colorScheme
    val tints = MaterialTheme.extendedColors.tints
    // When the status tag doesn't fit inline, it drops under the
    // name/designation instead.
    val inlineChip = rowChipFitsInline()
    // A null or blank last name is dropped, so a last name of "" yields just the first name with
    // no trailing space.
    val name = listOfNotNull(row.firstName, row.lastName?.takeIf { it.isNotBlank() }).joinToString(" ")

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            PersonAvatar(name = name, photoUrl = row.photoUrl, size = 40.dp)
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                Text(
                    text = name,
                    color = scheme.onSurface,
                    fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.titleSmall
                )
                Text(
                    text = row.designation,
                    color = scheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
                // Exactly one of this call and the one after the column runs for a given
                // inlineChip, so the tag is drawn once: either under the designation or at the
                // row's end.
                if (!inlineChip) StaffStatusTag(status = row.status)
            }
            if (inlineChip) StaffStatusTag(status = row.status)
        }

        // The 52dp start padding equals the 40dp avatar plus the 12dp row spacing, which lines the
        // strip up under the name column.
        if (cover != null) {
            // FlowRow lets the Arrange cover pill wrap to a second line when
            // it doesn't fit beside the progress text.
            FlowRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 52.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                itemVerticalAlignment = Alignment.CenterVertically
            ) {
                // Example: with lessons 5 and open 2, the strip reads "2 of 5 periods need cover"
                // in amber and shows the pill. With open 0, it reads "All 5 periods arranged" in
                // teal and shows no pill.
                val done = cover.open == 0
                Text(
                    text = if (done) {
                        "All ${cover.lessons} periods arranged"
                    } else {
                        "${cover.open} of ${cover.lessons} periods need cover"
                    },
                    modifier = Modifier.weight(1f),
                    color = if (done) tints.teal.onColorContainer else tints.amber.onColorContainer,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelMedium
                )
                if (!done) {
                    // The callback receives cover.teacherId, not the employee id that keys the
                    // cover map.
                    AppOutlinedPill(
                        text = "Arrange cover",
                        icon = Icons.Outlined.SwapHoriz,
                        onClick = { onArrangeCover(cover.teacherId) }
                    )
                }
            }
        }
    }
}

/**
 * Maps a status string to a tag. Null and any unrecognised value both fall to "Not marked". Week
 * off uses the same grey tag style as unmarked, while Absent and On leave get amber and plum
 * tints.
 */
@Composable
private fun StaffStatusTag(status: String?) {
    val tints = MaterialTheme.extendedColors.tints
    when (status) {
        "ABSENT" -> AppTag("Absent", tints.amber.colorContainer, tints.amber.onColorContainer)
        "ON_LEAVE" -> AppTag("On leave", tints.plum.colorContainer, tints.plum.onColorContainer)
        "WEEK_OFF" -> AppGreyTag("Week off")
        else -> AppGreyTag("Not marked")
    }
}

// ── Previews ─────────────────────────────────────────────────────────────────

fun previewRow(id: Long, first: String, last: String?, designation: String, status: String?): StaffRosterRow =
    StaffRosterRow(
        id,
        "EMP-$id",
        designation,
        first,
        last,
        null,
        status,
        null,
        null,
        null
    )

/**
 * Sample state with two absent rows, one on leave and one unmarked, already in the loader's
 * rank-then-first-name order. It has no cover map, so no cover strips appear.
 */
fun previewAbsentStaff(): AbsentStaffSheet = AbsentStaffSheet(
    isLoading = false,
    rows = listOf(
        previewRow(1, "Ravi", "Sharma", "PGT Mathematics", "ABSENT"),
        previewRow(2, "Sunita", "Deshpande", "Vice Principal", "ABSENT"),
        previewRow(3, "Meena", "Kapoor", "Primary Teacher", "ON_LEAVE"),
        previewRow(4, "Amit", "Singh", "Laboratory Assistant", null)
    )
)

@Preview(widthDp = 400, heightDp = 700)
@Composable
private fun AbsentStaffSheetPreview() {
    // Light-theme render of the sample state; the preview after it renders the same state in dark
    // theme.
    AppTheme(darkTheme = false) { AbsentStaffSheetContent(sheet = previewAbsentStaff(), onDismiss = {}) }
}

@Preview(widthDp = 400, heightDp = 700)
@Composable
private fun AbsentStaffSheetDarkPreview() {
    AppTheme(darkTheme = true) { AbsentStaffSheetContent(sheet = previewAbsentStaff(), onDismiss = {}) }
}

@Preview(widthDp = 400, heightDp = 360)
@Composable
private fun AbsentStaffSheetLoadingPreview() {
    AppTheme(darkTheme = false) {
        // isLoading true shows the header shimmer bar and four placeholder rows.
        AbsentStaffSheetContent(sheet = AbsentStaffSheet(isLoading = true), onDismiss = {})
    }
}

@Preview(widthDp = 400, heightDp = 320)
@Composable
private fun AbsentStaffSheetEmptyPreview() {
    // Not loading with no rows: the summary reads "Everybody is in today." and the body draws
    // nothing.
    AppTheme(darkTheme = false) { AbsentStaffSheetContent(sheet = AbsentStaffSheet(isLoading = false), onDismiss = {}) }
}

@Preview(widthDp = 400, heightDp = 700)
@Composable
private fun AbsentStaffSheetWithCoverPreview() {
    AppTheme(darkTheme = false) {
        // The cover strip appears only if the row's employeeId equals the map key 1L. Tapping
        // Arrange cover would pass teacherId 1 to the default no-op callback.
        AbsentStaffSheetContent(
            sheet = AbsentStaffSheet(
                isLoading = false,
                rows = listOf(
                    previewRow(1, "Ravi", "Sharma", "PGT Mathematics", "ABSENT")
                ),
                cover = mapOf(
                    1L to CoverNeeded(
                        teacherId = 1,
                        employeeId = 1,
                        name = "Ravi Sharma",
                        status = "ABSENT",
                        lessons = 5,
                        arranged = 0
                    )
                )
            ),
            onDismiss = {}
        )
    }
}

@FontScalePreviews
@Composable
private fun AbsentStaffSheetFontScalePreview() {
    AppTheme(darkTheme = false) {
        // Reuses the cover preview under the FontScalePreviews configurations to check wrapping of
        // the tag and the Arrange cover pill, wrapped in a second light AppTheme.
        AbsentStaffSheetWithCoverPreview()
    }
}
