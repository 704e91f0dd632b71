package online.renlenex.app.domain.model

/** A guardian found by search, with the number of linked children. */
data class GuardianSearchResult(
    val id: Long,
    val name: String,
    val phone: String?,
    val childCount: Long
)
