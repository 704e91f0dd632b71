package online.renlenex.app.feature.onboarding

import androidx.compose.runtime.Composable

/**
 * Fixed FirstRunContent setups built from previewStatus, each with no-op actions and ping.
 */
object ComposableSingletonsFirstRunScreen {

    internal val lambda1626344996: @Composable () -> Unit = {
        val state = previewStatus(devUsers = 14)
        FirstRunContent(
            backendOnline = state,
            demoMode = false,
            hasAccounts = false,
            actions = FirstRunActions(),
            onPing = {},
        )
    }

    /**
     * The only setup with demo mode and existing accounts, adding 12 demo accounts.
     */
    internal val lambda1582797531: @Composable () -> Unit = {
        val state = previewStatus(devUsers = 14, demoAccounts = 12)
        FirstRunContent(
            backendOnline = state,
            demoMode = true,
            hasAccounts = true,
            actions = FirstRunActions(),
            onPing = {},
        )
    }

    /**
     * Uses previewStatus defaults, with no counts passed.
     */
    internal val lambda385021261: @Composable () -> Unit = {
        val state = previewStatus()
        FirstRunContent(
            backendOnline = state,
            demoMode = false,
            hasAccounts = false,
            actions = FirstRunActions(),
            onPing = {},
        )
    }
}
