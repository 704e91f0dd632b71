package online.renlenex.app.domain.model

/** One stop on a route, with the students who board there. */
data class Stop(
    val id: Long,
    val name: String,
    val position: Int,
    val pickupTime: String?,
    val dropTime: String?,
    val band: FareBand,
    val students: List<StopStudent>,
)
