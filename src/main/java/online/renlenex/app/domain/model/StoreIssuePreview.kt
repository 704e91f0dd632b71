package online.renlenex.app.domain.model

/** Issue preview: a kit with its class, lines and students. */
data class StoreIssuePreview(
    val kit: StoreKit,
    val className: String,
    val lines: List<StoreIssueLine>,
    val students: List<StoreIssueStudent>,
)
