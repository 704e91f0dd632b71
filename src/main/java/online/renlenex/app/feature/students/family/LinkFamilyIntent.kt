/*
 * User actions for the guardian picker: search text edits and linking a chosen guardian.
 */
package online.renlenex.app.feature.students.family

import online.renlenex.app.core.mvi.UiIntent

sealed interface LinkFamilyIntent : UiIntent {
    data class SearchChanged(val value: String) : LinkFamilyIntent
    data class LinkGuardian(val guardianId: Long) : LinkFamilyIntent
}
