package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiIntent

sealed interface SchemesIntent : UiIntent {

    /**
     * Asks for the scheme list to be fetched.
     */
    data object Load : SchemesIntent

    /** The scheme with this id was deleted. */
    data class Deleted(val id: Long) : SchemesIntent
}
