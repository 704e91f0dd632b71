/*
 * Three composable lambdas each render ConversationsSegment from a hand-built MessagingState,
 * inside a Box filled with the theme background colour. The callbacks are no-ops, so nothing shown
 * reacts to input. A change to ConversationsSegment's parameters must be made in all three.
 */
package online.renlenex.app.feature.messaging

import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import online.renlenex.app.domain.model.ThreadScope

// Preview content for ConversationsSegment: threads with unread items, an empty scope, and threads without a scope.
@Suppress("unused")
internal object ComposableSingletonsConversationsSegment {
    internal val myClassesThreadsPreview: @Composable () -> Unit = {
            androidx.compose.foundation.layout.Box(Modifier.background(androidx.compose.material3.MaterialTheme.colorScheme.background)) {
                // The unread count of 2 is set directly here, not counted from previewThreads().
                ConversationsSegment(
                    MessagingState(
                        isLoading = false, threads = previewThreads(),
                        threadScope = ThreadScope.MY_CLASSES, unreadThreads = 2,
                    ),
                    onIntent = {}, onOpenThread = {},
                    panes = false,
                )
            }
        }

    internal val myClassesEmptyPreview: @Composable () -> Unit = {
            androidx.compose.foundation.layout.Box(Modifier.background(androidx.compose.material3.MaterialTheme.colorScheme.background)) {
                // Leaving threads and unreadThreads unset makes this preview show whatever
                // MessagingState defaults to for them.
                ConversationsSegment(
                    MessagingState(isLoading = false, threadScope = ThreadScope.MY_CLASSES), onIntent = {}, onOpenThread = {},
                    panes = false,
                )
            }
        }

    internal val defaultScopeThreadsPreview: @Composable () -> Unit = {
            androidx.compose.foundation.layout.Box(Modifier.background(androidx.compose.material3.MaterialTheme.colorScheme.background)) {
                // Omitting threadScope takes MessagingState's default scope, the only difference
                // from the first preview's arguments.
                ConversationsSegment(
                    MessagingState(isLoading = false, threads = previewThreads(), unreadThreads = 2), onIntent = {}, onOpenThread = {},
                    panes = false,
                )
            }
        }
}
