/*
 * Models the issue-screen actions as a sealed set, so a handler can match them exhaustively; each
 * carries only ids or a flag.
 */
package online.renlenex.app.feature.store

import online.renlenex.app.core.mvi.UiIntent

/** User actions on the bulk-issue screen. */
sealed interface StoreIssueIntent : UiIntent {
    data class PickClass(val classId: Long) : StoreIssueIntent

    data class PickKit(val kitId: Long) : StoreIssueIntent

    data class Toggle(val studentId: Long) : StoreIssueIntent

    data class TickAll(val on: Boolean) : StoreIssueIntent

    /**
     * Keyed by student, item and variant ids, so one student can hold a different variant for each
     * item.
     */
    data class Size(val studentId: Long, val itemId: Long, val variantId: Long) :
        StoreIssueIntent

    data object Charge : StoreIssueIntent
}
