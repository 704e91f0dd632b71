package online.renlenex.app.domain.model

/** Per-service headline: how many students were billed and the amount. */
data class PublishServiceResult(val name: String, val students: Int, val amount: String)
