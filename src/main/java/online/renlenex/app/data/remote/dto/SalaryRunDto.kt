/*
 * Holds one salary run: a required summary plus its lines, which default to empty when absent.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SalaryRunDto(
    val summary: SalaryRunSummaryDto,
    val lines: List<SalaryRunLineDto> = emptyList(),
)
