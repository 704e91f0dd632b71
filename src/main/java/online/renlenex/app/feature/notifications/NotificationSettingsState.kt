package online.renlenex.app.feature.notifications

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.NotificationEvent
import online.renlenex.app.domain.model.NotificationLogItem
import online.renlenex.app.domain.model.PairedDevice
import online.renlenex.app.domain.model.SmsDevices

/**
 * Screen state for notification settings; it starts with isLoading true, so the first render shows
 * loading before any data arrives. smsBodies, templateNames and templateLanguages start with one
 * entry per NotificationEvent.sendable event (empty text, or "en" for languages), so every
 * sendable event has a value to show. testSucceeded stays null until a test result is set, which keeps
 * "not tested" apart from a failure.
 */
data class NotificationSettingsState(
    // General load
    val isLoading: Boolean = true,
    val error: String? = null,

    // SMS / USSD devices
    val devices: SmsDevices = SmsDevices(),
    val smsDevicesLoading: Boolean = false,
    /** Set after a successful pair. */
    val pairedDevice: PairedDevice? = null,
    val isPairing: Boolean = false,
    val isPairOpen: Boolean = false,
    val pairLabel: String = "",
    val pairPhone: String = "",
    val pairError: String? = null,
    val unpairingId: Long? = null,
    val smsBodies: Map<NotificationEvent, String> = NotificationEvent.sendable.associateWith { "" },
    val isSavingBodies: Boolean = false,
    val bodiesSaved: Boolean = false,

    // WhatsApp — form fields
    val enabled: Boolean = false,
    val phoneNumberId: String = "",
    val wabaId: String = "",
    val displayPhone: String = "",
    val hasToken: Boolean = false,
    val accessToken: String = "",
    /** True when an App Secret is already saved. */
    val hasWebhookSecret: Boolean = false,
    /** Webhook App Secret input. */
    val webhookAppSecret: String = "",
    /** Last webhook signature verification timestamp. */
    val verifiedAt: String? = null,
    val phoneNumberIdError: String? = null,
    val accessTokenError: String? = null,
    val templateNames: Map<NotificationEvent, String> = NotificationEvent.sendable.associateWith { "" },
    val templateLanguages: Map<NotificationEvent, String> = NotificationEvent.sendable.associateWith { "en" },

    // Test / send
    val isTesting: Boolean = false,
    val testSucceeded: Boolean? = null,
    val testMessage: String? = null,
    val isSendingReminders: Boolean = false,
    val reminderResult: String? = null,
    val pendingOptInAll: Boolean = false,
    val optingIn: Boolean = false,
    val optInResult: String? = null,
    val recentLog: List<NotificationLogItem> = emptyList(),

    // Saving config
    val isSaving: Boolean = false,
    val saveError: String? = null,
    val saved: Boolean? = null,
) : UiState
