package online.renlenex.app.domain.model

/** Vehicle type on campus. Unknown values map to [OTHER]. */
enum class VehicleKind(val value: String, val label: String) {
    BUS("BUS", "Bus"),
    VAN("VAN", "Van"),
    AUTO("AUTO", "Auto"),
    OTHER("OTHER", "Other");

    companion object {
        /**
         * The match is exact and case-sensitive, so "bus" falls back to OTHER instead of throwing.
         */
        fun fromValue(value: String): VehicleKind =
            entries.firstOrNull { it.value == value } ?: OTHER
    }
}
