package online.renlenex.app.domain.model

/** A subject's id and name. */
data class SubjectRef(val id: Long, val name: String)
