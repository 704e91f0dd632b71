package online.renlenex.app.domain.model

/** A registered phone that can send SMS. */
data class SmsDevice(
    val id: Long,
    val label: String,
    val devicePhone: String,
    val dailyCap: Int = 100,
    val enabled: Boolean = true,
    val lastSeenAt: String? = null,
    /** Texts sent from this phone today. */
    val sentToday: Int = 0,
    /** Whether the phone can be woken. */
    val canBeWoken: Boolean = false,
) {
    /** Headroom left today, never below zero. */
    val remainingToday: Int get() = (dailyCap - sentToday).coerceAtLeast(0)
}
