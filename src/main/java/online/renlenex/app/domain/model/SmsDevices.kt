package online.renlenex.app.domain.model

/**
 * The sending phones plus the queued count and the headroom left today.
 */
data class SmsDevices(
    val devices: List<SmsDevice> = emptyList(),
    val queued: Int = 0,
    val remainingToday: Int = 0,
) {
    /** Is there at least one enabled phone that could send the next text? */
    val hasSendingPhone: Boolean get() = devices.any { it.enabled }
}
