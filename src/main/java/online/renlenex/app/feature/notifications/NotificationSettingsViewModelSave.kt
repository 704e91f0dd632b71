/*
 * Persists the WhatsApp channel and its named templates, then refreshes the stored channel flags.
 * It runs as a suspend extension inside save's coroutine on an already validated snapshot, using
 * the view model's repository, campusId and setState. The steps run in a fixed order: channel,
 * then templates, then refresh. A failure in either of the first two stops early and clears
 * isSaving.
 */
package online.renlenex.app.feature.notifications

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.NotificationTemplate
import online.renlenex.app.domain.model.WhatsAppChannel

/** Persists the channel + templates, then refreshes the channel state; blank secrets are sent as null. */
internal suspend fun NotificationSettingsViewModel.saveSettings(s: NotificationSettingsState) {
    // Only these four fields travel on the channel; the token and webhook secret are passed as
    // separate arguments.
    val channel =
        WhatsAppChannel(
            enabled = s.enabled,
            phoneNumberId = s.phoneNumberId,
            wabaId = s.wabaId,
            displayPhone = s.displayPhone,
        )
    when (
        val saved =
            notificationRepository.saveChannel(
                channel = channel,
                accessToken = s.accessToken.takeIf { it.isNotBlank() },
                campusId = campusId(),
                webhookAppSecret = s.webhookAppSecret.takeIf { it.isNotBlank() },
            )
    ) {
        is AppResult.Failure -> {
            // Failures go to error, not saveError.
            setState { copy(isSaving = false, error = saved.error.message) }
            return
        }
        is AppResult.Success -> Unit
    }

    // Blank names are skipped. An event missing from templateLanguages uses
    // DEFAULT_TEMPLATE_LANGUAGE; for example, a name with no language entry saves with "en".
    val templates =
        s.templateNames
            .filter { (_, name) -> name.isNotBlank() }
            .map { (event, name) ->
                NotificationTemplate(
                    event = event,
                    metaTemplateName = name.trim(),
                    languageCode = s.templateLanguages[event] ?: DEFAULT_TEMPLATE_LANGUAGE,
                    enabled = true,
                )
            }
    // With no named templates, the template call is skipped entirely.
    if (templates.isNotEmpty()) {
        when (val r = notificationRepository.saveTemplates(templates, campusId())) {
            is AppResult.Failure -> {
                setState { copy(isSaving = false, error = r.error.message) }
                return
            }
            is AppResult.Success -> Unit
        }
    }

    // A failed refresh keeps the current flags but still reports the save.
    val fresh = notificationRepository.channel(campusId())
    val data = (fresh as? AppResult.Success)?.data
    setState {
        // The typed secrets are emptied after saving so they are not sent again. verifiedAt takes
        // the refreshed value even when that value is null.
        copy(
            hasToken = data?.hasToken ?: hasToken,
            accessToken = "",
            hasWebhookSecret = data?.hasWebhookSecret ?: hasWebhookSecret,
            webhookAppSecret = "",
            verifiedAt = if (data != null) data.verifiedAt else verifiedAt,
            isSaving = false,
            saved = true,
        )
    }
    // The one-shot Saved effect follows the state update.
    sendEffect(NotificationSettingsEffect.Saved)
}
