package online.renlenex.app.domain.model

/** One stop on a [ClassRoute], with its pickup and drop times and its riders. */
data class ClassStop(
    val stopId: Long,
    val name: String,
    val pickupTime: String?,
    val dropTime: String?,
    val students: List<ClassRider>,
)
