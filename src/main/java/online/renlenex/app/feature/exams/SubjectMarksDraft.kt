package online.renlenex.app.feature.exams

/** Editor row for one subject's marks. */
data class SubjectMarksDraft(
    val include: Boolean = true,
    val max: String = "",
    val pass: String = "",
)
