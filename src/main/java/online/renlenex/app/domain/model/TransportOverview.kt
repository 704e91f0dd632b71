package online.renlenex.app.domain.model

/**
 * A campus's boarding picture, campus-wide.
 */
data class TransportOverview(
    val campusId: Long,
    val routes: List<RouteSummary>,
    val vehicles: Int,

    val bands: List<FareBand>,

    /** Month numbers (1-12) with no boarding charged. */
    val skipMonths: List<Int>,

    val billedWithoutStop: Int,
) {
    /** Students across all routes. */
    val riders: Int get() = routes.sumOf { it.students }
}
