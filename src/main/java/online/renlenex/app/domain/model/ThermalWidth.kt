package online.renlenex.app.domain.model

/**
 * Paper roll width for thermal printing. Unknown values fall back to 80mm.
 */
enum class ThermalWidth(val value: String, val label: String) {
    MM_80("MM_80", "80mm (standard counter printer)"),
    MM_58("MM_58", "58mm (handheld / mini printer)");

    companion object {
        /**
         * Exact, case-sensitive match. A null or unrecognised value yields MM_80 instead of
         * throwing.
         */
        fun fromValue(value: String?): ThermalWidth = entries.firstOrNull { it.value == value } ?: MM_80
    }
}
