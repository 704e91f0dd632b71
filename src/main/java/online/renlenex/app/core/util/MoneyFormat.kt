package online.renlenex.app.core.util

import kotlin.math.roundToLong

/**
 * En-IN, compact display money: `₹472`, `₹38.7K`, `₹4.5L`, `₹1.2Cr` …
 * No paise in compact form.
 */
fun formatInrCompact(amount: String): String {
    val value = amount.toDoubleOrNull() ?: return "₹0"
    // Thresholds test the magnitude and the sign is added back, so "-38700" gives "-₹38.7K".
    val abs = if (value < 0) -value else value
    val sign = if (value < 0) "-" else ""
    val body = when {
        abs < 1_000 -> "₹${abs.roundToLong()}"
        // Bounds follow Indian units, tested after rounding to one decimal: 1_00_000 is one
        // lakh, 1_00_00_000 one crore; 450000 gives 4.5, so "₹4.5L".
        (abs / 1_00).roundToLong() < 1_000 -> "₹${compact(abs / 1_000)}K"
        (abs / 10_000).roundToLong() < 1_000 -> "₹${compact(abs / 1_00_000)}L"
        else -> "₹${compact(abs / 1_00_00_000)}Cr"
    }
    return sign + body
}

/**
 * Full precision, en-IN grouping: `₹47,200`, `₹47,200.50` (paise shown only
 * when present).
 */
fun formatInrFull(amount: String): String {
    val value = amount.toDoubleOrNull() ?: return "₹0"
    val negative = value < 0
    // Round to whole paise once so whole part and fraction come from the same integer, e.g.
    // "47200.5" gives 4720050 paise, so 47200 and 50, so "₹47,200.50".
    val paise = (kotlin.math.abs(value) * 100).roundToLong()
    val whole = paise / 100
    val frac = (paise % 100).toInt()
    val wholeFmt = groupIndian(whole.toString())
    // padStart keeps 5 paise as ".05" rather than ".5".
    val fracFmt = if (frac == 0) "" else ".${frac.toString().padStart(2, '0')}"
    return (if (negative) "-₹" else "₹") + wholeFmt + fracFmt
}

/** en-IN count: 1,240 · 1,24,560 */
fun formatCount(value: Long): String {
    val sign = if (value < 0) "-" else ""
    return sign + groupIndian(kotlin.math.abs(value).toString())
}

/** Indian grouping: last three digits, then pairs (1,24,560). */
private fun groupIndian(digits: String): String {
    if (digits.length <= 3) return digits
    val last3 = digits.takeLast(3)
    val rest = digits.dropLast(3)
    val groups = buildList {
        var r = rest
        // "124560": last3 "560", rest "124" splits into "1" and "24", giving "1,24,560".
        while (r.length > 2) {
            add(0, r.takeLast(2))
            r = r.dropLast(2)
        }
        if (r.isNotEmpty()) add(0, r)
    }
    return groups.joinToString(",") + "," + last3
}

// ---- Paise money math. "47200.50" ⇄ 4720050 paise.

/** "47200.50" → 4720050 paise. Unparseable → 0. */
fun moneyToPaise(amount: String): Long {
    // Unparseable input counts as zero, so addMoney adds nothing for it.
    val value = amount.trim().toDoubleOrNull() ?: return 0L
    return (value * 100).roundToLong()
}

/** 4720050 → "47200.50". */
fun paiseToMoney(paise: Long): String {
    val sign = if (paise < 0) "-" else ""
    // Division and remainder act on the magnitude so the sign appears once: -5 gives "-0.05".
    val abs = if (paise < 0) -paise else paise
    return "$sign${abs / 100}.${(abs % 100).toString().padStart(2, '0')}"
}

/** Decimal add done in paise — use for totals and deltas. */
fun addMoney(a: String, b: String): String = paiseToMoney(moneyToPaise(a) + moneyToPaise(b))

fun negateMoney(a: String): String = paiseToMoney(-moneyToPaise(a))

/** One decimal, trimmed: 38.7 → "38.7", 4.0 → "4". */
private fun compact(value: Double): String {
    // 38.72 times 10 rounds to 387, so 38.7; 4.0 stays 4.0 and prints as "4".
    val rounded = (value * 10).roundToLong() / 10.0
    return if (rounded == rounded.toLong().toDouble()) rounded.toLong().toString() else rounded.toString()
}
