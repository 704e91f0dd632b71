/*
 * A kit of StoreKitLine entries with an optional setPrice beside the non-null price and linesTotal
 * strings.
 */
package online.renlenex.app.domain.model

data class StoreKit(
    val id: Long,
    val name: String,
    val setPrice: String?,
    val linesTotal: String,
    val price: String,
    val active: Boolean,
    val classes: List<Pair<Long, String>>,
    val lines: List<StoreKitLine>,
)
