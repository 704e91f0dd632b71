package online.renlenex.app.domain.model

/**
 * A transport route with its stops and the class's riders at each stop.
 */
data class ClassRoute(
    val routeId: Long,
    val routeName: String,
    val vehicleNo: String?,
    val stops: List<ClassStop>,
)
