package online.renlenex.app.feature.homework

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType

// Lazy list content of the phone layout: day strip, error banner, empty-day message and one card per class.
private fun homeworkItems(
    state: HomeworkState,
    onIntent: (HomeworkIntent) -> Unit,
    lazyColumn: LazyListScope,
) {
    lazyColumn.item {
        HomeworkDayStrip(
            days = stripDays(state.today),
            current = state.day,
            today = state.today,
            onDaySelected = remember(onIntent) {
                { date -> onIntent(HomeworkIntent.SelectDay(date)) }
            },
        )
    }
    state.error?.let { msg ->
        lazyColumn.item {
            AppBanner(
                message = msg,
                type = AppBannerType.Error,
                modifier = Modifier.padding(horizontal = 16.dp),
                onDismiss = remember(onIntent) { { onIntent(HomeworkIntent.DismissError) } },
            )
        }
    }
    val diary = state.diary
    // The message shows only for an empty diary, and items below then adds nothing.
    if (diary.isEmpty()) {
        lazyColumn.item {
            // Falls back to "this day" when no day is selected or inSentence returns null.
            val whichDay = state.day?.let { inSentence(dayHeading(it.toString(), state.today)) ?: "this day" }
                ?: "this day"
            Text(
                "Nothing set for $whichDay.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 24.dp),
            )
        }
    }
    // Keys must be unique, because Compose throws on duplicate keys, so classId cannot repeat
    // within the diary. Keying by class keeps each card's state with its class when the list
    // changes.
    lazyColumn.items(
        diary,
        key = { it.classId },
    ) { entry ->
        val isFirst = entry === diary.first()
        // Order matters: an entry with an error shows the error card even while it is also
        // loading.
        when {
            entry.error != null -> HomeworkClassCard(
                entry = entry,
                dueLabel = state.day?.let { dueClock(state.today, entry, state) },
                hero = false,
                onRetry = remember(onIntent, entry.classId) {
                    { onIntent(HomeworkIntent.RetryClass(entry.classId)) }
                },
                onToggleDone = remember(onIntent, entry.classId) {
                    { id, isDone -> onIntent(HomeworkIntent.SetDone(id, isDone)) }
                },
                updatingFor = state.updatingAssignment[entry.classId],
            )

            entry.isLoading -> ClardCardLoadingPlaceholder(
                isFirstCard = isFirst
            )

            else -> {
                // Only a loaded first entry is drawn as the hero. An errored or loading first
                // entry never is.
                if (isFirst) {
                    HomeworkClassCard(
                        entry = entry,
                        dueLabel = state.day?.let { dueClock(state.today, entry, state) },
                        hero = true,
                        onRetry = remember(onIntent, entry.classId) {
                            { onIntent(HomeworkIntent.RetryClass(entry.classId)) }
                        },
                        onToggleDone = remember(onIntent, entry.classId) {
                            { id, isDone ->
                                onIntent(
                                    HomeworkIntent.SetDone(
                                        id,
                                        isDone
                                    )
                                )
                            }
                        },
                        updatingFor = state.updatingAssignment[entry.classId],
                    )
                } else {

                    HomeworkClassCard(
                        entry = entry,
                        dueLabel = state.day?.let { dueClock(state.today, entry, state) },
                        hero = false,
                        onRetry = remember(onIntent, entry.classId) {
                            { onIntent(HomeworkIntent.RetryClass(entry.classId)) }
                        },
                        onToggleDone = remember(onIntent, entry.classId) {
                            { id, isDone ->
                                onIntent(
                                    HomeworkIntent.SetDone(
                                        id,
                                        isDone
                                    )
                                )
                            }
                        },
                        updatingFor = state.updatingAssignment[entry.classId],
                    )
                }
            }
        }
    }
}
