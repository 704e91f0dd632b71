package online.renlenex.app.domain.model

/** One page of a list: [page] is 1-based and [total] counts every row on all pages. */
data class Page<T>(
    val data: List<T>,
    val page: Int,
    val size: Int,
    val total: Long,
)
