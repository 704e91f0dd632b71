/*
 * Lists the store screen's user actions: a return flow and a swap flow, each opened, edited and
 * confirmed, plus Close.
 */
package online.renlenex.app.feature.store

import online.renlenex.app.core.mvi.UiIntent

sealed interface StudentStoreIntent : UiIntent {
    data class OpenReturn(val invoiceItemId: Long) : StudentStoreIntent
    data class ReturnQty(val variantId: Long, val qty: Int) : StudentStoreIntent
    data class ReturnReason(val v: String) : StudentStoreIntent
    data object ConfirmReturn : StudentStoreIntent

    /**
     * Unlike OpenReturn, opening a swap carries a variant id as well as the invoice item.
     */
    data class OpenSwap(val invoiceItemId: Long, val variantId: Long) : StudentStoreIntent
    data class SwapTo(val variantId: Long) : StudentStoreIntent
    data class SwapQty(val qty: Int) : StudentStoreIntent
    data object ConfirmSwap : StudentStoreIntent

    data object Close : StudentStoreIntent
}
