/*
 * Sealed set of homework-today intents, so handlers can match every case exhaustively.
 */
package online.renlenex.app.feature.homework

import online.renlenex.app.core.mvi.UiIntent

sealed interface HomeworkTodayIntent : UiIntent {
    /** Loads the screen's data. */
    data object Load : HomeworkTodayIntent
}
