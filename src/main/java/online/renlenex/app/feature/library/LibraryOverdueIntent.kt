/*
 * User intents: reload the loans, switch which borrowers are shown, or request printing.
 */
package online.renlenex.app.feature.library

import online.renlenex.app.core.mvi.UiIntent

sealed interface LibraryOverdueIntent : UiIntent {
    data object Refresh : LibraryOverdueIntent
    data class Filter(val filter: OverdueFilter) : LibraryOverdueIntent
    data object Print : LibraryOverdueIntent
}
