/*
 * Every user action the ID-card screen can send, from filtering and selecting rows to choosing
 * print options and printing.
 */
package online.renlenex.app.feature.idcards

import online.renlenex.app.core.mvi.UiIntent
import online.renlenex.app.domain.repository.IdCardSides

sealed interface IdCardsIntent : UiIntent {
    data object Retry : IdCardsIntent
    data class SubjectChanged(val subject: IdCardSubject) : IdCardsIntent
    data class ClassChanged(val classId: Long) : IdCardsIntent
    data class SearchChanged(val value: String) : IdCardsIntent
    /**
     * Carries the row id with its wanted state, so repeated delivery sets rather than flips it.
     */
    data class RowToggled(val id: Long, val selected: Boolean) : IdCardsIntent
    data class AllToggled(val selected: Boolean) : IdCardsIntent
    data class SidesChanged(val sides: IdCardSides) : IdCardsIntent
    data class CutGuidesChanged(val value: Boolean) : IdCardsIntent
    data object Print : IdCardsIntent
    data object DismissError : IdCardsIntent
}
