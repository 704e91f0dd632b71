package online.renlenex.app.feature.messaging

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.BirthdayList
import online.renlenex.app.domain.model.SmsDevices

/**
 * The SMS quick-send page. Three fixed sends (birthdays, absentees, defaulters), each with a
 * recipient count shown before sending.
 */
data class QuickSendState(
    val isLoading: Boolean = true,
    /** Recipient count per kind. */
    val counts: Map<QuickSendKind, Int> = emptyMap(),
    /** The birthday list itself rather than a bare number. */
    val birthdays: BirthdayList = BirthdayList(),
    val devices: SmsDevices = SmsDevices(),
    /** Per-kind counts that can go out without a sending phone. */
    val viaApp: Map<QuickSendKind, Int> = emptyMap(),
    val pending: QuickSendKind? = null,
    val sendingKind: QuickSendKind? = null,
    val result: String? = null,
    val failed: Boolean = false,
    /** Today's date, handed in by the caller. */
    val today: String = "",
) : UiState {
    /**
     * A kind missing from counts reads as zero, so an empty map means nothing to send.
     */
    fun countFor(kind: QuickSendKind): Int = counts[kind] ?: 0

    /** True when there is a sending phone, or any kind can go out via the app. */
    val canSend: Boolean get() = devices.hasSendingPhone || viaApp.values.any { it > 0 }

    /**
     * Looks only at counts, not at viaApp or the phones, so this can be true while canSend is
     * false.
     */
    val hasAnythingToSend: Boolean get() = QuickSendKind.entries.any { countFor(it) > 0 }
}
