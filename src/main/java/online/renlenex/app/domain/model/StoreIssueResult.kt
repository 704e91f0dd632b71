package online.renlenex.app.domain.model

/** Result of an issue: the charged count and the total. */
data class StoreIssueResult(val charged: Int, val total: String)
