package online.renlenex.app.domain.model

/**
 * Input shape for registering a guardian against a student. [guardianId] optionally refers to
 * an existing guardian record.
 */
data class NewGuardian(
    val firstName: String,
    val lastName: String?,
    val phone: String?,
    val relation: String,
    val isPrimary: Boolean = false,
    val guardianId: Long? = null,
    val nationalId: String? = null,
    // Profile details
    val occupation: String? = null,
    val education: String? = null,
    val profession: String? = null,
    val income: String? = null,
    val whatsappOptIn: Boolean = false,
)
