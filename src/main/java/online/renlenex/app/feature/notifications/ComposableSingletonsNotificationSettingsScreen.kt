/*
 * Holds reusable composable lambdas for the notification settings screen. Some are fixed texts for
 * an opt-in-all-parents confirmation: a title, a warning body, and confirm and cancel labels. The
 * rest are preview renderings of NotificationSettingsContent. Every preview passes a no-op
 * onIntent, so interactions change nothing. Each preview takes its state either from a directly
 * built NotificationSettingsState or from previewSmsSetupState().
 */
package online.renlenex.app.feature.notifications

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import online.renlenex.app.domain.model.NotificationEvent

public object ComposableSingletonsNotificationSettingsScreen {
  // Preview of a fully connected WhatsApp setup with template names and languages per event.
  internal val connectedPreview: @Composable () -> Unit = @Composable fun() {
    // templateLanguages first maps each NotificationEvent.sendable entry to "en", then plus sets
    // ANNOUNCEMENT to "en_US", because a pair added with Map.plus overrides any existing value for
    // that key.
    NotificationSettingsContent(
      state = NotificationSettingsState(isLoading = false, enabled = true, phoneNumberId = "123456789012345", displayPhone = "+91 90000 00000", hasToken = true, verifiedAt = "2026-07-16T10:00:00Z", templateNames = mapOf(Pair(NotificationEvent.INVOICE_DUE, "fee_due"), Pair(NotificationEvent.PAYMENT_RECEIPT, "payment_receipt"), Pair(NotificationEvent.OVERDUE_REMINDER, "fee_reminder"), Pair(NotificationEvent.ANNOUNCEMENT, "school_notice")), templateLanguages = NotificationEvent.sendable.associateWith { "en" }.plus(Pair(NotificationEvent.ANNOUNCEMENT, "en_US"))),
      onIntent = {},
      onBack = {}
    )
  }

  internal val optInWarningText: @Composable () -> Unit = @Composable fun() {
    Text(text="This marks every existing parent as consented to WhatsApp notifications. Only do this if your admission form already collects WhatsApp consent — otherwise messaging parents who didn't agree can get your WhatsApp number blocked by Meta.")
  }

  internal val smsSetupPreview: @Composable () -> Unit = @Composable fun() {
    // Passes onBack as null rather than an empty lambda like the connected preview, so the content
    // is rendered with no back handler supplied.
    NotificationSettingsContent(
      state = previewSmsSetupState(),
      onIntent = {},
      onBack = null
    )
  }

  internal val secondSmsSetupPreview: @Composable () -> Unit = @Composable fun() {
    NotificationSettingsContent(
      state = previewSmsSetupState(),
      onIntent = {},
      onBack = null
    )
  }

  internal val thirdSmsSetupPreview: @Composable () -> Unit = @Composable fun() {
    NotificationSettingsContent(
      state = previewSmsSetupState(),
      onIntent = {},
      onBack = null
    )
  }

  /**
   * The RowScope receiver matches the content-slot type of Material 3 buttons, so this and
   * cancelButtonText can be passed directly as button content.
   */
  internal val confirmConsentButtonText: @Composable RowScope.() -> Unit =
      @Composable
    fun RowScope.() {
    Text(text="Confirm — we have consent")
  }

  internal val defaultsPreview: @Composable () -> Unit =
      @Composable fun() {
    NotificationSettingsContent(
      state = NotificationSettingsState(isLoading = false),
      onIntent = {},
      onBack = null
    )
  }

  internal val cancelButtonText: @Composable RowScope.() -> Unit =
      @Composable
    fun RowScope.() {
    Text(text="Cancel")
  }

  /**
   * Uses the same state and callbacks as smsSetupPreview and the other numbered SMS previews.
   */
  internal val fourthSmsSetupPreview: @Composable () -> Unit =
      @Composable fun() {
    NotificationSettingsContent(
      state = previewSmsSetupState(),
      onIntent = {},
      onBack = null
    )
  }

  internal val optInAllTitle: @Composable () -> Unit =
      @Composable fun() {
    Text(text="Opt in all parents?")
  }

  internal val fifthSmsSetupPreview: @Composable () -> Unit =
      @Composable fun() {
    NotificationSettingsContent(
      state = previewSmsSetupState(),
      onIntent = {},
      onBack = null
    )
  }
}
