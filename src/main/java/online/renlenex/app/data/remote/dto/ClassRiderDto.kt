package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** A student rider, identified by id and name. */
@Serializable
data class ClassRiderDto(val studentId: Long, val name: String)
