/*
 * Defines the closed set of user actions on the notification settings screen as subtypes of
 * UiIntent. Field edits carry the new text or flag, per-event edits also carry the
 * NotificationEvent they target, and taps with nothing to report are payload-free data objects.
 */
package online.renlenex.app.feature.notifications

import online.renlenex.app.core.mvi.UiIntent
import online.renlenex.app.domain.model.NotificationEvent

/**
 * Sealed, so a when over these intents can be exhaustive, and any added case must be handled
 * there.
 */
sealed interface NotificationSettingsIntent : UiIntent {
    data class EnabledChanged(val value: Boolean) : NotificationSettingsIntent
    data class PhoneNumberIdChanged(val value: String) : NotificationSettingsIntent
    data class WabaIdChanged(val value: String) : NotificationSettingsIntent
    data class DisplayPhoneChanged(val value: String) : NotificationSettingsIntent
    data class AccessTokenChanged(val value: String) : NotificationSettingsIntent
    data class WebhookAppSecretChanged(val value: String) : NotificationSettingsIntent
    /**
     * Carries the target event with the text, so edits to different events' templates stay
     * distinct.
     */
    data class TemplateChanged(val event: NotificationEvent, val value: String) : NotificationSettingsIntent
    data class TemplateLanguageChanged(val event: NotificationEvent, val value: String) : NotificationSettingsIntent
    data object TestConnection : NotificationSettingsIntent
    data object Save : NotificationSettingsIntent

    /** Send reminders. */
    data object SendReminders : NotificationSettingsIntent

    /** Dismiss the reminder outcome message. */
    data object DismissReminderResult : NotificationSettingsIntent

    // ---- Mass opt-in ----
    /** Opt-in-all tapped; asks for confirmation. */
    data object OptInAllClicked : NotificationSettingsIntent
    /**
     * Paired with OptInAllDismissed as the two answers to the confirmation that OptInAllClicked
     * asks for.
     */
    data object OptInAllConfirmed : NotificationSettingsIntent
    data object OptInAllDismissed : NotificationSettingsIntent

    // ---- Device pairing + per-event SMS bodies ----
    /** Pairing requested; opens the pairing dialog. */
    data object PairClicked : NotificationSettingsIntent
    data object PairDismissed : NotificationSettingsIntent
    data class PairLabelChanged(val value: String) : NotificationSettingsIntent
    data class PairPhoneChanged(val value: String) : NotificationSettingsIntent
    /** Pairing confirmed in the dialog. */
    data object PairConfirmed : NotificationSettingsIntent
    /** Dismisses the pairing outcome. */
    data object PairedDismissed : NotificationSettingsIntent
    /**
     * Names the device by numeric id, while pairing is built from the dialog's label and phone
     * fields.
     */
    data class UnpairClicked(val deviceId: Long) : NotificationSettingsIntent
    data class SmsBodyChanged(val event: NotificationEvent, val value: String) : NotificationSettingsIntent
    data object SaveSmsBodies : NotificationSettingsIntent
}
