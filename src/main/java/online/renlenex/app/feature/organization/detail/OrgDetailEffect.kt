/*
 * Declares the sealed effect type the organization detail view model emits.
 */
package online.renlenex.app.feature.organization.detail

import online.renlenex.app.core.mvi.UiEffect

sealed interface OrgDetailEffect : UiEffect
