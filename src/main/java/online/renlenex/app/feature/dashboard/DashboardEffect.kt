/*
 * Declares the dashboard's sealed effect type, a kind of UiEffect.
 */
package online.renlenex.app.feature.dashboard

import online.renlenex.app.core.mvi.UiEffect

sealed interface DashboardEffect : UiEffect
