package online.renlenex.app.domain.model

/** Input for a stop on a route. */
data class StopInput(
    val id: Long?,
    val name: String,
    val pickupTime: String?,
    val dropTime: String?,
    val fareBandId: Long,
)
