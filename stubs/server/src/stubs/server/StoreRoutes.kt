// Stand-in for the school's REST server (not part of the product): the school store — items with
// size variants, a stock ledger of movements (deliveries, counts, sales, returns, swaps) from which
// stock, average cost and the sales report are computed, kits issued to a class, and student purchases.
package stubs.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.serialization.Serializable

data class StoItemRow(
    override val id: Long, override val orgId: Long, val campusId: Long, val name: String, val category: String?,
    val salePrice: BigDecimal, val lowStockLevel: Int?, val hasSizes: Boolean, val active: Boolean = true, val deleted: Boolean = false,
) : Row

/** A sellable size of an item (sizeLabel null for an item without sizes); [ownPrice] overrides the item's price. */
data class StoVariantRow(
    override val id: Long, override val orgId: Long, val itemId: Long, val sizeLabel: String?, val ownPrice: BigDecimal?, val active: Boolean = true,
) : Row

/** One stock ledger entry; [qty] is signed (in > 0, out < 0). */
data class StoMoveRow(
    override val id: Long, override val orgId: Long, val campusId: Long, val variantId: Long, val type: String, val qty: Int,
    val movedOn: String, val createdAt: String, val reason: String? = null, val supplier: String? = null,
    val studentId: Long? = null, val amount: BigDecimal? = null, val unitCost: BigDecimal? = null, val purchaseLineId: Long? = null,
) : Row

data class StoPurchaseRow(
    override val id: Long, override val orgId: Long, val campusId: Long, val kind: String, val supplier: String?, val receivedOn: String, val note: String?,
) : Row

data class StoPurchaseLineRow(
    override val id: Long, override val orgId: Long, val purchaseId: Long, val variantId: Long, val quantity: Int, val unitCost: BigDecimal?,
) : Row

data class StoKitRow(
    override val id: Long, override val orgId: Long, val campusId: Long, val name: String, val setPrice: BigDecimal?, val active: Boolean,
    val classIds: List<Long>, val lines: List<Pair<Long, Int>>,
) : Row

/** What a student holds of one sale line: [qty] pieces of a variant, each refundable at [unitPrice]. */
data class StoHolding(val variantId: Long, val qty: Int, val unitPrice: BigDecimal)

/** A sale charged to a student: one kit or one item, with what they still hold of it. */
data class StoSaleRow(
    override val id: Long, override val orgId: Long, val campusId: Long, val studentId: Long, val kitId: Long?, val variantId: Long?,
    val name: String, val amount: BigDecimal, val soldOn: String, val holdings: List<StoHolding>,
) : Row

@Serializable data class StoVariantJson(
    val id: Long, val sizeLabel: String?, val salePrice: String, val ownPrice: Boolean, val stockQty: Int, val stockStatus: String,
    val active: Boolean, val avgCost: String?,
)
@Serializable data class StoItemJson(
    val id: Long, val campusId: Long, val name: String, val category: String?, val salePrice: String, val lowStockLevel: Int?,
    val hasSizes: Boolean, val active: Boolean, val stockQty: Int, val stockStatus: String, val variants: List<StoVariantJson>, val stockValue: String?,
)
@Serializable data class StoSizeInput(val id: Long? = null, val sizeLabel: String, val salePrice: String? = null, val active: Boolean = true)
@Serializable data class StoItemInput(
    val name: String, val category: String? = null, val salePrice: String, val lowStockLevel: Int? = null, val active: Boolean = true,
    val sizes: List<StoSizeInput> = emptyList(), val campusId: Long? = null,
)
@Serializable data class StoMoveJson(
    val id: Long, val variantId: Long, val sizeLabel: String?, val type: String, val qty: Int, val balanceAfter: Int, val movedOn: String,
    val reason: String?, val supplier: String?, val studentId: Long?, val studentName: String?, val amount: String?, val unitCost: String?, val createdAt: String,
)
@Serializable data class StoKitClassJson(val classId: Long, val name: String)
@Serializable data class StoKitLineJson(val itemId: Long, val itemName: String, val hasSizes: Boolean, val quantity: Int, val lineTotal: String)
@Serializable data class StoKitJson(
    val id: Long, val campusId: Long, val name: String, val setPrice: String?, val linesTotal: String, val price: String, val active: Boolean,
    val classes: List<StoKitClassJson>, val lines: List<StoKitLineJson>,
)
@Serializable data class StoKitLineInput(val itemId: Long, val quantity: Int)
@Serializable data class StoKitInput(
    val name: String, val setPrice: String? = null, val active: Boolean = true, val classIds: List<Long> = emptyList(),
    val lines: List<StoKitLineInput>, val campusId: Long? = null,
)
@Serializable data class StoPurchaseLineJson(
    val id: Long, val variantId: Long, val itemId: Long, val itemName: String, val sizeLabel: String?, val quantity: Int, val unitCost: String?, val costMissing: Boolean,
)
@Serializable data class StoPurchaseJson(
    val id: Long, val campusId: Long, val kind: String, val supplier: String?, val receivedOn: String, val note: String?,
    val lines: List<StoPurchaseLineJson>, val total: String?,
)
@Serializable data class StoPurchaseLineInput(val variantId: Long, val quantity: Int, val unitCost: String? = null)
@Serializable data class StoPurchaseInput(
    val kind: String = "PURCHASE", val supplier: String? = null, val receivedOn: String? = null, val note: String? = null,
    val lines: List<StoPurchaseLineInput>, val campusId: Long? = null,
)
@Serializable data class StoCostInput(val unitCost: String? = null)
@Serializable data class StoCorrectionInput(val variantId: Long, val countedQty: Int? = null, val delta: Int? = null, val reason: String, val campusId: Long? = null)
@Serializable data class StoStockRowJson(
    val itemId: Long, val itemName: String, val category: String?, val variantId: Long, val sizeLabel: String?, val stockQty: Int,
    val lowStockLevel: Int?, val stockStatus: String, val stockValue: String?,
)
@Serializable data class StoStockJson(val rows: List<StoStockRowJson>, val lowCount: Int, val outCount: Int, val negativeCount: Int, val stockValue: String?)
@Serializable data class StoSalesRowJson(
    val itemId: Long, val itemName: String, val category: String?, val netQty: Int, val takings: String, val cost: String?, val profit: String?, val costMissing: Boolean,
)
@Serializable data class StoSalesJson(
    val from: String, val to: String, val rows: List<StoSalesRowJson>, val takings: String, val cost: String?, val profit: String?, val costMissing: Boolean,
)
@Serializable data class StoPreviewInput(val kitId: Long, val classId: Long)
@Serializable data class StoIssueSizeJson(val variantId: Long, val sizeLabel: String, val stockQty: Int)
@Serializable data class StoIssueLineJson(
    val itemId: Long, val itemName: String, val quantity: Int, val hasSizes: Boolean, val variantId: Long?, val stockQty: Int?, val sizes: List<StoIssueSizeJson>,
)
@Serializable data class StoIssueStudentJson(val studentId: Long, val name: String, val admissionNo: String, val rollNo: String?, val alreadyBought: Boolean, val boughtOn: String?)
@Serializable data class StoPreviewJson(val kit: StoKitJson, val className: String, val lines: List<StoIssueLineJson>, val students: List<StoIssueStudentJson>)
@Serializable data class StoKitSizeInput(val itemId: Long, val variantId: Long)
@Serializable data class StoIssueStudentInput(val studentId: Long, val kitSizes: List<StoKitSizeInput> = emptyList())
@Serializable data class StoIssueInput(val kitId: Long, val classId: Long, val students: List<StoIssueStudentInput>)
@Serializable data class StoIssueJson(val charged: Int, val total: String)
@Serializable data class StoSwapJson(val variantId: Long, val sizeLabel: String, val stockQty: Int)
@Serializable data class StoHoldingJson(
    val variantId: Long, val itemId: Long, val itemName: String, val sizeLabel: String?, val qty: Int, val refundable: String, val swapOptions: List<StoSwapJson>,
)
@Serializable data class StoPurchaseViewJson(
    val invoiceId: Long, val invoiceNo: String?, val invoiceItemId: Long, val soldOn: String, val name: String, val amount: String,
    val storeVariantId: Long?, val storeKitId: Long?, val holdings: List<StoHoldingJson>, val fullyReturned: Boolean,
)
@Serializable data class StoReturnLineInput(val variantId: Long, val qty: Int)
@Serializable data class StoReturnInput(val invoiceItemId: Long, val lines: List<StoReturnLineInput>, val reason: String? = null)
@Serializable data class StoReturnJson(val credited: String, val balance: String, val purchases: List<StoPurchaseViewJson>)
@Serializable data class StoExchangeInput(val invoiceItemId: Long, val fromVariantId: Long, val toVariantId: Long, val qty: Int = 1)

private val Store.stoItems get() = table<StoItemRow>("stoItems")
private val Store.stoVariants get() = table<StoVariantRow>("stoVariants")
private val Store.stoMoves get() = table<StoMoveRow>("stoMoves")
private val Store.stoPurchases get() = table<StoPurchaseRow>("stoPurchases")
private val Store.stoPurchaseLines get() = table<StoPurchaseLineRow>("stoPurchaseLines")
private val Store.stoKits get() = table<StoKitRow>("stoKits")
private val Store.stoSales get() = table<StoSaleRow>("stoSales")

private fun Store.variantsOf(item: StoItemRow) = stoVariants.all().filter { it.itemId == item.id }
private fun Store.stockOf(variantId: Long) = stoMoves.all().filter { it.variantId == variantId }.sumOf { it.qty }
private fun StoItemRow.priceOf(v: StoVariantRow): BigDecimal = v.ownPrice ?: salePrice

/** Weighted average unit cost of the variant's costed deliveries, or null when none carries a cost. */
private fun Store.avgCost(variantId: Long): BigDecimal? {
    val costed = stoPurchaseLines.all().filter { it.variantId == variantId && it.unitCost != null }
    val pieces = costed.sumOf { it.quantity }
    if (pieces == 0) return null
    return costed.fold(BigDecimal.ZERO) { sum, l -> sum + l.unitCost!! * BigDecimal(l.quantity) }.divide(BigDecimal(pieces), 2, RoundingMode.HALF_UP)
}

private fun stockStatus(qty: Int, low: Int?) = when {
    qty < 0 -> "NEGATIVE"
    qty == 0 -> "OUT"
    low != null && qty <= low -> "LOW"
    else -> "OK"
}

private fun Store.stoItemJson(item: StoItemRow): StoItemJson {
    val variants = variantsOf(item).map { v ->
        val qty = stockOf(v.id)
        StoVariantJson(v.id, v.sizeLabel, money(item.priceOf(v)), v.ownPrice != null, qty, stockStatus(qty, item.lowStockLevel), v.active, avgCost(v.id)?.let(::money))
    }
    val live = variants.filter { it.active }
    val qty = live.sumOf { it.stockQty }
    val value = live.takeIf { l -> l.all { it.avgCost != null || it.stockQty <= 0 } }?.sumOf { it.avgCost.toMoney() * BigDecimal(it.stockQty.coerceAtLeast(0)) }
    return StoItemJson(item.id, item.campusId, item.name, item.category, money(item.salePrice), item.lowStockLevel, item.hasSizes, item.active,
        qty, stockStatus(qty, item.lowStockLevel), variants, value?.let(::money))
}

private fun Store.stoKitJson(k: StoKitRow): StoKitJson {
    val lines = k.lines.mapNotNull { (itemId, q) ->
        stoItems[itemId]?.let { StoKitLineJson(it.id, it.name, it.hasSizes, q, money(it.salePrice * BigDecimal(q))) }
    }
    val total = lines.sumOf { it.lineTotal.toMoney() }
    return StoKitJson(k.id, k.campusId, k.name, k.setPrice?.let(::money), money(total), money(k.setPrice ?: total), k.active,
        k.classIds.mapNotNull { classes[it] }.map { StoKitClassJson(it.id, it.label) }, lines)
}

private fun Store.stoPurchaseJson(p: StoPurchaseRow): StoPurchaseJson {
    val lines = stoPurchaseLines.all().filter { it.purchaseId == p.id }.map { l ->
        val v = stoVariants[l.variantId]!!
        val item = stoItems[v.itemId]!!
        StoPurchaseLineJson(l.id, v.id, item.id, item.name, v.sizeLabel, l.quantity, l.unitCost?.let(::money), l.unitCost == null)
    }
    val total = lines.takeIf { l -> l.isNotEmpty() && l.none { it.costMissing } }?.sumOf { it.unitCost!!.toMoney() * BigDecimal(it.quantity) }
    return StoPurchaseJson(p.id, p.campusId, p.kind, p.supplier, p.receivedOn, p.note, lines, total?.let(::money))
}

private fun Store.stoVariant(orgId: Long, variantId: Long, field: String): Pair<StoVariantRow, StoItemRow> {
    val v = stoVariants.find(orgId, variantId) ?: invalid(field, "Pick an item from the store")
    return v to stoItems[v.itemId]!!
}

private fun Store.stoViews(orgId: Long, studentId: Long) = stoSales.of(orgId).filter { it.studentId == studentId }.map { sale ->
    val holdings = sale.holdings.filter { it.qty > 0 }.map { h ->
        val v = stoVariants[h.variantId]!!
        val item = stoItems[v.itemId]!!
        val swaps = variantsOf(item).filter { it.id != v.id && it.active && it.sizeLabel != null && item.priceOf(it).compareTo(item.priceOf(v)) == 0 }
            .map { StoSwapJson(it.id, it.sizeLabel!!, stockOf(it.id)) }
        StoHoldingJson(v.id, item.id, item.name, v.sizeLabel, h.qty, money(h.unitPrice * BigDecimal(h.qty)), swaps)
    }
    StoPurchaseViewJson(sale.id, null, sale.id, sale.soldOn, sale.name, money(sale.amount), sale.variantId, sale.kitId, holdings, holdings.isEmpty())
}

/** What a student holds of [kit] in the sizes picked; each piece is worth its share of the kit [price]. */
private fun Store.kitHoldings(kit: StoKitRow, kitSizes: List<StoKitSizeInput>, price: BigDecimal): List<StoHolding> {
    val linesTotal = stoKitJson(kit).linesTotal.toMoney()
    return kit.lines.map { (itemId, q) ->
        val item = stoItems[itemId]!!
        val variantId = kitSizes.firstOrNull { it.itemId == itemId }?.variantId.takeIf { item.hasSizes }
            ?: variantsOf(item).first { it.sizeLabel == null }.id
        val share = if (linesTotal.signum() == 0) BigDecimal.ZERO
        else (item.salePrice * price).divide(linesTotal, 2, RoundingMode.HALF_UP)
        StoHolding(variantId, q, share)
    }
}

/** A sale to a student: each piece held leaves stock as a SALE, and the sale is listed on their store card. */
private fun Store.recordSale(orgId: Long, campusId: Long, studentId: Long, kitId: Long?, variantId: Long?, name: String, amount: BigDecimal, holdings: List<StoHolding>) {
    // Each piece's share is rounded; the last line takes what rounding left over, so the takings add up to the amount charged.
    val rest = amount - holdings.sumOf { it.unitPrice * BigDecimal(it.qty) }
    holdings.forEachIndexed { i, h ->
        val share = h.unitPrice * BigDecimal(h.qty) + if (i == holdings.lastIndex) rest else BigDecimal.ZERO
        stoMoves.insert { StoMoveRow(it, orgId, campusId, h.variantId, "SALE", -h.qty, today(), nowStamp(), studentId = studentId, amount = share) }
    }
    stoSales.insert { StoSaleRow(it, orgId, campusId, studentId, kitId, variantId, name, amount, today(), holdings) }
}

/** The store sale a fee charge line carries (a kit, or pieces of one item size), recorded as store/issue records a kit. */
internal fun Store.sellCharge(orgId: Long, studentId: Long, c: ChargeLineInput) {
    val amount = c.amount.toMoney()
    c.storeKitId?.let { stoKits.require(orgId, it) }?.let { kit ->
        return recordSale(orgId, kit.campusId, studentId, kit.id, null, c.name, amount, kitHoldings(kit, c.kitSizes, amount))
    }
    val (v, item) = stoVariant(orgId, c.storeVariantId ?: return, "storeVariantId")
    val qty = c.quantity ?: 1
    recordSale(orgId, item.campusId, studentId, null, v.id, c.name, amount, listOf(StoHolding(v.id, qty, amount.divide(BigDecimal(qty), 2, RoundingMode.HALF_UP))))
}

/** Creates or updates an item and its sizes (sizes not listed any more are switched off). */
private fun Store.saveItem(orgId: Long, campusId: Long, existing: StoItemRow?, r: StoItemInput): StoItemRow = tx {
    if (r.name.isBlank()) invalid("name", "Give the item a name")
    val price = r.salePrice.trim().toBigDecimalOrNull()?.takeIf { it >= BigDecimal.ZERO } ?: invalid("salePrice", "Enter what it sells for")
    val labels = r.sizes.map { it.sizeLabel.trim().lowercase() }
    if (labels.any { it.isEmpty() }) invalid("sizes", "Every size needs a label")
    if (labels.size != labels.toSet().size) invalid("sizes", "A size is listed twice")
    val item = stoItems.put(
        (existing ?: StoItemRow(nextId(), orgId, campusId, "", null, price, null, false)).copy(
            name = r.name.trim(), category = r.category?.trim()?.ifEmpty { null }, salePrice = price,
            lowStockLevel = r.lowStockLevel, hasSizes = r.sizes.isNotEmpty(), active = r.active,
        ),
    )
    val old = variantsOf(item)
    val keep = if (r.sizes.isEmpty()) {
        listOf((old.firstOrNull { it.sizeLabel == null } ?: stoVariants.insert { StoVariantRow(it, orgId, item.id, null, null) }).copy(active = true))
    } else {
        r.sizes.map { sz ->
            val own = sz.salePrice?.trim()?.toBigDecimalOrNull()?.takeIf { it.compareTo(price) != 0 }
            val found = old.firstOrNull { it.id == sz.id } ?: old.firstOrNull { it.sizeLabel.equals(sz.sizeLabel.trim(), true) }
            (found ?: stoVariants.insert { StoVariantRow(it, orgId, item.id, sz.sizeLabel.trim(), own) })
                .copy(sizeLabel = sz.sizeLabel.trim(), ownPrice = own, active = sz.active)
        }
    }
    keep.forEach { stoVariants.put(it) }
    old.filter { o -> keep.none { it.id == o.id } }.forEach { stoVariants.put(it.copy(active = false)) }
    item
}

private fun Store.saveKit(orgId: Long, campusId: Long, existing: StoKitRow?, r: StoKitInput): StoKitRow = tx {
    if (r.name.isBlank()) invalid("name", "Give the kit a name")
    if (r.lines.isEmpty()) invalid("lines", "Add at least one item")
    r.lines.forEachIndexed { i, l ->
        stoItems.find(orgId, l.itemId)?.takeIf { !it.deleted } ?: invalid("lines[$i].itemId", "That item is not in the store")
        if (l.quantity !in 1..100) invalid("lines[$i].quantity", "Between 1 and 100")
    }
    r.classIds.forEach { classes.require(orgId, it) }
    val setPrice = r.setPrice?.takeIf { it.isNotBlank() }?.let { it.trim().toBigDecimalOrNull() ?: invalid("setPrice", "The set price isn't a number") }
    stoKits.put(StoKitRow(existing?.id ?: nextId(), orgId, campusId, r.name.trim(), setPrice, r.active, r.classIds.distinct(),
        r.lines.map { it.itemId to it.quantity }))
}

fun Route.storeRoutes(store: Store) {
    fun ApplicationCall.storeCampus(asked: Long? = null) = store.campusFor(session, asked ?: qLong("campusId"))
    fun ApplicationCall.liveItems(campusId: Long) = store.stoItems.of(session.orgId).filter { it.campusId == campusId && !it.deleted }

    get("store/items") {
        val items = call.liveItems(call.storeCampus()).filter { call.qBool("activeOnly") != true || it.active }
        call.respond(items.sortedBy { it.name.lowercase() }.map { store.stoItemJson(it) })
    }
    get("store/items/{id}") {
        val item = store.stoItems.require(call.session.orgId, call.idParam()).takeIf { !it.deleted } ?: notFound()
        call.respond(store.stoItemJson(item))
    }
    post("store/items") {
        val r = call.receive<StoItemInput>()
        call.respond(store.stoItemJson(store.saveItem(call.session.orgId, call.storeCampus(r.campusId), null, r)))
    }
    put("store/items/{id}") {
        val item = store.stoItems.require(call.session.orgId, call.idParam())
        call.respond(store.stoItemJson(store.saveItem(item.orgId, item.campusId, item, call.receive())))
    }
    delete("store/items/{id}") {
        store.tx {
            val item = store.stoItems.require(call.session.orgId, call.idParam())
            if (store.variantsOf(item).any { store.stockOf(it.id) != 0 }) conflict("It still has stock; count it to 0 first, or switch it off instead")
            store.stoItems.put(item.copy(deleted = true, active = false))
        }
        call.respond(HttpStatusCode.NoContent)
    }
    get("store/items/{itemId}/movements") {
        val item = store.stoItems.require(call.session.orgId, call.idParam("itemId"))
        val variants = store.variantsOf(item).associateBy { it.id }
        val moves = store.stoMoves.all().filter { it.variantId in variants }.sortedWith(compareBy({ it.movedOn }, { it.id }))
        val balance = mutableMapOf<Long, Int>()
        val rows = moves.map { m ->
            val after = (balance[m.variantId] ?: 0) + m.qty
            balance[m.variantId] = after
            StoMoveJson(m.id, m.variantId, variants[m.variantId]?.sizeLabel, m.type, m.qty, after, m.movedOn, m.reason, m.supplier, m.studentId,
                m.studentId?.let { store.students[it]?.person?.fullName }, m.amount?.let(::money), m.unitCost?.let(::money), m.createdAt)
        }
        call.respond(rows.reversed())
    }

    get("store/kits") {
        val s = call.session
        val campusId = call.storeCampus()
        val classId = call.qLong("classId")
        val kits = store.stoKits.of(s.orgId).filter { it.campusId == campusId }
            .filter { classId == null || classId in it.classIds }.filter { call.qBool("activeOnly") != true || it.active }
        call.respond(kits.map { store.stoKitJson(it) })
    }
    post("store/kits") {
        val r = call.receive<StoKitInput>()
        call.respond(store.stoKitJson(store.saveKit(call.session.orgId, call.storeCampus(r.campusId), null, r)))
    }
    put("store/kits/{id}") {
        val kit = store.stoKits.require(call.session.orgId, call.idParam())
        call.respond(store.stoKitJson(store.saveKit(kit.orgId, kit.campusId, kit, call.receive())))
    }
    delete("store/kits/{id}") {
        store.stoKits.remove(store.stoKits.require(call.session.orgId, call.idParam()).id)
        call.respond(HttpStatusCode.NoContent)
    }

    get("store/purchases") {
        val campusId = call.storeCampus()
        val rows = store.stoPurchases.of(call.session.orgId).filter { it.campusId == campusId }.sortedWith(compareBy({ it.receivedOn }, { it.id })).reversed()
        call.respond(rows.map { store.stoPurchaseJson(it) })
    }
    post("store/purchases") {
        val s = call.session
        val r = call.receive<StoPurchaseInput>()
        val campusId = call.storeCampus(r.campusId)
        if (r.lines.isEmpty()) invalid("lines", "Add what came in")
        val day = r.receivedOn?.takeIf { it.isNotBlank() }?.let { isoDate(it, "receivedOn") } ?: today()
        val purchase = store.tx {
            val checked = r.lines.mapIndexed { i, l ->
                store.stoVariant(s.orgId, l.variantId, "lines[$i].variantId")
                if (l.quantity <= 0) invalid("lines[$i].quantity", "Every line needs how many came in")
                val cost = l.unitCost?.takeIf { it.isNotBlank() }?.let { it.trim().toBigDecimalOrNull() ?: invalid("lines[$i].unitCost", "The cost isn't a number") }
                Triple(l.variantId, l.quantity, cost)
            }
            val kind = if (r.kind.equals("OPENING", true)) "OPENING" else "PURCHASE"
            val supplier = r.supplier?.trim()?.ifEmpty { null }
            val p = store.stoPurchases.insert { StoPurchaseRow(it, s.orgId, campusId, kind, supplier, day, r.note) }
            checked.forEach { (variantId, qty, cost) ->
                val line = store.stoPurchaseLines.insert { StoPurchaseLineRow(it, s.orgId, p.id, variantId, qty, cost) }
                store.stoMoves.insert { StoMoveRow(it, s.orgId, campusId, variantId, kind, qty, day, nowStamp(), supplier = supplier, unitCost = cost, purchaseLineId = line.id) }
            }
            p
        }
        call.respond(store.stoPurchaseJson(purchase))
    }
    put("store/purchases/lines/{lineId}/cost") {
        val r = call.receive<StoCostInput>()
        val line = store.tx {
            val l = store.stoPurchaseLines.require(call.session.orgId, call.idParam("lineId"))
            val cost = r.unitCost?.takeIf { it.isNotBlank() }?.let { it.trim().toBigDecimalOrNull() ?: invalid("unitCost", "The cost isn't a number") }
            store.stoMoves.all().filter { it.purchaseLineId == l.id }.forEach { store.stoMoves.put(it.copy(unitCost = cost)) }
            store.stoPurchaseLines.put(l.copy(unitCost = cost))
        }
        call.respond(store.stoPurchaseJson(store.stoPurchases[line.purchaseId]!!))
    }
    post("store/corrections") {
        val s = call.session
        val r = call.receive<StoCorrectionInput>()
        val item = store.tx {
            val (v, item) = store.stoVariant(s.orgId, r.variantId, "variantId")
            val change = r.countedQty?.let { it - store.stockOf(v.id) } ?: r.delta ?: invalid("countedQty", "Count what's on the shelf")
            if (change == 0) invalid("countedQty", "The register already says that; nothing to correct")
            store.stoMoves.insert { StoMoveRow(it, s.orgId, item.campusId, v.id, "CORRECTION", change, today(), nowStamp(), reason = r.reason.ifBlank { null }) }
            item
        }
        call.respond(store.stoItemJson(item))
    }
    get("store/stock") {
        val rows = call.liveItems(call.storeCampus()).filter { it.active }.flatMap { item ->
            store.variantsOf(item).filter { it.active }.map { v ->
                val qty = store.stockOf(v.id)
                StoStockRowJson(item.id, item.name, item.category, v.id, v.sizeLabel, qty, item.lowStockLevel, stockStatus(qty, item.lowStockLevel),
                    store.avgCost(v.id)?.let { money(it * BigDecimal(qty.coerceAtLeast(0))) })
            }
        }
        val shown = if (call.qBool("attention") == true) rows.filter { it.stockStatus != "OK" } else rows
        val value = rows.takeIf { r -> r.all { it.stockValue != null || it.stockQty <= 0 } }?.sumOf { it.stockValue.toMoney() }
        call.respond(StoStockJson(shown, rows.count { it.stockStatus == "LOW" }, rows.count { it.stockStatus == "OUT" },
            rows.count { it.stockStatus == "NEGATIVE" }, value?.let(::money)))
    }
    get("store/reports/sales") {
        val s = call.session
        val campusId = call.storeCampus()
        val from = call.qStr("from")?.let { isoDate(it, "from") } ?: today()
        val to = call.qStr("to")?.let { isoDate(it, "to") } ?: today()
        val moves = store.stoMoves.of(s.orgId).filter { it.campusId == campusId && it.type in setOf("SALE", "RETURN") && it.movedOn in from..to }
        val rows = moves.groupBy { store.stoVariants[it.variantId]!!.itemId }.map { (itemId, ms) ->
            val item = store.stoItems[itemId]!!
            val net = -ms.sumOf { it.qty }
            val takings = ms.sumOf { m -> (m.amount ?: BigDecimal.ZERO) * if (m.type == "SALE") BigDecimal.ONE else BigDecimal.ONE.negate() }
            val costs = ms.map { m -> store.avgCost(m.variantId)?.let { it * BigDecimal(-m.qty) } }
            val cost = costs.takeIf { c -> c.all { it != null } }?.sumOf { it!! }
            StoSalesRowJson(itemId, item.name, item.category, net, money(takings), cost?.let(::money), cost?.let { money(takings - it) }, cost == null)
        }.sortedByDescending { it.takings.toMoney() }
        val takings = rows.sumOf { it.takings.toMoney() }
        val missing = rows.any { it.costMissing }
        val cost = if (missing) null else rows.sumOf { it.cost.toMoney() }
        call.respond(StoSalesJson(from, to, rows, money(takings), cost?.let(::money), cost?.let { money(takings - it) }, missing))
    }

    post("store/issue/preview") {
        val s = call.session
        val r = call.receive<StoPreviewInput>()
        val kit = store.stoKits.require(s.orgId, r.kitId)
        val c = store.classes.require(s.orgId, r.classId)
        val lines = kit.lines.mapNotNull { (itemId, q) -> store.stoItems[itemId]?.let { it to q } }.map { (item, q) ->
            val live = store.variantsOf(item).filter { it.active }
            val single = live.singleOrNull { it.sizeLabel == null }.takeIf { !item.hasSizes }
            StoIssueLineJson(item.id, item.name, q, item.hasSizes, single?.id, single?.let { store.stockOf(it.id) },
                live.filter { it.sizeLabel != null }.map { StoIssueSizeJson(it.id, it.sizeLabel!!, store.stockOf(it.id)) })
        }
        val students = store.classStudents(c).sortedBy { it.person.fullName }.map { st ->
            val bought = store.stoSales.of(s.orgId).lastOrNull { it.studentId == st.id && it.kitId == kit.id }
            val roll = store.enrollments.of(s.orgId).lastOrNull { it.studentId == st.id && it.classId == c.id }?.rollNo
            StoIssueStudentJson(st.id, st.person.fullName, st.admissionNo, roll, bought != null, bought?.soldOn)
        }
        call.respond(StoPreviewJson(store.stoKitJson(kit), "Class ${c.label}", lines, students))
    }
    post("store/issue") {
        val s = call.session
        val r = call.receive<StoIssueInput>()
        if (r.students.isEmpty()) invalid("students", "Tick who takes the kit")
        val (charged, total) = store.tx {
            val kit = store.stoKits.require(s.orgId, r.kitId)
            val c = store.classes.require(s.orgId, r.classId)
            val json = store.stoKitJson(kit)
            val price = json.price.toMoney()
            val inClass = store.classStudents(c).map { it.id }.toSet()
            r.students.forEachIndexed { i, pick ->
                if (pick.studentId !in inClass) invalid("students[$i].studentId", "Not in Class ${c.label}")
                kit.lines.forEach { (itemId, _) ->
                    val item = store.stoItems[itemId]!!
                    if (item.hasSizes && pick.kitSizes.none { it.itemId == itemId && store.stoVariants[it.variantId]?.itemId == itemId }) {
                        invalid("students[$i].kitSizes", "Pick a ${item.name} size")
                    }
                }
            }
            r.students.forEach { pick ->
                store.recordSale(s.orgId, kit.campusId, pick.studentId, kit.id, null, kit.name, price, store.kitHoldings(kit, pick.kitSizes, price))
                // The kit goes on the student's fee bill, the way fees bill charges.
                if (price.signum() > 0) store.chargeInvoice(s.orgId, pick.studentId, listOf(ChargeLineInput(name = kit.name, amount = money(price))))
            }
            r.students.size to price * BigDecimal(r.students.size)
        }
        call.respond(StoIssueJson(charged, money(total)))
    }

    get("students/{studentId}/store") { call.respond(store.stoViews(call.session.orgId, call.idParam("studentId"))) }
    post("students/{studentId}/store/returns") {
        val s = call.session
        val studentId = call.idParam("studentId")
        val r = call.receive<StoReturnInput>()
        val credited = store.tx {
            val sale = store.stoSales.require(s.orgId, r.invoiceItemId).takeIf { it.studentId == studentId } ?: notFound()
            var holdings = sale.holdings
            var credit = BigDecimal.ZERO
            r.lines.forEachIndexed { i, l ->
                val h = holdings.firstOrNull { it.variantId == l.variantId } ?: invalid("lines[$i].variantId", "Not part of this sale")
                if (l.qty !in 1..h.qty) invalid("lines[$i].qty", "Between 1 and ${h.qty}")
                holdings = holdings.map { if (it === h) it.copy(qty = it.qty - l.qty) else it }
                credit += h.unitPrice * BigDecimal(l.qty)
                store.stoMoves.insert {
                    StoMoveRow(it, s.orgId, sale.campusId, l.variantId, "RETURN", l.qty, today(), nowStamp(), reason = r.reason, studentId = studentId, amount = h.unitPrice * BigDecimal(l.qty))
                }
            }
            store.stoSales.put(sale.copy(holdings = holdings))
            // The billed sale is credited back to the student's fees.
            if (credit.signum() > 0) store.concessions.insert { FeeConcession(it, s.orgId, studentId, credit, "Store return · ${sale.name}", today()) }
            credit
        }
        call.respond(StoReturnJson(money(credited), money(store.balanceOf(studentId)), store.stoViews(s.orgId, studentId)))
    }
    post("students/{studentId}/store/exchanges") {
        val s = call.session
        val studentId = call.idParam("studentId")
        val r = call.receive<StoExchangeInput>()
        store.tx {
            val sale = store.stoSales.require(s.orgId, r.invoiceItemId).takeIf { it.studentId == studentId } ?: notFound()
            val h = sale.holdings.firstOrNull { it.variantId == r.fromVariantId } ?: invalid("fromVariantId", "Not part of this sale")
            if (r.qty !in 1..h.qty) invalid("qty", "Between 1 and ${h.qty}")
            val (to, _) = store.stoVariant(s.orgId, r.toVariantId, "toVariantId")
            if (to.itemId != store.stoVariants[h.variantId]!!.itemId) invalid("toVariantId", "Swap to a size of the same item")
            if (store.stockOf(to.id) < r.qty) conflict("Not enough of that size in stock")
            store.stoMoves.insert { StoMoveRow(it, s.orgId, sale.campusId, h.variantId, "EXCHANGE", r.qty, today(), nowStamp(), studentId = studentId) }
            store.stoMoves.insert { StoMoveRow(it, s.orgId, sale.campusId, to.id, "EXCHANGE", -r.qty, today(), nowStamp(), studentId = studentId) }
            val moved = sale.holdings.map { if (it === h) it.copy(qty = it.qty - r.qty) else it } + StoHolding(to.id, r.qty, h.unitPrice)
            store.stoSales.put(sale.copy(holdings = moved.groupBy { it.variantId }.map { (v, hs) -> StoHolding(v, hs.sumOf { it.qty }, hs.first().unitPrice) }))
        }
        call.respond(store.stoViews(s.orgId, studentId))
    }
}
