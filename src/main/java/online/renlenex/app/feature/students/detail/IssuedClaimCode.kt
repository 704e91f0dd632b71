package online.renlenex.app.feature.students.detail

/** A claim code issued for a guardian. */
data class IssuedClaimCode(
    val guardianName: String,
    // Null until a code has been issued.
    val code: String? = null,
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
)
