package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** A page of results. */
@Serializable
data class PageDto<T>(
    val data: List<T> = emptyList(),
    val page: Int = 1,
    val size: Int = 0,
    val total: Long = 0,
)
