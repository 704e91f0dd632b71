/*
 * One editable receiving row: the variant may be unset, and amounts stay as typed text.
 */
package online.renlenex.app.feature.store

data class ReceiveLine(val variantId: Long?, val qty: String, val cost: String)
