package online.renlenex.app.domain.model

/** The stats for one class: students, riders, routes and walkers. */
data class ClassTransport(
    val classId: Long,
    val students: Int,
    val riders: Int,
    val routes: List<ClassRoute>,
) {
    /** Students not travelling by transport, never below 0. */
    val walkers: Int get() = (students - riders).coerceAtLeast(0)
}
