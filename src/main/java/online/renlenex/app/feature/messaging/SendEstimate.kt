package online.renlenex.app.feature.messaging

import online.renlenex.app.domain.model.SmsDevices

/**
 * How long a send job will take.
 *
 * Two paces, not one. The first [BURST_MESSAGES] messages a phone sends go
 * [BURST_GAP_SECONDS] apart; every message after that takes [SUSTAINED_SECONDS_PER_MESSAGE].
 * Whatever the phones cannot still send today spills over into extra days.
 */
data class SendEstimate(
    val recipients: Int,
    val today: Int,
    val extraDays: Int,
    val phones: Int,
    val minutesToday: Int,
) {
    val fitsToday: Boolean get() = extraDays == 0

    val duration: String
        get() = when {
            recipients <= 0 -> "no time at all"
            // The day count includes today, so one spill-over day reads as "about 2 days".
            extraDays >= 1 -> "about ${plural(extraDays + 1, "day")}"
            minutesToday < 1 -> "under a minute"
            minutesToday < 60 -> "about ${plural(minutesToday, "minute")}"
            minutesToday % 60 == 0 -> "about ${plural(minutesToday / 60, "hour")}"
            else -> "about ${plural(minutesToday / 60, "hour")} ${plural(minutesToday % 60, "minute")}"
        }

    private fun plural(n: Int, unit: String) = if (n == 1) "1 $unit" else "$n ${unit}s"

    companion object {
        /** Messages a phone sends at the fast pace. */
        const val BURST_MESSAGES = 25

        /** Seconds between messages at the fast pace. */
        const val BURST_GAP_SECONDS = 5

        /** Seconds per message once the fast pace is used up. */
        const val SUSTAINED_SECONDS_PER_MESSAGE = 60 + 12

        private fun secondsFor(messages: Int): Long {
            // A single message has no gap before it, so it takes no time; zero or fewer also give
            // zero.
            if (messages <= 1) return 0L
            val burst = minOf(messages, BURST_MESSAGES)
            val sustained = (messages - BURST_MESSAGES).coerceAtLeast(0)
            // Gaps fall between messages. So 25 messages take 24 × 5 = 120 s, and 30 messages add
            // 5 × 72 = 360 s, for 480 s in all.
            return (burst - 1) * BURST_GAP_SECONDS.toLong() +
                sustained * SUSTAINED_SECONDS_PER_MESSAGE.toLong()
        }

        /**
         * The arithmetic is per phone: today's share is split evenly across the enabled phones,
         * which send in parallel, so the time is that of one phone's share.
         */
        fun of(recipients: Int, devices: SmsDevices): SendEstimate {
            val sending = devices.devices.filter { it.enabled }
            // Kept at least 1 so the per-phone split never divides by zero, even with no enabled
            // phone.
            val phones = sending.size.coerceAtLeast(1)
            val remainingToday = devices.remainingToday.coerceAtLeast(0)
            // A floor of 1 keeps the extra-days division defined when the caps sum to zero.
            val perDay = sending.sumOf { it.dailyCap }.coerceAtLeast(1)
            val today = minOf(recipients.coerceAtLeast(0), remainingToday)
            val leftover = (recipients - today).coerceAtLeast(0)

            // Both divisions round up. 130 left over at 100 a day is 2 extra days. 51 messages
            // over 2 phones is 26 each, taking 120 + 72 = 192 s, shown as 4 minutes.
            return SendEstimate(
                recipients = recipients.coerceAtLeast(0),
                today = today,
                extraDays = if (leftover == 0) 0 else (leftover + perDay - 1) / perDay,
                phones = phones,
                minutesToday = ((secondsFor((today + phones - 1) / phones) + 59) / 60).toInt(),
            )
        }
    }
}
