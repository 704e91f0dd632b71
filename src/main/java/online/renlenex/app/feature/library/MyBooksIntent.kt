package online.renlenex.app.feature.library

import online.renlenex.app.core.mvi.UiIntent

/** What the My-Books screen can do. */

sealed interface MyBooksIntent : UiIntent {
    /** Reload the screen. */
    data object Refresh : MyBooksIntent
}
