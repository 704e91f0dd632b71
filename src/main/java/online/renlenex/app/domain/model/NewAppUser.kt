package online.renlenex.app.domain.model

/** Input for creating an in-app account with an initial password. */
data class NewAppUser(
    val email: String,
    val password: String,
    val role: UserRole,
    val campusId: Long?,
    val employeeId: Long?,
)
