package online.renlenex.app.domain.model

/** The outcome of retrying a send. */
data class RetryOutcome(
    val retried: Int = 0,
    val sent: Int = 0,
    val failed: Int = 0,
    val detail: String? = null
)
