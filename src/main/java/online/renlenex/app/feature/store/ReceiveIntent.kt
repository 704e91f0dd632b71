/*
 * Every user action on a receiving form is one case of a sealed UiIntent hierarchy, so handlers
 * can match them exhaustively; text inputs arrive as raw strings.
 */
package online.renlenex.app.feature.store

import online.renlenex.app.core.mvi.UiIntent

sealed interface ReceiveIntent : UiIntent {
    data class Start(val variantId: Long?, val opening: Boolean = false) : ReceiveIntent
    data class Supplier(val v: String) : ReceiveIntent
    data class Date(val v: String) : ReceiveIntent
    data class Opening(val v: Boolean) : ReceiveIntent
    data class LineVariant(val index: Int, val variantId: Long) : ReceiveIntent
    /**
     * The index picks which line to change, and the quantity stays unparsed text at this point.
     */
    data class LineQty(val index: Int, val v: String) : ReceiveIntent
    data class LineCost(val index: Int, val v: String) : ReceiveIntent
    data object AddLine : ReceiveIntent
    data class RemoveLine(val index: Int) : ReceiveIntent
    data object Save : ReceiveIntent
}
