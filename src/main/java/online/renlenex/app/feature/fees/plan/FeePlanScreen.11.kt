package online.renlenex.app.feature.fees.plan

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Widths from here up show the per-class table instead of the per-head view.
private val TABLE_BREAKPOINT = 600.dp

@Composable
private fun PlanBody(
    state: FeePlanState,
    onIntent: (FeePlanIntent) -> Unit,
) {
    BoxWithConstraints {
        // Computed from the space this box actually gets, not the screen size, so the same check
        // also drives the side padding and the choice between table and per-head view below.
        val wide = maxWidth >= TABLE_BREAKPOINT
        Column(
            modifier = Modifier
                .widthIn(max = 1100.dp)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = if (wide) 24.dp else 16.dp)
                .padding(top = 16.dp, bottom = 32.dp),
            verticalArrangement = Arrangement.Top,
        ) {
            // ── Toolbar: year + actions ───────────────────────────────────────
            Toolbar(state, wide, onIntent)

            Spacer(Modifier.height(16.dp))

            // ── Last-save banner — surfaces error / mismatch / success ────────
            AnimatedVisibility(
                visible = state.saveError != null,
                enter = fadeIn() + expandVertically(),
                exit = fadeOut() + shrinkVertically(),
            ) {
                // The spacer sits inside the animated block so the gap appears and collapses
                // together with the banner.
                Column {
                    Banner(
                        title = "Couldn’t save",
                        body = state.saveError.orEmpty(),
                        tone = BannerTone.Warn,
                    )
                    Spacer(Modifier.height(12.dp))
                }
            }

            AnimatedVisibility(
                visible = state.lastSave != null,
                enter = fadeIn() + expandVertically(),
                exit = fadeOut() + shrinkVertically(),
            ) {
                Column {
                    // Re-read and null-checked here because the content stays composed while the
                    // exit animation runs, and by then lastSave may already be null. The local val
                    // also allows the smart cast.
                    val res = state.lastSave
                    if (res != null) {
                        // Rejections take precedence: a save that wrote nothing but rejected rows
                        // still warns instead of reporting "Nothing to save".
                        val tone = when {
                            res.rejected.isNotEmpty() -> BannerTone.Warn
                            res.written == 0 -> BannerTone.Info
                            else -> BannerTone.Success
                        }
                        val title = when {
                            res.rejected.isNotEmpty() -> "Saved with ${res.rejected.size} rejected"
                            res.written == 0 -> "Nothing to save"
                            else -> "Saved"
                        }
                        // Joins only the parts that are non-zero. Example: written 5, skipped 2
                        // and rejected a, b, c, d give "Wrote 5 · 2 unchanged  ·  a · b · c (+1
                        // more)". Rejections get a wider separator, and at most three are listed.
                        val detail = buildString {
                            if (res.written > 0) append("Wrote ${res.written}")
                            if (res.skipped > 0) {
                                if (isNotEmpty()) append(" · ")
                                append("${res.skipped} unchanged")
                            }
                            if (res.rejected.isNotEmpty()) {
                                if (isNotEmpty()) append("  ·  ")
                                append(res.rejected.take(3).joinToString(" · "))
                                if (res.rejected.size > 3) append(" (+${res.rejected.size - 3} more)")
                            }
                            // Reached only when nothing was written, none were skipped and none
                            // were rejected.
                            if (isEmpty()) append("All matches its existing value.")
                        }
                        Banner(
                            title = title,
                            body = detail,
                            tone = tone,
                        )
                        Spacer(Modifier.height(12.dp))
                    }
                }
            }

            val plan = state.plan
            val classes = plan?.classes.orEmpty()
            // Order matters: a missing plan or a year with no classes shows the class message even
            // when there are also no heads, since heads can't be priced without classes.
            when {
                classes.isEmpty() -> {
                    EmptyState(
                        title = "No classes for ${state.academicYear}",
                        body = "Create the classes for this year first, then come back to set what each one is charged.",
                    )
                }
                state.columns.isEmpty() -> {
                    EmptyState(
                        title = "No fee heads yet",
                        body = "Add your first fee head — Tuition, Transport, Books — then fill in each class's amount and save.",
                    )
                }
                else -> {
                    SummaryStrip(state, classes, wide)
                    Spacer(Modifier.height(16.dp))

                    if (wide) {
                        PlanTable(state, classes, onIntent)
                    } else {
                        HeadView(state, classes, onIntent)
                    }
                }
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun Toolbar(state: FeePlanState, wide: Boolean, onIntent: (FeePlanIntent) -> Unit) {
    // When wide, 99 acts as no limit so everything stays on one row. When narrow, two items per
    // row wrap the toolbar.
    FlowRow(
        verticalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterVertically),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        maxItemsInEachRow = if (wide) 99 else 2,
        modifier = Modifier.fillMaxWidth(),
    ) {
        // ── Year selector (menu) ──────────────────────────────────────────
        Column(modifier = Modifier.width(180.dp)) {
            // indexOf gives -1 when the current year is not among availableYears.
            ValidatedDropdownField(
                options = state.availableYears,
                selected = state.academicYear,
                // A cleared selection sends nothing.
                onSelect = { year -> if (year != null) onIntent(FeePlanIntent.AcademicYearChanged(year)) },
                selectedKey = state.availableYears.indexOf(state.academicYear),
                label = "Academic year",
            )
        }

        // ── New head ──────────────────────────────────────────────────────
        Button(
            onClick = { onIntent(FeePlanIntent.AddHeadDraft) },
            enabled = state.plan != null,
        ) { Text("+ New head") }

        // ── Save ──────────────────────────────────────────────────────────
        SuspendButton(
            onClickSuspend = { onIntent(FeePlanIntent.SaveAll) },
            text = "Save",
            enabledOverride = state.dirtyCount > 0,
        )

        // ── Refresh ───────────────────────────────────────────────────────
        TextButton(onClick = { onIntent(FeePlanIntent.Refresh) }) { Text("Refresh") }

        // Takes the leftover width so the status pill is pushed to the end of its row.
        Spacer(Modifier.weight(1f))

        // ── Status pill ──────────────────────────────────────────────────
        StatusPill(dirtyCount = state.dirtyCount)
    }
}

@Composable
private fun StatusPill(dirtyCount: Int) {
    // Pairs the tone with its label so the colours and the text always agree. A count of zero or
    // below reads as saved.
    val tone = if (dirtyCount > 0) {
        BannerTone.Warn to "$dirtyCount unsaved"
    } else {
        BannerTone.Success to "All changes saved"
    }
    // A 999.dp radius exceeds half the height, so the corners round fully into pill ends.
    Surface(
        color = tone.first.container,
        shape = RoundedCornerShape(999.dp),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // An 8.dp square with fully rounded corners, drawn as the coloured status dot.
            Surface(
                color = tone.first.accent,
                shape = RoundedCornerShape(999.dp),
                modifier = Modifier.size(8.dp),
            ) {}
            Spacer(Modifier.width(8.dp))
            Text(tone.second, color = tone.first.onContainer, style = MaterialTheme.typography.bodySmall)
        }
    }
}

@Composable
private fun EmptyState(title: String, body: String) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            title,
            style = MaterialTheme.typography.titleMedium,
            color = PurpleDeep,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            body,
            style = MaterialTheme.typography.bodyMedium,
            color = InkMuted,
        )
    }
}
