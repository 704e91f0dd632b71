/*
 * Lists the requests the organization detail screen handles; Load refetches everything.
 */
package online.renlenex.app.feature.organization.detail

import online.renlenex.app.core.mvi.UiIntent

sealed interface OrgDetailIntent : UiIntent {
    data object Load : OrgDetailIntent
}
