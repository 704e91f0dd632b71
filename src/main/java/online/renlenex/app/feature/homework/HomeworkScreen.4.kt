package online.renlenex.app.feature.homework

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppPanelCardV2

/**
 * Wide layout: a left list column, a divider, and a right pane with day navigation,
 * an optional error banner and one panel per day for the selected class.
 */
@Composable
private fun WideHomework(state: HomeworkState, onIntent: (HomeworkIntent) -> Unit) {
    val t = MaterialTheme.colorScheme
    val selId = state.selectedClass
    Row(
        Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        LazyColumn(
            Modifier.width(260.dp).fillMaxHeight().background(t.surface),
        ) {
            // The list scope is passed in explicitly so the helper can add items to this
            // LazyColumn.
            wideHomeworkLazyContent(state, selId, onIntent, t, this)
        }
        HorizontalDividerVertical()
        // weight(1f) lets this pane take all the width left after the 260 dp list and the divider.
        Column(
            Modifier.weight(1f).fillMaxHeight()
                .verticalScroll(rememberScrollState()).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Day navigation: ◀ [range] ▶
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Back is never disabled here, so this screen sets no lower limit on how far back
                // the range can move.
                IconButton(onClick = { onIntent(HomeworkIntent.ShiftDays(-3)) }) {
                    Icon(Icons.Filled.ChevronLeft, "Previous days")
                }
                val days = state.wideDays
                // An empty day list shows a blank label rather than a range, because first() and
                // last() would throw on an empty list.
                Text(
                    if (days.isEmpty()) ""
                    else "${dayWithMonth(days.first())} – ${dayWithMonth(days.last())}",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleSmall,
                )
                // ▶ is enabled only while the current day is before today
                val canForward = state.day != null && state.today != null && state.day!! < state.today!!
                // Both steps are 3 days, so a back step followed by a forward step returns to the
                // same range.
                IconButton(onClick = { onIntent(HomeworkIntent.ShiftDays(3)) }, enabled = canForward) {
                    Icon(Icons.Filled.ChevronRight, "Next days")
                }
                Spacer(Modifier.weight(1f))
            }

            state.error?.let {
                AppBanner(it, AppBannerType.Error, onDismiss = { onIntent(HomeworkIntent.DismissError) })
            }

            // With no class selected, only the navigation row and the banner show, and no day
            // columns.
            if (selId != null) {
                // One column per shown day, side by side
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    for (d in state.wideDays) {
                        val dayStr = d.toString()
                        // When today is null, no column counts as today.
                        val isToday = d == state.today
                        // weight(1f) gives every shown day an equal share of the pane width.
                        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            Text(
                                dayHeading(dayStr, state.today).uppercase(),
                                style = MaterialTheme.typography.labelMedium,
                                color = t.onSurfaceVariant,
                                fontWeight = FontWeight.Bold,
                            )
                            // Null when the selected class has no entry for this day; the panel is
                            // still drawn and gets the null.
                            val dayCls = diaryFor(dayStr, state.options, state.entries, isToday)
                                .firstOrNull { it.classId == selId.classId }
                            AppPanelCardV2(Modifier.fillMaxWidth()) {
                                wideHomeworkClassPanel(dayCls, t, state, onIntent, this)
                            }
                        }
                    }
                }
            }
        }
    }
}
