package online.renlenex.app.domain.model

/** The assessment scheme resolved for a school, if any. */
data class ResolvedScheme(
    val scheme: AssessmentScheme? = null,
    /** Which key of the scheme map matched; null when no match was found. */
    val matchedBy: String? = null,
)
