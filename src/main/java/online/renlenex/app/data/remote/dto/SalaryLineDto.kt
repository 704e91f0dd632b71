package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** A salary line: the amount of a salary component. */
@Serializable
data class SalaryLineDto(
    val componentId: Long,
    val name: String,
    val kind: String,
    val amount: String,
)
