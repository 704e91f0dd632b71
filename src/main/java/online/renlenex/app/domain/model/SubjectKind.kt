package online.renlenex.app.domain.model

/** The kinds a subject can have in a pupil's mark book. */
object SubjectKind {
    /**
     * Values equal the same-named SubjectRole strings; EXEMPTED has no matching role.
     */
    const val CORE = "CORE"
    const val ELECTIVE = "ELECTIVE"
    const val ADDITIONAL = "ADDITIONAL"
    const val EXEMPTED = "EXEMPTED"
}
