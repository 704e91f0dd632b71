package online.renlenex.app.domain.model

/** A guardian of a student, with contact preferences and parent-app status. */
data class Guardian(
    val id: Long,
    val person: Person,
    val occupation: String?,
    val relation: String,
    val isPrimary: Boolean,
    val education: String? = null,
    val profession: String? = null,
    val income: String? = null,
    val whatsappOptIn: Boolean = false,
    val smsOptIn: Boolean = true,
    val parentApp: GuardianAppStatus = GuardianAppStatus()
)
