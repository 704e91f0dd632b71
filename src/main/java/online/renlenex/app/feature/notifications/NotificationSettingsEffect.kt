package online.renlenex.app.feature.notifications

import online.renlenex.app.core.mvi.UiEffect

/** One-shot UI effects emitted by [NotificationSettingsViewModel]. */
sealed interface NotificationSettingsEffect : UiEffect {
    /** Channel + templates were persisted successfully. */
    data object Saved : NotificationSettingsEffect
}
