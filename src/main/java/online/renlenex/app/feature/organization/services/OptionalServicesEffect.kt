/*
 * Sealed root type for one-off UI effects of the optional services feature.
 */
package online.renlenex.app.feature.organization.services

import online.renlenex.app.core.mvi.UiEffect

sealed interface OptionalServicesEffect : UiEffect
