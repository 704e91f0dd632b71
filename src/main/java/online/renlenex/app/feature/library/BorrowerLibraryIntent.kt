/*
 * One intent, Load, which the borrower view model handles by re-fetching loans.
 */
package online.renlenex.app.feature.library

import online.renlenex.app.core.mvi.UiIntent

sealed interface BorrowerLibraryIntent : UiIntent {
    data object Load : BorrowerLibraryIntent
}
