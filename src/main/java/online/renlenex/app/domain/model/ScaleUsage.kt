package online.renlenex.app.domain.model

/** Where a rating scale is intended to be used. */
object ScaleUsage {
    /**
     * Plain string constants rather than an enum, so matching is exact and case-sensitive.
     */
    const val SCHOLASTIC = "SCHOLASTIC"
    const val CO_SCHOLASTIC = "CO_SCHOLASTIC"
}
