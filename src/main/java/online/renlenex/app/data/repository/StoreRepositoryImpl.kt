package online.renlenex.app.data.repository

import java.util.concurrent.CancellationException
import online.renlenex.app.data.remote.api.StoreApi
import online.renlenex.app.data.remote.dto.CreateStoreItemRequestDto
import online.renlenex.app.data.remote.dto.CreateStorePurchaseRequestDto
import online.renlenex.app.data.remote.dto.SaveStoreKitRequestDto
import online.renlenex.app.data.remote.dto.SetPurchaseCostRequestDto
import online.renlenex.app.data.remote.dto.StoreCorrectionRequestDto
import online.renlenex.app.data.remote.dto.StoreExchangeRequestDto
import online.renlenex.app.data.remote.dto.StoreIssuePreviewRequestDto
import online.renlenex.app.data.remote.dto.StoreIssueRequestDto
import online.renlenex.app.data.remote.dto.StoreIssueStudentInputDto
import online.renlenex.app.data.remote.dto.StoreItemDto
import online.renlenex.app.data.remote.dto.StoreKitDto
import online.renlenex.app.data.remote.dto.StoreKitLineInputDto
import online.renlenex.app.data.remote.dto.StoreKitSizeDto
import online.renlenex.app.data.remote.dto.StorePurchaseDto
import online.renlenex.app.data.remote.dto.StorePurchaseLineInputDto
import online.renlenex.app.data.remote.dto.StorePurchaseLineViewDto
import online.renlenex.app.data.remote.dto.StoreReturnLineInputDto
import online.renlenex.app.data.remote.dto.StoreReturnRequestDto
import online.renlenex.app.data.remote.dto.StoreVariantInputDto
import online.renlenex.app.data.remote.dto.UpdateStoreItemRequestDto
import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.StockStatus
import online.renlenex.app.domain.model.StoreDeliveryLine
import online.renlenex.app.domain.model.StoreHolding
import online.renlenex.app.domain.model.StoreIssueLine
import online.renlenex.app.domain.model.StoreIssuePreview
import online.renlenex.app.domain.model.StoreIssueResult
import online.renlenex.app.domain.model.StoreIssueSize
import online.renlenex.app.domain.model.StoreIssueStudent
import online.renlenex.app.domain.model.StoreItem
import online.renlenex.app.domain.model.StoreItemDraft
import online.renlenex.app.domain.model.StoreKit
import online.renlenex.app.domain.model.StoreKitDraft
import online.renlenex.app.domain.model.StoreKitLine
import online.renlenex.app.domain.model.StoreMovement
import online.renlenex.app.domain.model.StorePurchase
import online.renlenex.app.domain.model.StorePurchaseLine
import online.renlenex.app.domain.model.StorePurchaseLineView
import online.renlenex.app.domain.model.StoreReturnResult
import online.renlenex.app.domain.model.StoreSalesReport
import online.renlenex.app.domain.model.StoreSalesRow
import online.renlenex.app.domain.model.StoreSizeDraft
import online.renlenex.app.domain.model.StoreStock
import online.renlenex.app.domain.model.StoreStockRow
import online.renlenex.app.domain.model.StoreSwapOption
import online.renlenex.app.domain.model.StoreVariant
import online.renlenex.app.domain.repository.StoreRepository

// ---------------------------------------------------------------------------
// Wire -> domain mapping
// ---------------------------------------------------------------------------

private fun StoreItemDto.toDomain(): StoreItem = StoreItem(
    id = id,
    name = name,
    category = category,
    salePrice = salePrice,
    lowStockLevel = lowStockLevel,
    hasSizes = hasSizes,
    active = active,
    stockQty = stockQty,
    stockStatus = StockStatus.of(stockStatus),
    variants = variants.map {
        // Each variant gets its own stock status through StockStatus.of, separate from the
        // item-level status above, so a sized item carries one status per size as well as one
        // overall.
        StoreVariant(
            id = it.id,
            sizeLabel = it.sizeLabel,
            salePrice = it.salePrice,
            ownPrice = it.ownPrice,
            stockQty = it.stockQty,
            stockStatus = StockStatus.of(it.stockStatus),
            active = it.active,
            avgCost = it.avgCost,
        )
    },
    stockValue = stockValue,
)

/**
 * Kit classes are flattened to (classId, name) pairs. This mapping is reused for the kit nested
 * inside an issue preview.
 */
private fun StoreKitDto.toDomain(): StoreKit = StoreKit(
    id = id,
    name = name,
    setPrice = setPrice,
    linesTotal = linesTotal,
    price = price,
    active = active,
    classes = classes.map { it.classId to it.name },
    lines = lines.map {
        // Each kit line keeps the item's hasSizes flag, so callers can tell which lines need a
        // size chosen when the kit is issued.
        StoreKitLine(
            itemId = it.itemId,
            itemName = it.itemName,
            hasSizes = it.hasSizes,
            quantity = it.quantity,
            lineTotal = it.lineTotal,
        )
    },
)

/**
 * Used by purchases, receive and setCost, so a purchase looks the same whether it was listed, just
 * received or re-costed. The per-line costMissing flag and the overall total are copied exactly as
 * the server sent them.
 */
private fun StorePurchaseDto.toDomain(): StorePurchase = StorePurchase(
    id = id,
    kind = kind,
    supplier = supplier,
    receivedOn = receivedOn,
    note = note,
    lines = lines.map { l ->
        StorePurchaseLine(
            id = l.id,
            variantId = l.variantId,
            itemId = l.itemId,
            itemName = l.itemName,
            sizeLabel = l.sizeLabel,
            quantity = l.quantity,
            unitCost = l.unitCost,
            costMissing = l.costMissing,
        )
    },
    total = total,
)

/**
 * Only the presence of storeKitId is kept; its value is dropped once it has set isKit.
 */
private fun StorePurchaseLineViewDto.toDomain(): StorePurchaseLineView = StorePurchaseLineView(
    invoiceId = invoiceId,
    invoiceNo = invoiceNo,
    invoiceItemId = invoiceItemId,
    soldOn = soldOn,
    name = name,
    amount = amount,
    // A KIT line carries a `store_kit_id` on the wire; a single-item
    // line does not.
    isKit = storeKitId != null,
    holdings = holdings.map { h ->
        StoreHolding(
            variantId = h.variantId,
            itemId = h.itemId,
            itemName = h.itemName,
            sizeLabel = h.sizeLabel,
            qty = h.qty,
            refundable = h.refundable,
            swapOptions = h.swapOptions.map {
                // Positional arguments: variant id, size label, then stock quantity of the size
                // the holding could be swapped to.
                StoreSwapOption(it.variantId, it.sizeLabel, it.stockQty)
            },
        )
    },
    fullyReturned = fullyReturned,
)

// ---------------------------------------------------------------------------
// Domain -> request-body mapping
// ---------------------------------------------------------------------------

/** A size-draft row → the `sizes[]` input element. */
private fun StoreSizeDraft.toDto(): StoreVariantInputDto = StoreVariantInputDto(
    id = id,
    sizeLabel = label.trim(),
    // A blank own price is sent as null.
    salePrice = salePrice.trim().ifEmpty { null },
    active = active,
)

/** A kit draft → the save request body. */
private fun StoreKitDraft.toDto(campusId: Long?): SaveStoreKitRequestDto = SaveStoreKitRequestDto(
    name = name,
    setPrice = setPrice?.trim()?.ifEmpty { null },
    active = active,
    classIds = classIds,
    lines = lines.map { (itemId, qty) -> StoreKitLineInputDto(itemId, qty) },
    campusId = campusId,
)

/**
 * Every public method goes through call, so none of them throws except on cancellation.
 */
class StoreRepositoryImpl(
    private val api: StoreApi,
) : StoreRepository {

    override suspend fun items(campusId: Long?, activeOnly: Boolean): AppResult<List<StoreItem>> = call {
        api.items(campusId, activeOnly).map { it.toDomain() }
    }

    override suspend fun item(id: Long): AppResult<StoreItem> = call { api.item(id).toDomain() }

    // Only create sends campusId. Sizes go through StoreSizeDraft.toDto, so a label of " M " is
    // sent as "M" and a blank size price is sent as null.
    override suspend fun createItem(draft: StoreItemDraft, campusId: Long?): AppResult<StoreItem> = call {
        api.createItem(
            CreateStoreItemRequestDto(
                name = draft.name,
                category = draft.category,
                salePrice = draft.salePrice,
                lowStockLevel = draft.lowStockLevel,
                sizes = draft.sizes.map { it.toDto() },
                campusId = campusId,
            ),
        ).toDomain()
    }

    // Unlike create, update sends the draft's active flag and no campusId. The item's campus is
    // therefore never changed by an edit.
    override suspend fun updateItem(id: Long, draft: StoreItemDraft): AppResult<StoreItem> = call {
        api.updateItem(
            id,
            UpdateStoreItemRequestDto(
                name = draft.name,
                category = draft.category,
                salePrice = draft.salePrice,
                lowStockLevel = draft.lowStockLevel,
                active = draft.active,
                sizes = draft.sizes.map { it.toDto() },
            ),
        ).toDomain()
    }

    // The API call's Unit result is wrapped as is, so success carries no item data.
    override suspend fun deleteItem(id: Long): AppResult<Unit> = call { api.deleteItem(id) }

    override suspend fun movements(itemId: Long): AppResult<List<StoreMovement>> = call {
        // Movements are mapped inline field by field because no other method uses this shape.
        api.movements(itemId).map {
            StoreMovement(
                id = it.id, variantId = it.variantId, sizeLabel = it.sizeLabel, type = it.type,
                qty = it.qty, balanceAfter = it.balanceAfter, movedOn = it.movedOn,
                reason = it.reason, supplier = it.supplier, studentName = it.studentName,
                amount = it.amount,
            )
        }
    }

    override suspend fun kits(campusId: Long?, classId: Long?, activeOnly: Boolean): AppResult<List<StoreKit>> =
        call { api.kits(campusId, classId, activeOnly).map { it.toDomain() } }

    // The campus comes from the caller here. Update passes null instead.
    override suspend fun createKit(draft: StoreKitDraft, campusId: Long?): AppResult<StoreKit> =
        call { api.createKit(draft.toDto(campusId)).toDomain() }

    // campusId is forced to null, so editing a kit never sends a campus. As with create, a blank
    // setPrice is trimmed and sent as null.
    override suspend fun updateKit(id: Long, draft: StoreKitDraft): AppResult<StoreKit> =
        call { api.updateKit(id, draft.toDto(campusId = null)).toDomain() }

    override suspend fun deleteKit(id: Long): AppResult<Unit> = call { api.deleteKit(id) }

    override suspend fun purchases(campusId: Long?): AppResult<List<StorePurchase>> =
        call { api.purchases(campusId).map { it.toDomain() } }

    override suspend fun receive(
        kind: String, supplier: String?, receivedOn: String?,
        lines: List<StoreDeliveryLine>, campusId: Long?,
    ): AppResult<StorePurchase> = call {
        // Each delivery line becomes (variantId, quantity, unitCost) in that order. The saved
        // purchase is mapped back, so the caller gets the server-assigned line ids it later needs
        // for setCost.
        api.receive(
            CreateStorePurchaseRequestDto(
                kind = kind, supplier = supplier, receivedOn = receivedOn,
                lines = lines.map { StorePurchaseLineInputDto(it.variantId, it.quantity, it.unitCost) },
                campusId = campusId,
            ),
        ).toDomain()
    }

    // A null unitCost is forwarded as null. The whole purchase comes back re-mapped, so totals and
    // costMissing flags reflect the new cost.
    override suspend fun setCost(lineId: Long, unitCost: String?): AppResult<StorePurchase> =
        call { api.setCost(lineId, SetPurchaseCostRequestDto(unitCost)).toDomain() }

    override suspend fun correct(
        variantId: Long, countedQty: Int?, delta: Int?, reason: String, campusId: Long?,
    ): AppResult<StoreItem> = call {
        // countedQty and delta are both nullable and forwarded as given. This method does not
        // check that exactly one of them is set. The response is the corrected item, not a
        // movement.
        api.correct(StoreCorrectionRequestDto(variantId, countedQty, delta, reason, campusId)).toDomain()
    }

    override suspend fun stock(campusId: Long?, attentionOnly: Boolean): AppResult<StoreStock> = call {
        // The stock report is flattened into rows plus the low, out and negative counts and the
        // stock value. Every row's status goes through StockStatus.of.
        val d = api.stock(campusId, attentionOnly)
        StoreStock(
            rows = d.rows.map {
                StoreStockRow(
                    itemId = it.itemId, itemName = it.itemName, category = it.category,
                    variantId = it.variantId, sizeLabel = it.sizeLabel, stockQty = it.stockQty,
                    lowStockLevel = it.lowStockLevel, stockStatus = StockStatus.of(it.stockStatus),
                )
            },
            lowCount = d.lowCount, outCount = d.outCount, negativeCount = d.negativeCount,
            stockValue = d.stockValue,
        )
    }

    override suspend fun salesReport(
        campusId: Long?, from: String?, to: String?,
    ): AppResult<StoreSalesReport> = call {
        // from and to are optional strings passed straight to the API. The report's own from and
        // to come from the response, not from these arguments.
        val d = api.salesReport(campusId, from, to)
        StoreSalesReport(
            from = d.from, to = d.to,
            rows = d.rows.map {
                StoreSalesRow(
                    itemId = it.itemId, itemName = it.itemName, category = it.category,
                    netQty = it.netQty, takings = it.takings, cost = it.cost,
                    profit = it.profit, costMissing = it.costMissing,
                )
            },
            takings = d.takings, cost = d.cost, profit = d.profit, costMissing = d.costMissing,
        )
    }

    override suspend fun issuePreview(kitId: Long, classId: Long): AppResult<StoreIssuePreview> = call {
        // The preview is built from the kit, the class name, one line per kit item and one entry
        // per student.
        val d = api.issuePreview(StoreIssuePreviewRequestDto(kitId, classId))
        // For sized lines, sizes lists each variant with its stock. variantId and stockQty on the
        // line itself are copied as sent.
        StoreIssuePreview(
            kit = d.kit.toDomain(),
            className = d.className,
            lines = d.lines.map { l ->
                StoreIssueLine(
                    itemId = l.itemId, itemName = l.itemName, quantity = l.quantity,
                    hasSizes = l.hasSizes, variantId = l.variantId, stockQty = l.stockQty,
                    sizes = l.sizes.map { StoreIssueSize(it.variantId, it.sizeLabel, it.stockQty) },
                )
            },
            students = d.students.map {
                // Positional arguments: id, name, admission number, roll number, then
                // alreadyBought and boughtOn. alreadyBought lets the caller flag students who
                // already have the kit.
                StoreIssueStudent(it.studentId, it.name, it.admissionNo, it.rollNo,
                    it.alreadyBought, it.boughtOn)
            },
        )
    }

    // Example: students = [(7, [(3, 12)])] becomes a single StoreIssueStudentInputDto for student
    // 7, with kitSizes [StoreKitSizeDto(3, 12)], meaning item 3 in variant 12.
    override suspend fun issue(
        kitId: Long, classId: Long, students: List<Pair<Long, List<Pair<Long, Long>>>>,
    ): AppResult<StoreIssueResult> = call {
        // Each student carries the chosen (item, variant) pairs for the kit.
        val d = api.issue(
            StoreIssueRequestDto(
                kitId = kitId, classId = classId,
                students = students.map { (studentId, sizes) ->
                    StoreIssueStudentInputDto(
                        studentId = studentId,
                        kitSizes = sizes.map { (itemId, variantId) -> StoreKitSizeDto(itemId, variantId) },
                    )
                },
            ),
        )
        // Only the charged and total figures from the response are kept. Nothing else from the
        // issue response reaches the domain.
        StoreIssueResult(charged = d.charged, total = d.total)
    }

    override suspend fun studentPurchases(
        studentId: Long,
    ): AppResult<List<StorePurchaseLineView>> =
        call { api.studentPurchases(studentId).map { it.toDomain() } }

    // lines holds (variantId, qty) pairs. The result pairs the credited amount and new balance
    // with the student's refreshed purchase list, so the caller can redraw without another fetch.
    override suspend fun returnGoods(
        studentId: Long, invoiceItemId: Long,
        lines: List<Pair<Long, Int>>, reason: String?,
    ): AppResult<StoreReturnResult> = call {
        api.returnGoods(
            studentId,
            StoreReturnRequestDto(
                invoiceItemId = invoiceItemId,
                lines = lines.map { (variantId, qty) -> StoreReturnLineInputDto(variantId, qty) },
                reason = reason,
            ),
        ).let {
            StoreReturnResult(
                credited = it.credited, balance = it.balance,
                purchases = it.purchases.map { p -> p.toDomain() },
            )
        }
    }

    // A single swap of qty units from one variant to another on one invoice item. The response is
    // the refreshed purchase list, mapped like studentPurchases.
    override suspend fun exchange(
        studentId: Long, invoiceItemId: Long,
        fromVariantId: Long, toVariantId: Long, qty: Int,
    ): AppResult<List<StorePurchaseLineView>> =
        call {
            api.exchange(
                studentId,
                StoreExchangeRequestDto(invoiceItemId, fromVariantId, toVariantId, qty),
            ).map { it.toDomain() }
        }

    /** Wraps an API call; cancellation is rethrown, any other error becomes a domain failure. */
    private inline fun <T> call(block: () -> T): AppResult<T> =
        try {
            // block runs inside the try, so a throwable raised while mapping the response also
            // becomes a Failure, not only one from the network call.
            AppResult.Success(block())
        } catch (e: CancellationException) {
            // The helper is inline, so block can call suspend StoreApi functions even though the
            // lambda is not suspend. Rethrowing before the Throwable catch keeps cancellation
            // working for every method.
            throw e
        } catch (e: Throwable) {
            AppResult.Failure(e.toDomainError())
        }

}
