/*
 * Serializable request body of salary line inputs; lines has no default, so decoding requires it.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SetEmployeeSalaryRequestDto(
    val lines: List<SalaryLineInputDto>,
)
