package online.renlenex.app.domain.model

/** A totals-by-mode bucket: the mode, its total and the entry count. */
data class ModeTotal(val mode: String, val total: String, val count: Long) {
    /** Backend mode code (CASH/BANK/CHEQUE/UPI/CARD…) → display label. */
    val label: String get() = when (mode.uppercase()) {
        "CASH" -> "Cash"; "BANK" -> "Bank"; "CHEQUE" -> "Cheque"; "UPI" -> "UPI"; "CARD" -> "Card"
        else -> mode.lowercase().replaceFirstChar { it.uppercase() }
    }
}
