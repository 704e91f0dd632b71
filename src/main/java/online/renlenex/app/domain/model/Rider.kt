package online.renlenex.app.domain.model

/** A student's transport placement: which route, at which stop. */
data class Rider(
    val studentId: Long,
    val routeId: Long,
    val routeName: String,
    val stopId: Long,
    val stopName: String,
)
