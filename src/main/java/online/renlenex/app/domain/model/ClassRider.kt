package online.renlenex.app.domain.model

/** One rider on a stop. */
data class ClassRider(val studentId: Long, val name: String)
