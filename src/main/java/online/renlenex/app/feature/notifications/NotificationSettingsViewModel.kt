/*
 * Drives the admin screen for a campus's WhatsApp notification channel, its per-event templates
 * and its paired SMS phones. Intents arrive through onIntent. Field edits only copy the new value
 * into state and clear the matching error and the saved flag. Actions launch repository calls on
 * viewModelScope and write each result back through setState. Most calls pass campusId(). Loading
 * starts from init: the channel first, then templates and the log, and finally devices. Saving the
 * channel is handed to saveSettings, which works on this same state and ends with the Saved
 * effect.
 */
package online.renlenex.app.feature.notifications

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.MessageChannel
import online.renlenex.app.domain.model.NotificationEvent
import online.renlenex.app.domain.model.NotificationSummary
import online.renlenex.app.domain.model.NotificationTemplate
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.NotificationRepository
import online.renlenex.app.feature.messaging.summarize

/**
 * notificationRepository is internal so the saveSettings extension in the same module can call it.
 */
class NotificationSettingsViewModel(
    internal val notificationRepository: NotificationRepository,
    private val authRepository: AuthRepository,
    private val campusRepository: CampusRepository,
) : MviViewModel<NotificationSettingsState, NotificationSettingsIntent, NotificationSettingsEffect>(
    NotificationSettingsState(),
) {
    init {
        // Loading begins at construction, so the first rendered state already has isLoading set.
        load()
    }

    override fun onIntent(intent: NotificationSettingsIntent) {
        when (intent) {
            is NotificationSettingsIntent.EnabledChanged -> setState {
                // Toggling enabled clears accessTokenError because save only raises that error
                // when enabling without a token.
                copy(enabled = intent.value, accessTokenError = null, saved = null)
            }
            is NotificationSettingsIntent.PhoneNumberIdChanged -> setState {
                copy(phoneNumberId = intent.value, phoneNumberIdError = null, saved = null)
            }
            is NotificationSettingsIntent.WabaIdChanged -> setState {
                copy(wabaId = intent.value, saved = null)
            }
            is NotificationSettingsIntent.DisplayPhoneChanged -> setState {
                copy(displayPhone = intent.value, saved = null)
            }
            is NotificationSettingsIntent.AccessTokenChanged -> setState {
                copy(accessToken = intent.value, accessTokenError = null, saved = null)
            }
            is NotificationSettingsIntent.WebhookAppSecretChanged -> setState {
                copy(webhookAppSecret = intent.value, saved = null)
            }
            is NotificationSettingsIntent.TemplateChanged ->
                setState { copy(templateNames = templateNames + (intent.event to intent.value), saved = null) }
            is NotificationSettingsIntent.TemplateLanguageChanged ->
                setState { copy(templateLanguages = templateLanguages + (intent.event to intent.value), saved = null) }
            // save, sendReminders, pair, unpair and saveSmsBodies return early while their own
            // busy flag is set. testConnection and optInAll have no such guard.
            NotificationSettingsIntent.TestConnection -> testConnection()
            NotificationSettingsIntent.Save -> save()
            NotificationSettingsIntent.SendReminders -> sendReminders()
            NotificationSettingsIntent.DismissReminderResult -> setState { copy(reminderResult = null) }
            // Opting everyone in takes two steps: the click only raises pendingOptInAll, and the
            // repository call waits for OptInAllConfirmed.
            NotificationSettingsIntent.OptInAllClicked -> setState { copy(pendingOptInAll = true) }
            NotificationSettingsIntent.OptInAllDismissed -> setState { copy(pendingOptInAll = false) }
            NotificationSettingsIntent.OptInAllConfirmed -> optInAll()
            // Opening the pair dialog resets label, phone and error, so an earlier attempt does
            // not carry over.
            NotificationSettingsIntent.PairClicked ->
                setState { copy(isPairOpen = true, pairLabel = "", pairPhone = "", pairError = null) }
            NotificationSettingsIntent.PairDismissed ->
                setState { copy(isPairOpen = false, pairError = null) }
            is NotificationSettingsIntent.PairLabelChanged ->
                setState { copy(pairLabel = intent.value, pairError = null) }
            is NotificationSettingsIntent.PairPhoneChanged ->
                setState { copy(pairPhone = intent.value, pairError = null) }
            NotificationSettingsIntent.PairConfirmed -> pair()
            NotificationSettingsIntent.PairedDismissed ->
                setState { copy(pairedDevice = null) }
            is NotificationSettingsIntent.UnpairClicked -> unpair(intent.deviceId)
            is NotificationSettingsIntent.SmsBodyChanged ->
                setState { copy(smsBodies = smsBodies + (intent.event to intent.value), bodiesSaved = false) }
            NotificationSettingsIntent.SaveSmsBodies -> saveSmsBodies()
        }
    }

    /**
     * On failure the previous device list is kept and nothing is reported; the loading flag is
     * cleared either way.
     */
    private fun loadDevices() {
        setState { copy(smsDevicesLoading = true) }
        viewModelScope.launch {
            val result = notificationRepository.smsDevices(campusId = campusId())
            setState {
                copy(
                    devices = (result as? AppResult.Success)?.data ?: devices,
                    smsDevicesLoading = false,
                )
            }
        }
    }

    private fun pair() {
        // The coroutine uses this snapshot, so the label and phone sent are the ones present at
        // confirm time.
        val s = currentState
        if (s.isPairing) return
        if (s.pairLabel.isBlank()) {
            setState { copy(pairError = "Give the phone a name, so you can tell it from the next one") }
            return
        }
        setState { copy(isPairing = true, pairError = null) }
        viewModelScope.launch {
            // A blank phone is sent as null, and every paired phone gets the fixed
            // DEFAULT_DAILY_CAP of 100.
            val result = notificationRepository.pairSmsDevice(
                label = s.pairLabel,
                devicePhone = s.pairPhone.takeIf { it.isNotBlank() },
                dailyCap = DEFAULT_DAILY_CAP,
                campusId = campusId(),
            )
            when (result) {
                is AppResult.Success -> {
                    // On success the dialog closes, pairedDevice stays shown until
                    // PairedDismissed, and the device list is fetched again.
                    setState { copy(isPairing = false, isPairOpen = false, pairedDevice = result.data) }
                    loadDevices()
                }
                is AppResult.Failure -> setState { copy(isPairing = false, pairError = result.error.message) }
            }
        }
    }

    private fun unpair(deviceId: Long) {
        // Only one unpair runs at a time; a second click is dropped while one is in flight, even
        // for a different device.
        if (currentState.unpairingId != null) return
        setState { copy(unpairingId = deviceId) }
        viewModelScope.launch {
            val result = notificationRepository.unpairSmsDevice(deviceId)
            // The repository returns the updated device list. A success also sets error to null,
            // which clears any earlier message.
            setState {
                copy(
                    unpairingId = null,
                    devices = (result as? AppResult.Success)?.data ?: devices,
                    error = (result as? AppResult.Failure)?.error?.message,
                )
            }
        }
    }

    private fun saveSmsBodies() {
        val s = currentState
        if (s.isSavingBodies) return
        // Blank bodies are dropped and the rest are trimmed into SMS templates. For example, three
        // events with one blank body save two templates.
        val bodies = s.smsBodies.filterValues { it.isNotBlank() }.map { (event, body) ->
            NotificationTemplate(
                event = event,
                channel = MessageChannel.SMS,
                body = body.trim(),
            )
        }
        if (bodies.isEmpty()) {
            // saveError is shared with the channel save, so this message shows in the same place.
            setState { copy(bodiesSaved = false, saveError = "Write at least one message first") }
            return
        }
        setState { copy(isSavingBodies = true, bodiesSaved = false, saveError = null) }
        viewModelScope.launch {
            val result = notificationRepository.saveTemplates(bodies, campusId = campusId())
            setState {
                when (result) {
                    is AppResult.Success -> copy(isSavingBodies = false, bodiesSaved = true)
                    is AppResult.Failure -> copy(isSavingBodies = false, saveError = result.error.message)
                }
            }
        }
    }

    /**
     * Only a channel failure aborts the load. Failures from templates or the log fall back to
     * empty lists.
     */
    private fun load() {
        setState { copy(isLoading = true, error = null) }
        viewModelScope.launch {
            val channelResult = notificationRepository.channel(campusId = campusId())
            if (channelResult is AppResult.Failure) {
                setState { copy(isLoading = false, error = channelResult.error.message) }
                return@launch
            }
            val channel = (channelResult as AppResult.Success).data
            // One WhatsApp template name per sendable event; "" when none is set.
            val templatesResult = notificationRepository.templates(campusId = campusId())
            val starters = (templatesResult as? AppResult.Success)?.data ?: emptyList()
            // Every sendable event gets a key, so the UI has an entry for each one even when no
            // template is stored.
            val names = NotificationEvent.sendable.associateWith { event ->
                starters.firstOrNull { it.event == event && it.channel == MessageChannel.WHATSAPP }?.metaTemplateName.orEmpty()
            }
            // A missing or blank template language falls back to English.
            val languages = NotificationEvent.sendable.associateWith { event ->
                starters.firstOrNull { it.event == event && it.channel == MessageChannel.WHATSAPP }
                    ?.languageCode.orEmpty().ifBlank { "en" }
            }
            // Only the first page of 20 log entries is shown.
            val logResult = notificationRepository.log(campusId = campusId(), page = 1, size = 20)
            val bodies = NotificationEvent.sendable.associateWith { event ->
                starters.firstOrNull { it.event == event && it.channel == MessageChannel.SMS }?.body.orEmpty()
            }
            setState {
                copy(
                    isLoading = false,
                    smsBodies = bodies,
                    enabled = channel.enabled,
                    phoneNumberId = channel.phoneNumberId,
                    wabaId = channel.wabaId,
                    displayPhone = channel.displayPhone,
                    verifiedAt = channel.verifiedAt,
                    hasToken = channel.hasToken,
                    hasWebhookSecret = channel.hasWebhookSecret,
                    templateNames = names,
                    templateLanguages = languages,
                    recentLog = (logResult as? AppResult.Success)?.data ?: emptyList(),
                )
            }
            // Devices load in a separate coroutine after the main state is set, using their own
            // loading flag.
            loadDevices()
        }
    }

    /**
     * A super admin acts on the active campus; any other user passes null.
     */
    internal fun campusId(): Long? =
        if (authRepository.currentUser()?.isSuperAdmin == true) campusRepository.activeCampusId() else null

    private fun testConnection() {
        // testSucceeded stays null until a test finishes. A successful call can still report ok as
        // false.
        setState { copy(isTesting = true, testSucceeded = null, testMessage = null) }
        viewModelScope.launch {
            val result = notificationRepository.testChannel(campusId = campusId())
            when (result) {
                is AppResult.Success -> setState {
                    copy(isTesting = false, testSucceeded = result.data.ok, testMessage = result.data.detail)
                }
                is AppResult.Failure -> setState {
                    copy(isTesting = false, testSucceeded = false, testMessage = result.error.message)
                }
            }
        }
    }

    /**
     * Validate and persist. Enabling with no token, neither stored nor typed,
     * is refused up front.
     */
    private fun save() {
        val s = currentState
        if (s.isSaving) return
        // Both errors are worked out before returning, so both fields can show at once. For
        // example, a blank phone ID together with enabled and no token flags both fields.
        val phoneIdError = "Phone number ID is required".takeIf { s.phoneNumberId.isBlank() }
        val tokenError = "Add an access token before enabling".takeIf {
            // hasToken means a token is already stored, so a blank field is then accepted.
            s.enabled && !s.hasToken && s.accessToken.isBlank()
        }
        if (phoneIdError != null || tokenError != null) {
            setState { copy(phoneNumberIdError = phoneIdError, accessTokenError = tokenError) }
            return
        }
        // saveSettings gets the snapshot taken above, not any later edits.
        setState { copy(isSaving = true, saveError = null, saved = null) }
        // The "sha256=" prefix is stripped; only the bare secret is sent.
        viewModelScope.launch { saveSettings(s.copy(webhookAppSecret = s.webhookAppSecret.removePrefix("sha256="))) }
    }

    private fun sendReminders() {
        if (currentState.isSendingReminders) return
        setState { copy(isSendingReminders = true, reminderResult = null) }
        viewModelScope.launch {
            // dryRun is always false here: the reminders really go out.
            val result = notificationRepository.notifyReminders(campusId = campusId(), dryRun = false)
            if (result is AppResult.Failure) {
                setState { copy(isSendingReminders = false, reminderResult = result.error.message) }
                return@launch
            }
            val data = (result as AppResult.Success).data
            // The log is fetched again so the reminders just sent appear in recentLog.
            val logResult = notificationRepository.log(campusId = campusId(), page = 1, size = 20)
            setState {
                copy(
                    isSendingReminders = false,
                    reminderResult = data.summarize(),
                    recentLog = (logResult as? AppResult.Success)?.data ?: emptyList(),
                )
            }
        }
    }

    private fun optInAll() {
        // pendingOptInAll is cleared first so the confirmation closes while the call runs.
        setState { copy(pendingOptInAll = false, optingIn = true, optInResult = null) }
        viewModelScope.launch {
            val result = notificationRepository.optInAll(
                campusId = campusId(),
                channel = MessageChannel.WHATSAPP,
            )
            when (result) {
                is AppResult.Success -> setState {
                    // result.data is the count of parents opted in.
                    copy(optingIn = false, optInResult = "Opted in ${result.data} parent(s)")
                }
                is AppResult.Failure -> setState { copy(optingIn = false, optInResult = result.error.message) }
            }
        }
    }

    private companion object {
        /**
         * The daily send cap given to each newly paired SMS phone.
         */
        const val DEFAULT_DAILY_CAP = 100
    }
}

/** "Sent N · Failed M · Skipped K", or the summary's own detail when it has one. */
fun NotificationSummary.summarize(): String =
    detail ?: "Sent $sent · Failed $failed · Skipped $skipped"
