/*
 * One serializable salary run entry whose amount stays as text and whose componentId may be
 * missing or null.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SalaryRunItemDto(
    val id: Long,
    val componentId: Long? = null,
    val name: String,
    val kind: String,
    val amount: String,
    val source: String,
)
