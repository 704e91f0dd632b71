package online.renlenex.app.feature.notifications

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import online.renlenex.app.domain.model.NotificationEvent

/**
 * Each val holds one composable lambda, created once and reused instead of rebuilt on every call.
 */
public object ComposableSingletonsNotificationSettingsScreen {
  // Preview of a fully connected WhatsApp setup with template names and languages per event.
  internal val `lambda$_372658339`: @Composable () -> Unit = @Composable fun() {
    // plus replaces the ANNOUNCEMENT entry or adds it if absent, so announcements use en_US while
    // every other sendable event stays on en.
    val it = NotificationSettingsState(isLoading = false, enabled = true, phoneNumberId = "123456789012345", displayPhone = "+91 90000 00000", hasToken = true, verifiedAt = "2026-07-16T10:00:00Z", templateNames = mapOf(Pair(NotificationEvent.INVOICE_DUE, "fee_due"), Pair(NotificationEvent.PAYMENT_RECEIPT, "payment_receipt"), Pair(NotificationEvent.OVERDUE_REMINDER, "fee_reminder"), Pair(NotificationEvent.ANNOUNCEMENT, "school_notice")), templateLanguages = NotificationEvent.sendable.associateWith { "en" }.plus(Pair(NotificationEvent.ANNOUNCEMENT, "en_US")))
    NotificationSettingsContent(
      state = it,
      onIntent = {},
      onBack = {}
    )
  }

  /**
   * The bulk opt-in warning: it says that marking parents as consented without collected consent
   * can get the WhatsApp number blocked.
   */
  internal val `lambda$421898959`: @Composable () -> Unit = @Composable fun() {
    Text(text="This marks every existing parent as consented to WhatsApp notifications. Only do this if your admission form already collects WhatsApp consent — otherwise messaging parents who didn't agree can get your WhatsApp number blocked by Meta.")
  }

  internal val `lambda$621080927`: @Composable () -> Unit = @Composable fun() {
    // onBack is null in the SMS previews, while the connected preview passes a no-op.
    val it = previewSmsSetupState()
    NotificationSettingsContent(
      state = it,
      onIntent = {},
      onBack = null
    )
  }

  internal val `lambda$632625631`: @Composable () -> Unit = @Composable fun() {
    val it = previewSmsSetupState()
    NotificationSettingsContent(
      state = it,
      onIntent = {},
      onBack = null
    )
  }

  internal val `lambda$656975052`: @Composable () -> Unit = @Composable fun() {
    val it = previewSmsSetupState()
    NotificationSettingsContent(
      state = it,
      onIntent = {},
      onBack = null
    )
  }

  internal val `lambda$1138596737`: @Composable RowScope.() -> Unit =
      @Composable
    fun RowScope.() {
    Text(text="Confirm — we have consent")
  }

  internal val `lambda$_1278690189`: @Composable () -> Unit =
      @Composable fun() {
    // Only loading is set, so every other field keeps its default.
    val it = NotificationSettingsState(isLoading = false)
    NotificationSettingsContent(
      state = it,
      onIntent = {},
      onBack = null
    )
  }

  internal val `lambda$1352213823`: @Composable RowScope.() -> Unit =
      @Composable
    fun RowScope.() {
    Text(text="Cancel")
  }

  internal val `lambda$_138930302`: @Composable () -> Unit =
      @Composable fun() {
    val it = previewSmsSetupState()
    NotificationSettingsContent(
      state = it,
      onIntent = {},
      onBack = null
    )
  }

  internal val `lambda$_1832393232`: @Composable () -> Unit =
      @Composable fun() {
    Text(text="Opt in all parents?")
  }

  internal val `lambda$95677164`: @Composable () -> Unit =
      @Composable fun() {
    val it = previewSmsSetupState()
    NotificationSettingsContent(
      state = it,
      onIntent = {},
      onBack = null
    )
  }
}
