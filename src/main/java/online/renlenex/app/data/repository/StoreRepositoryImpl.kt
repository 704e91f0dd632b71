package online.renlenex.app.data.repository

import online.renlenex.app.data.remote.dto.SaveStoreKitRequestDto
import online.renlenex.app.data.remote.dto.StoreItemDto
import online.renlenex.app.data.remote.dto.StoreKitDto
import online.renlenex.app.data.remote.dto.StoreKitLineInputDto
import online.renlenex.app.data.remote.dto.StorePurchaseDto
import online.renlenex.app.data.remote.dto.StorePurchaseLineViewDto
import online.renlenex.app.data.remote.dto.StoreVariantInputDto
import online.renlenex.app.domain.model.StockStatus
import online.renlenex.app.domain.model.StoreHolding
import online.renlenex.app.domain.model.StoreItem
import online.renlenex.app.domain.model.StoreKit
import online.renlenex.app.domain.model.StoreKitDraft
import online.renlenex.app.domain.model.StoreKitLine
import online.renlenex.app.domain.model.StorePurchase
import online.renlenex.app.domain.model.StorePurchaseLine
import online.renlenex.app.domain.model.StorePurchaseLineView
import online.renlenex.app.domain.model.StoreSizeDraft
import online.renlenex.app.domain.model.StoreSwapOption
import online.renlenex.app.domain.model.StoreVariant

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
        // Each variant's stockStatus is parsed through StockStatus.of, just like the item's own.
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
 * Kit classes become (classId, name) pairs. setPrice, linesTotal and price are copied as sent, not
 * recomputed here.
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
        // lineTotal comes from the server; it is not quantity times a price worked out here.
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
 * costMissing is kept per line, and total is taken from the response rather than summed from the
 * lines.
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
 * Only the presence of storeKitId is kept; its value is dropped once it has set isKitLine.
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
    isKitLine = storeKitId != null,
    holdings = holdings.map { h ->
        StoreHolding(
            variantId = h.variantId,
            itemId = h.itemId,
            itemName = h.itemName,
            sizeLabel = h.sizeLabel,
            qty = h.qty,
            refundable = h.refundable,
            swapOptions = h.swapOptions.map {
                // Positional arguments: variant id, size label, then stock quantity.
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
