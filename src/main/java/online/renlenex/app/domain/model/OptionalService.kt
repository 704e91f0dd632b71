package online.renlenex.app.domain.model

/**
 * An add-on service with its pricing [tiers]; [isTransport] marks the transport service.
 */
data class OptionalService(
    val id: Long,
    val name: String,
    val tiers: List<ServiceTier> = emptyList(),
    val isTransport: Boolean = false,
)
