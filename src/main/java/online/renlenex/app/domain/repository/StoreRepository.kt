/*
 * Declares the suspend operations behind the counter store: a catalog of items and class kits,
 * receiving stock as purchases, stock corrections and reports, issuing a kit to a class, and
 * returns or exchanges against a student's purchases. Every call hands back an AppResult, so
 * callers branch on the result rather than catching errors. Items and kits share one pattern: list
 * by campus, create from a draft plus campus, update by id with the same draft type, delete by id.
 */
package online.renlenex.app.domain.repository

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.StoreDeliveryLine
import online.renlenex.app.domain.model.StoreIssuePreview
import online.renlenex.app.domain.model.StoreIssueResult
import online.renlenex.app.domain.model.StoreItem
import online.renlenex.app.domain.model.StoreItemDraft
import online.renlenex.app.domain.model.StoreKit
import online.renlenex.app.domain.model.StoreKitDraft
import online.renlenex.app.domain.model.StoreMovement
import online.renlenex.app.domain.model.StorePurchase
import online.renlenex.app.domain.model.StorePurchaseLineView
import online.renlenex.app.domain.model.StoreReturnResult
import online.renlenex.app.domain.model.StoreSalesReport
import online.renlenex.app.domain.model.StoreStock

/**
 * The on-counter store / uniform sales boundary.
 */
interface StoreRepository {
    // ---- catalog -----------------------------------------------------------
    suspend fun items(
        campusId: Long?,
        activeOnly: Boolean = false,
    ): AppResult<List<StoreItem>>

    suspend fun item(id: Long): AppResult<StoreItem>

    /**
     * The campus is fixed at creation. updateItem below takes only the id and a draft.
     */
    suspend fun createItem(
        draft: StoreItemDraft,
        campusId: Long?,
    ): AppResult<StoreItem>

    suspend fun updateItem(
        id: Long,
        draft: StoreItemDraft,
    ): AppResult<StoreItem>

    suspend fun deleteItem(id: Long): AppResult<Unit>

    /**
     * The movement history is keyed by the item id, not by a variant id as in correct.
     */
    suspend fun movements(itemId: Long): AppResult<List<StoreMovement>>

    // ---- kits --------------------------------------------------------------
    suspend fun kits(
        campusId: Long?,
        classId: Long? = null,
        activeOnly: Boolean = false,
    ): AppResult<List<StoreKit>>

    /**
     * Kits mirror the item calls, using StoreKitDraft in place of StoreItemDraft.
     */
    suspend fun createKit(
        draft: StoreKitDraft,
        campusId: Long?,
    ): AppResult<StoreKit>

    suspend fun updateKit(
        id: Long,
        draft: StoreKitDraft,
    ): AppResult<StoreKit>

    suspend fun deleteKit(id: Long): AppResult<Unit>

    // ---- purchases (receive stock) -----------------------------------------
    suspend fun purchases(campusId: Long?): AppResult<List<StorePurchase>>

    /**
     * Records one delivery as a StorePurchase. The kind is a free string, and the supplier and
     * receipt date may be null.
     */
    suspend fun receive(
        kind: String,
        supplier: String?,
        receivedOn: String?,
        lines: List<StoreDeliveryLine>,
        campusId: Long?,
    ): AppResult<StorePurchase>

    /**
     * Addresses a purchase line by its id alone and returns the whole StorePurchase that holds it.
     * A null unitCost is passed through as is.
     */
    suspend fun setCost(
        lineId: Long,
        unitCost: String?,
    ): AppResult<StorePurchase>

    // ---- live stock --------------------------------------------------------
    suspend fun correct(
        variantId: Long,
        countedQty: Int?,
        delta: Int?,
        reason: String,
        campusId: Long?,
    ): AppResult<StoreItem>

    /**
     * With the default false, attentionOnly does not narrow the stock view.
     */
    suspend fun stock(
        campusId: Long?,
        attentionOnly: Boolean = false,
    ): AppResult<StoreStock>

    // ---- sales reporting ---------------------------------------------------
    suspend fun salesReport(
        campusId: Long?,
        from: String?,
        to: String?,
    ): AppResult<StoreSalesReport>

    // ---- issuance ----------------------------------------------------------
    suspend fun issuePreview(
        kitId: Long,
        classId: Long,
    ): AppResult<StoreIssuePreview>

    /**
     * Takes the same kitId and classId as issuePreview. Each student entry pairs a Long with a
     * list of Long-to-Long pairs.
     */
    suspend fun issue(
        kitId: Long,
        classId: Long,
        students: List<Pair<Long, List<Pair<Long, Long>>>>,
    ): AppResult<StoreIssueResult>

    // ---- corrections -------------------------------------------------------
    suspend fun studentPurchases(studentId: Long): AppResult<List<StorePurchaseLineView>>

    /**
     * Each line pairs a Long with an Int count. The returned goods are tied to one student and one
     * invoice item.
     */
    suspend fun returnGoods(
        studentId: Long,
        invoiceItemId: Long,
        lines: List<Pair<Long, Int>>,
        reason: String?,
    ): AppResult<StoreReturnResult>

    /**
     * Moves qty units of one invoice item from one variant to another. It answers with that
     * student's purchase lines, in the same form that studentPurchases returns.
     */
    suspend fun exchange(
        studentId: Long,
        invoiceItemId: Long,
        fromVariantId: Long,
        toVariantId: Long,
        qty: Int,
    ): AppResult<List<StorePurchaseLineView>>
}
