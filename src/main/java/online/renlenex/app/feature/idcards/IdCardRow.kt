package online.renlenex.app.feature.idcards

/** One person eligible for an ID card. */
data class IdCardRow(
    val id: Long,
    val name: String,
    val number: String,
    val detail: String?,
    val photoUrl: String?,
    val selected: Boolean = true,
) {
    /**
     * Blank or whitespace-only URLs count as no photo, same as null.
     */
    val hasPhoto: Boolean get() = !photoUrl.isNullOrBlank()
}
