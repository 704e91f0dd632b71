/*
 * Three fixed composable lambdas each draw MessagingHomeContent over the theme background, aligned
 * to the top start, with a different copy of previewState. Every intent and guardian-contact
 * callback is a no-op, so the content renders but never reacts to input. The states cover the
 * Activity segment with one pending message, the Activity segment while loading, and the
 * ClassStreams segment. Each lambda runs the same skip check before drawing.
 */
package online.renlenex.app.feature.messaging

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import online.renlenex.app.domain.model.MessageStatus

public object ComposableSingletonsMessagingHomeScreenKt {
    /**
     * Shows the Activity segment with the log taken from previewLog, altered so that one entry is
     * pending.
     */
    public val lambda_1862698385: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1862698385, false) { composer, changed ->
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                Box(
                    modifier = Modifier.background(MaterialTheme.colorScheme.background),
                    contentAlignment = Alignment.TopStart,
                ) {
                    MessagingHomeContent(
                        state = previewState().copy(
                            segment = MessagingSegment.Activity,
                            // Entry 5 of the preview log is shown as still pending
                            log = previewLog().map {
                                // Only the entry with id 5 is replaced, every other entry passes
                                // through as it is, and a log with no such id comes out unchanged.
                                if (it.id == 5L) it.copy(status = MessageStatus.PENDING) else it
                            },
                        ),
                        onIntent = {},
                        false,
                        onContactGuardian = {},
                    )
                }
            } else {
                // Skipping to the group end keeps the composer's position consistent when the body
                // is not executed.
                composer.skipToGroupEnd()
            }
        }

    /**
     * Uses the same layout with isLoading set to true, so the Activity segment is shown in its
     * loading state.
     */
    public val lambda_1594347321: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1594347321, false) { composer, changed ->
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                Box(
                    modifier = Modifier.background(MaterialTheme.colorScheme.background),
                    contentAlignment = Alignment.TopStart,
                ) {
                    MessagingHomeContent(
                        state = previewState().copy(
                            segment = MessagingSegment.Activity,
                            isLoading = true,
                        ),
                        onIntent = {},
                        false,
                        onContactGuardian = {},
                    )
                }
            } else {
                composer.skipToGroupEnd()
            }
        }

    /**
     * Shows the ClassStreams segment and leaves the rest of previewState untouched.
     */
    public val lambda_1023713153: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1023713153, false) { composer, changed ->
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                Box(
                    modifier = Modifier.background(MaterialTheme.colorScheme.background),
                    contentAlignment = Alignment.TopStart,
                ) {
                    MessagingHomeContent(
                        state = previewState()
                            .copy(segment = MessagingSegment.ClassStreams),
                        onIntent = {},
                        false,
                        onContactGuardian = {},
                    )
                }
            } else {
                composer.skipToGroupEnd()
            }
        }
}
