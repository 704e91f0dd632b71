package online.renlenex.app.ui.component

import androidx.compose.runtime.Composable

/** Compose-compiler-generated stable-lambda holders for the composables in AppStableSlot.kt. */
object ComposableSingletonsAppStableSlotKt {
    /**
     * One shared instance, so the slot receives the identical skeleton lambda each time.
     */
    internal val skeletonBlock: @Composable () -> Unit = @Composable {
        AppSkeletonBlock()
    }
}
