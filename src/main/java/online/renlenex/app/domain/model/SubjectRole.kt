package online.renlenex.app.domain.model

/**
 * How a subject **stands on the marksheet**.
 *
 * "Core" is the default — a subject with no other role set is a core subject.
 */
object SubjectRole {
    /**
     * Default for Subject.role; roleLabel treats it as nothing special, giving null unless graded
     * or grouped.
     */
    const val CORE = "CORE"

    /** All roles. */
    val ALL = listOf("LANGUAGE_1", "LANGUAGE_2", "LANGUAGE_3", CORE, "ELECTIVE", "ADDITIONAL", "CO_SCHOLASTIC")

    /** The subject groups. */
    val GROUPS = listOf("GROUP_I", "GROUP_II", "GROUP_III")

    /** The label shown for a role; any unknown role is labelled "Core". */
    fun label(role: String): String = when (role) {
        "LANGUAGE_1" -> "1st language"
        "LANGUAGE_2" -> "2nd language"
        "LANGUAGE_3" -> "3rd language"
        "ELECTIVE" -> "Elective"
        "ADDITIONAL" -> "Additional"
        "CO_SCHOLASTIC" -> "Co-scholastic"
        else -> "Core"
    }

    /**
     * Unknown groups fall back to the raw group string, whereas label falls back to "Core".
     */
    fun groupLabel(group: String): String = when (group) {
        "GROUP_I" -> "Group I"
        "GROUP_II" -> "Group II"
        "GROUP_III" -> "Group III"
        else -> group
    }
}
