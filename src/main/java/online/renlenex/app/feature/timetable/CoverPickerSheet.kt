/*
 * Renders the picker for choosing who covers one lesson, or for recording that the class is merged
 * or cancelled instead. CoverPickerSheet puts CoverPickerBody inside a sheet or dialog. The body
 * reads everything from CoverState and only reports user actions as CoverIntent values through
 * onIntent, so the handler of those intents owns every state change. Its middle section is one of
 * three views: the reason form, a loading shimmer, or the ranked candidate list. Each candidate
 * row is drawn by CandidateRowContent. The fixture function builds sample states for the previews
 * at the bottom.
 */
package online.renlenex.app.feature.timetable

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.CallMerge
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.CoverCandidate
import online.renlenex.app.domain.model.CoverCandidates
import online.renlenex.app.domain.model.CoverPeriod
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppGreyTag
import online.renlenex.app.ui.component.AppGroupedRow
import online.renlenex.app.ui.component.AppOutlinedPill
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppSheetOrDialog
import online.renlenex.app.ui.component.AppTag
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.PersonAvatar
import online.renlenex.app.ui.component.SquareIconButton
import online.renlenex.app.ui.component.dismissKeyboardOnTap
import online.renlenex.app.ui.preview.FontScalePreviews

/**
 * The cover picker: assign a cover (or merge/cancel instead) for one lesson.
 */
@Composable
fun CoverPickerSheet(
    lesson: CoverPeriod,
    state: CoverState,
    onIntent: (CoverIntent) -> Unit,
) = AppSheetOrDialog(onDismiss = { onIntent(CoverIntent.ClosePicker) }) {
    // Every dismissal of the sheet or dialog sends ClosePicker, the same intent as the header's
    // close button. Taps inside the body go through dismissKeyboardOnTap.
    Box(Modifier.dismissKeyboardOnTap()) { CoverPickerBody(lesson, state, onIntent) }
}

/**
 * CoverPickerBody is separate from the sheet wrapper so the previews can render the content
 * without AppSheetOrDialog. The flags are checked in order: reasonOpen wins over
 * candidatesLoading, and candidatesLoading wins over the list.
 */
@Composable
fun CoverPickerBody(
    lesson: CoverPeriod,
    state: CoverState,
    onIntent: (CoverIntent) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme

    Column(
        Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // ── Header ──
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Column(Modifier.weight(1f)) {
                // listOfNotNull drops whichever of the subject name and class label is null. For
                // example, "Maths" and "5-A" become "Maths 5-A", one null leaves the other alone,
                // and both null leave an empty subject after the separator.
                val subject = listOfNotNull(lesson.subjectName, classLabel(lesson)).joinToString(" ")
                Text(
                    "Cover ${periodShortLabel(lesson.label)} · $subject",
                    style = MaterialTheme.typography.titleMedium,
                    color = scheme.onSurface,
                    fontWeight = FontWeight.ExtraBold,
                )
                // The date part appears only once state.day is set. Without it the subtitle is
                // just the lesson's start time, with no leading separator.
                Text(
                    listOfNotNull(
                        state.day?.let { shortDate(it.onDate, it.dayOfWeek) },
                        lesson.startTime,
                    ).joinToString(" · "),
                    style = MaterialTheme.typography.bodySmall,
                    color = scheme.onSurfaceVariant,
                )
            }
            SquareIconButton(Icons.Outlined.Close, "Close") { onIntent(CoverIntent.ClosePicker) }
        }

        // ── Candidate list | reason block ──
        if (state.reasonOpen) {
            // While the reason form is open it replaces the candidate list, and the off-ramp pills
            // below are hidden too.
            ReasonBlock(state, onIntent)
        } else if (state.candidatesLoading) {
            AppRowsShimmer(rows = 3)
        } else {
            // The list reports only a teacher id. The lesson's timetable entry id is added here,
            // so each Assign intent pairs the two. Rows are disabled while state.assigning is
            // true.
            CandidateList(
                candidates = state.candidates,
                busy = state.assigning,
                onPick = { teacherId -> onIntent(CoverIntent.Assign(lesson.timetableEntryId, teacherId)) },
            )
        }

        // ── The off-ramp ──
        if (!state.reasonOpen) {
            // This row is shown only when the reason form is closed, because the form has its own
            // Back button. Both pills are disabled during an assignment, so nothing new can be
            // dispatched while one runs.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                AppOutlinedPill(
                    label = "Merge or cancel instead",
                    icon = Icons.AutoMirrored.Outlined.CallMerge,
                    enabled = !state.assigning,
                    onClick = { onIntent(CoverIntent.OpenReason) },
                )
                // Remove cover appears only when the lesson already has a cover, and it sends that
                // cover's id rather than the lesson's timetable entry id.
                lesson.cover?.let { cover ->
                    AppOutlinedPill(
                        label = "Remove cover",
                        icon = null,
                        enabled = !state.assigning,
                        onClick = { onIntent(CoverIntent.Remove(cover.id)) },
                    )
                }
            }
        }
    }
}

/**
 * A null candidates value renders nothing at all. The caller shows the shimmer while loading, so
 * null here only means nothing is shown yet. An empty result gets a message instead of a list.
 */
@Composable
private fun CandidateList(
    candidates: CoverCandidates?,
    busy: Boolean,
    onPick: (Long) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme

    when {
        candidates == null -> Unit
        candidates.isEmpty -> Text(
            "There are no teaching staff on this campus yet.",
            style = MaterialTheme.typography.bodyMedium,
            color = scheme.onSurfaceVariant,
        )
        else -> {
            // Free candidates come first, followed by unavailable ones, each group in the order
            // received.
            val ranked = candidates.free + candidates.unavailable
            Column(
                Modifier
                    .heightIn(max = 380.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // When no one is free, this note sits above the list, and every row below it is
                // disabled.
                if (candidates.free.isEmpty()) {
                    Text(
                        "Everybody is teaching this period.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = scheme.onSurfaceVariant,
                    )
                }
                Column {
                    // Each row gets its index and the combined count, so AppGroupedRow places free
                    // and unavailable rows in a single group. For example, 2 free and 3
                    // unavailable give indexes 0 to 4 of size 5.
                    ranked.forEachIndexed { index, candidate ->
                        // Only free candidates can be picked, and not while an assignment is running.
                        val enabled = candidate.isFree && !busy
                        AppGroupedRow(
                            index,
                            ranked.size,
                            if (enabled) { { onPick(candidate.teacherId) } } else null,
                        ) {
                            CandidateRowContent(candidate)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun RowScope.CandidateRowContent(candidate: CoverCandidate) {
    val scheme = MaterialTheme.colorScheme
    val tints = MaterialTheme.extendedColors.tints
    // Unavailable candidates get their avatar drawn at 0.55 alpha and their name in the variant
    // colour, so they read as dimmed next to free ones.
    val alpha = if (candidate.isFree) 1f else 0.55f

    PersonAvatar(
        candidate.name,
        null,
        size = 36.dp,
        alpha = alpha,
    )

    Column(Modifier.weight(1f)) {
        Text(
            candidate.name,
            style = MaterialTheme.typography.titleSmall,
            color = if (candidate.isFree) scheme.onSurface else scheme.onSurfaceVariant,
            fontWeight = FontWeight.ExtraBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // A non-null unavailableReason always wins. Otherwise the text says the person is free,
        // adding "teaches this class" when that flag is set.
        val blurb = candidate.unavailableReason
            ?: if (candidate.teachesThisClass) "Free this period · teaches this class" else "Free this period"
        Text(
            blurb,
            style = MaterialTheme.typography.bodySmall,
            color = scheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }

    // Availability is matched as a raw string. Any value other than FREE, ON_COVER or AWAY, such
    // as the fixture's TEACHING, falls through to the grey Busy tag.
    when (candidate.availability) {
        "FREE" -> AppTag("Free", tints.teal.colorContainer, tints.teal.onColorContainer)
        "ON_COVER" -> AppTag("On cover", tints.amber.colorContainer, tints.amber.onColorContainer)
        "AWAY" -> AppGreyTag("Away")
        else -> AppGreyTag("Busy")
    }
}

// ── Merge / cancel instead ──

@Composable
private fun ReasonBlock(state: CoverState, onIntent: (CoverIntent) -> Unit) {
    // The draft lives in state, so every keystroke goes out as SetReason and comes back through
    // reasonDraft.
    val scheme = MaterialTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(
            "What happens to the class instead?",
            style = MaterialTheme.typography.bodyMedium,
            color = scheme.onSurfaceVariant,
        )
        AppTextField(
            value = state.reasonDraft,
            onValueChange = { onIntent(CoverIntent.SetReason(it)) },
            label = "Arrangement",
            placeholder = "Merged with 1st-B",
        )
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Save needs non-blank text (whitespace alone keeps it disabled) and no assignment
            // running. While assigning, it shows its loading state instead.
            AppButton(
                text = "Save",
                onClick = { onIntent(CoverIntent.SaveReason) },
                modifier = Modifier.weight(1f),
                enabled = state.reasonDraft.isNotBlank() && !state.assigning,
                loading = state.assigning,
            )
            // Back dispatches ClosePicker, the same intent as the header's close button.
            AppButton(
                text = "Back",
                onClick = { onIntent(CoverIntent.ClosePicker) },
                variant = AppButtonVariant.Text,
                fullWidth = false,
            )
        }
    }
}

// ── Fixtures ──

fun samplePickerState(
    loading: Boolean = false,
    reason: Boolean = false,
    nobodyFree: Boolean = false,
): CoverState {
    // The fixture takes the second period of the sample day as the lesson being picked for, and
    // pickingFor is what the previews unwrap with !!.
    val lesson = sampleCoverDay(false).periods[1]
    return sampleCoverState(false).copy(
        pickingFor = lesson,
        candidatesLoading = loading,
        candidates = if (loading) {
            null
        } else {
            CoverCandidates(
                timetableEntryId = 12,
                onDate = "2026-09-15",
                startTime = "08:40",
                endTime = "09:20",
                free = if (nobodyFree) {
                    emptyList()
                } else {
                    listOf(
                        CoverCandidate(5, 50, "Rina Kapoor", "Teacher", "FREE", null, teachesThisClass = true),
                        CoverCandidate(6, 51, "Mala Iyer", "Teacher", "FREE", null, teachesThisClass = false),
                    )
                },
                unavailable = listOf(
                    CoverCandidate(9, 52, "Sunita Rawat", "Teacher", "ON_COVER", "Nursery-A", false),
                    CoverCandidate(7, 53, "Leela Joshi", "Teacher", "TEACHING", "Class 5-A", false),
                    CoverCandidate(8, 54, "Neha Sethi", "Teacher", "AWAY", null, false),
                ),
            )
        },
        reasonOpen = reason,
    )
}

@Preview
@Composable
private fun CoverPickerPreview() {
    // samplePickerState is called twice with the same arguments: once for the lesson and once for
    // the state. Both calls must agree for the header to match the candidates.
    AppTheme(darkTheme = false) { CoverPickerBody(samplePickerState().pickingFor!!, samplePickerState(), {}) }
}

@Preview
@Composable
private fun CoverPickerNobodyFreePreview() {
    AppTheme(darkTheme = false) {
        // Same arguments are passed to both fixture calls, so the lesson and state describe the
        // same empty-free case.
        CoverPickerBody(samplePickerState(nobodyFree = true).pickingFor!!, samplePickerState(nobodyFree = true), {})
    }
}

@Preview
@Composable
private fun CoverPickerReasonPreview() {
    AppTheme(darkTheme = false) {
        // With reasonOpen set, this preview shows only the header and the reason form.
        CoverPickerBody(samplePickerState(reason = true).pickingFor!!, samplePickerState(reason = true), {})
    }
}

@Preview
@Composable
private fun CoverPickerDarkPreview() {
    // Same content as the light preview, under the dark theme.
    AppTheme(darkTheme = true) { CoverPickerBody(samplePickerState().pickingFor!!, samplePickerState(), {}) }
}

@FontScalePreviews
@Composable
private fun CoverPickerFontScalePreview() {
    // FontScalePreviews renders the default state at several font scales. This checks that the
    // ellipsized single-line names and blurbs hold up.
    AppTheme(darkTheme = false) { CoverPickerBody(samplePickerState().pickingFor!!, samplePickerState(), {}) }
}
