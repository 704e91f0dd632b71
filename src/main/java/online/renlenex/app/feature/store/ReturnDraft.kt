package online.renlenex.app.feature.store

import online.renlenex.app.core.util.addMoney
import online.renlenex.app.core.util.moneyToPaise
import online.renlenex.app.core.util.paiseToMoney
import online.renlenex.app.domain.model.StorePurchaseLineView

data class ReturnDraft(
    val line: StorePurchaseLineView,
    val qty: Map<Long, Int>,        // returned qty per variant id
    val reason: String = "",
    val saving: Boolean = false,
    val error: String? = null,
) {
    /** Refundable amount for the returned quantities, prorated per holding and rounded to the nearest paisa. */
    val credit: String
        get() = line.holdings.fold("0.00") { acc, h ->
            val q = qty[h.variantId] ?: 0
            // Partial returns round half up: refundable 100.00 over 3 pieces with 1 returned gives
            // (10000 + 1) / 3 = 3333 paise, or 33.33. Returning the whole quantity or more refunds
            // it in full.
            if (q <= 0) acc else addMoney(
                acc,
                if (q >= h.qty) h.refundable
                else paiseToMoney((moneyToPaise(h.refundable) * q + h.qty / 2) / h.qty),
            )
        }
    val pieces: Int get() = qty.values.sum()
}
