package online.renlenex.app.feature.students.duplicates

import online.renlenex.app.core.mvi.UiIntent
import online.renlenex.app.domain.model.DuplicateGuardianPair

/**
 * Object intents carry no input; data-class intents carry the pair or text they act on.
 */
public sealed interface DuplicateGuardiansIntent : UiIntent {
    public data object Load : DuplicateGuardiansIntent
    public data object Refresh : DuplicateGuardiansIntent

    /** Free-text filter over the listed pairs (a guardian's name, a linked student, or a phone). */
    public data class QueryChanged(val text: String) : DuplicateGuardiansIntent

    /** Swap the pair's winner and loser. */
    public data class SwapSides(val pair: DuplicateGuardianPair) : DuplicateGuardiansIntent

    /**
     * MergeDismissed and MergeConfirmed carry no pair, so they answer the pair from the latest
     * MergeRequested.
     */
    public data class MergeRequested(val pair: DuplicateGuardianPair) : DuplicateGuardiansIntent
    public data object MergeDismissed : DuplicateGuardiansIntent
    public data object MergeConfirmed : DuplicateGuardiansIntent
    /** Marks the pair as two different guardians rather than a duplicate. */
    public data class NotDuplicate(val pair: DuplicateGuardianPair) : DuplicateGuardiansIntent

    public data object ResultDismissed : DuplicateGuardiansIntent
}
