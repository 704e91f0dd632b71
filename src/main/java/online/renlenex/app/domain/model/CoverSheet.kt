package online.renlenex.app.domain.model

/** Cover sheet rows for one campus on one day. */
data class CoverSheet(
    val campusId: Long,
    val onDate: String,
    val rows: List<CoverSheetRow>,
) {
    /** Number of rows still open. */
    val open: Int get() = rows.count { it.isOpen }
}
