package online.renlenex.app.domain.model

/** Lightweight staff reference (labels only, no class data). */
data class StaffRef(
    val employeeId: Long,
    val name: String,
    val designation: String,
)
