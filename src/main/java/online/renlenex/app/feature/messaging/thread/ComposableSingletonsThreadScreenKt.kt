/*
 * Renders ThreadContent in fixed preview scenarios, each built from previewConversation and a
 * hand-made ThreadState with do-nothing callbacks. Separately, a top-level composable lambda draws
 * a back-arrow icon.
 */
package online.renlenex.app.feature.messaging.thread

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.appNavyInk

/**
 * Preview content for [ThreadContent], one @Composable per scenario.
 */
internal object ComposableSingletonsThreadScreenKt {

    @Composable
    fun PreviewDefault_cachedConversation() {
        // Each no-op callback is wrapped in remember, so the same lambda instance is kept across
        // recompositions. Taps and intents in a preview have no effect.
        ThreadContent(
            state = ThreadState(
                1,
                previewConversation(),
                false,
                draft = "He can collect his books",
            ),
            onIntent = remember { {} },
            onNavigateBack = remember { {} },
            onSnackbarDismissed = remember { {} },
        )
    }

    @Composable
    fun PreviewLoading_shimmerShown() {
        // Passes includeBurst = false to previewConversation, unlike the default scenario. No
        // draft is given.
        ThreadContent(
            state = ThreadState(1, previewConversation(includeBurst = false), false),
            onIntent = remember { {} },
            onNavigateBack = remember { {} },
            onSnackbarDismissed = remember { {} },
        )
    }

    @Composable
    fun PreviewEmpty_noMessagesYet() {
        // The copy keeps every other conversation field but replaces messages with an empty list.
        ThreadContent(
            state = ThreadState(
                1,
                previewConversation().copy(messages = emptyList()),
                false,
            ),
            onIntent = remember { {} },
            onNavigateBack = remember { {} },
            onSnackbarDismissed = remember { {} },
        )
    }

    @Composable
    fun PreviewCompleted_bookExchanged() {
        // This state matches the loading scenario's argument for argument.
        ThreadContent(
            state = ThreadState(1, previewConversation(includeBurst = false), false),
            onIntent = remember { {} },
            onNavigateBack = remember { {} },
            onSnackbarDismissed = remember { {} },
        )
    }
}

/**
 * The AutoMirrored arrow flips in right-to-left layouts. "Back" is the label that accessibility
 * services read.
 */
internal val LambdaBox1: @Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Back", modifier = Modifier.size(20.dp), tint = appNavyInk()) }
}
