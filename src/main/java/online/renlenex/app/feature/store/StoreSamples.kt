/*
 * Builds fixed store data: six items with their sizes, two kits, and one ready-made state for each
 * store screen, from home through item list, single item, kits, deliveries, the sales report and
 * kit issue. Items and kits are built first and then reused by the screen states, so the same kit
 * instances appear in the home, kits and issue states. Object properties initialize from top to
 * bottom, so these values must stay declared above the states that read them. The stock status of
 * each size is not written by hand; createVariant derives it through statusOf.
 */
package online.renlenex.app.feature.store

import online.renlenex.app.domain.model.StockStatus
import online.renlenex.app.domain.model.StoreIssueLine
import online.renlenex.app.domain.model.StoreIssuePreview
import online.renlenex.app.domain.model.StoreIssueSize
import online.renlenex.app.domain.model.StoreIssueStudent
import online.renlenex.app.domain.model.StoreItem
import online.renlenex.app.domain.model.StoreKit
import online.renlenex.app.domain.model.StoreKitLine
import online.renlenex.app.domain.model.StoreMovement
import online.renlenex.app.domain.model.StorePurchase
import online.renlenex.app.domain.model.StorePurchaseLine
import online.renlenex.app.domain.model.StoreSalesReport
import online.renlenex.app.domain.model.StoreSalesRow
import online.renlenex.app.domain.model.StoreStock
import online.renlenex.app.domain.model.StoreStockRow
import online.renlenex.app.domain.model.StoreVariant

/** Sample data for the store screens. */
@Suppress("LongMethod")
object StoreSamples {

    /**
     * Builds one active size whose status comes from qty against low. The threshold defaults to 5
     * and the cost to 410.00, so callers pass cost = null for a size with no average cost and low
     * = null for one with no threshold.
     */
    private fun createVariant(
        id: Long,
        size: String?,
        price: String,
        qty: Int,
        low: Int? = 5,
        own: Boolean = false,
        cost: String? = "410.00",
    ) = StoreVariant(
        id = id,
        sizeLabel = size,
        salePrice = price,
        ownPrice = own,
        stockQty = qty,
        stockStatus = StockStatus.of(statusOf(qty, low)),
        active = true,
        avgCost = cost,
    )

    /** Name of the stock status for [qty] against the [low] threshold. */
    private fun statusOf(qty: Int, low: Int?) = when {
        // Negative is tested first, so -2 gives NEGATIVE even though it is also below any
        // threshold.
        qty < 0 -> "NEGATIVE"
        // Zero is tested before the threshold, so 0 with low 5 is OUT rather than LOW.
        qty == 0 -> "OUT"
        // A null threshold never yields LOW, so any positive quantity is OK; with low 5, a
        // quantity of 3 is LOW and 14 is OK.
        low != null && qty <= low -> "LOW"
        else -> "OK"
    }

    /**
     * The item quantity 38 is the sum of its sizes, 14 - 2 + 3 + 23, but its status is set to
     * NEGATIVE directly rather than computed. Size 36 is the only size with own = true, with a
     * price of 720.00 against 650.00 and its own cost.
     */
    val shirt = StoreItem(
        1, "School shirt", "Uniform", "650.00", 5, hasSizes = true, active = true,
        stockQty = 38, stockStatus = StockStatus.NEGATIVE,
        variants = listOf(
            createVariant(11, "28", "650.00", 14),
            createVariant(12, "30", "650.00", -2),
            createVariant(13, "32", "650.00", 3),
            createVariant(14, "36", "720.00", 23, own = true, cost = "480.00"),
        ),
        stockValue = "15580.00",
    )
    /**
     * The cost is null, so this item has no stock value.
     */
    private val tie = StoreItem(
        2, "Tie", "Uniform", "120.00", 5, hasSizes = false, active = true,
        stockQty = 3, stockStatus = StockStatus.LOW,
        variants = listOf(createVariant(21, null, "120.00", 3, cost = null)),
        stockValue = null,
    )
    /**
     * Stock value is quantity times average cost: 46 × 240.00 = 11040.00.
     */
    private val maths = StoreItem(
        3, "Maths 5 (NCERT)", "Books", "320.00", 5, hasSizes = false, active = true,
        stockQty = 46, stockStatus = StockStatus.OK,
        variants = listOf(createVariant(31, null, "320.00", 46, cost = "240.00")),
        stockValue = "11040.00",
    )
    /**
     * With zero stock the size is OUT, and the item carries no stock value.
     */
    private val english = StoreItem(
        4, "English 5 (Honeysuckle)", "Books", "280.00", 5, hasSizes = false, active = true,
        stockQty = 0, stockStatus = StockStatus.OUT,
        variants = listOf(createVariant(41, null, "280.00", 0, cost = "210.00")),
        stockValue = null,
    )
    /**
     * Threshold 20 matches the item's own field, and 412 × 26.00 = 10712.00 gives the stock value.
     */
    private val notebook = StoreItem(
        5, "Notebook, ruled 172 pg", "Stationery", "40.00", 20, hasSizes = false, active = true,
        stockQty = 412, stockStatus = StockStatus.OK,
        variants = listOf(createVariant(51, null, "40.00", 412, low = 20, cost = "26.00")),
        stockValue = "10712.00",
    )
    /**
     * The item is inactive and its size has a null threshold. The size still reads OUT, because
     * quantity 0 is tested before the threshold.
     */
    private val house = StoreItem(
        6, "House T-shirt", "Sports", "350.00", null, hasSizes = true, active = false,
        stockQty = 0, stockStatus = StockStatus.OUT,
        variants = listOf(createVariant(61, "S", "350.00", 0, low = null)),
        stockValue = null,
    )

    /**
     * The lines add up to linesTotal: 320 + 280 + 240 + 650 = 1490.00, where the notebook line is
     * 6 × 40.00. The price equals the set price of 1400.00. Only the shirt line has true as its
     * third value, and the shirt is the only item in the kit that has sizes.
     */
    private val kit5 = StoreKit(
        id = 1, name = "Class 5 kit", setPrice = "1400.00", linesTotal = "1490.00",
        price = "1400.00", active = true,
        classes = listOf(10L to "5 A", 11L to "5 B"),
        lines = listOf(
            StoreKitLine(3, "Maths 5 (NCERT)", false, 1, "320.00"),
            StoreKitLine(4, "English 5 (Honeysuckle)", false, 1, "280.00"),
            StoreKitLine(5, "Notebook, ruled 172 pg", false, 6, "240.00"),
            StoreKitLine(1, "School shirt", true, 1, "650.00"),
        ),
    )
    /**
     * This kit has no set price, and its price equals linesTotal, 4 × 40.00 = 160.00. No classes
     * are attached.
     */
    private val pack = StoreKit(
        id = 2, name = "Stationery pack", setPrice = null, linesTotal = "160.00", price = "160.00",
        active = true, classes = emptyList(),
        lines = listOf(StoreKitLine(5, "Notebook, ruled 172 pg", false, 4, "160.00")),
    )

    /**
     * The counts agree with the rows: two LOW, one OUT and one NEGATIVE. itemCount 6 and sizeCount
     * 9 match the six items and their 4 + 1 + 1 + 1 + 1 + 1 sizes. Month profit is takings minus
     * cost, 124600.00 - 92750.00 = 31850.00, while today's cost and profit are null.
     */
    val home = StoreHomeState(
        loading = false,
        stock = StoreStock(
            rows = listOf(
                StoreStockRow(1, "School shirt", "Uniform", 12, "30", -2, 5, StockStatus.NEGATIVE),
                StoreStockRow(4, "English 5 (Honeysuckle)", "Books", 41, null, 0, 5, StockStatus.OUT),
                StoreStockRow(1, "School shirt", "Uniform", 13, "32", 3, 5, StockStatus.LOW),
                StoreStockRow(2, "Tie", "Uniform", 21, null, 3, 5, StockStatus.LOW),
            ),
            lowCount = 2, outCount = 1, negativeCount = 1,
            stockValue = "382400.00",
        ),
        today = StoreSalesReport(
            from = "2026-10-12", to = "2026-10-12",
            rows = listOf(
                StoreSalesRow(1, "School shirt", "Uniform", 14, "8450.00",
                    null, null, costMissing = false),
            ),
            takings = "8450.00", cost = null, profit = null,
            costMissing = false,
        ),
        month = StoreSalesReport(
            from = "2026-10-01", to = "2026-10-12", rows = emptyList(),
            takings = "124600.00", cost = "92750.00", profit = "31850.00",
            costMissing = false,
        ),
        itemCount = 6,
        sizeCount = 9,
        kits = listOf(kit5, pack),
        lastDelivery = StorePurchase(9, "PURCHASE", "Ganesh Uniforms", "2026-10-09", null, emptyList(), "14000.00"),
        deliveriesCostMissing = 1,
        canCost = true,
    )

    /**
     * Lists all six items, including the inactive one.
     */
    val items = StoreItemsState(
        loading = false,
        items = listOf(shirt, tie, maths, english, notebook, house),
    )

    /**
     * The movements on size 30 run newest first. Their fifth value follows the changes: 6 after
     * the purchase, 0 after the -6 correction and -2 after the sale, matching that size's stock.
     * The sale amount 1300.00 is 2 × 650.00.
     */
    val item = StoreItemState(
        loading = false,
        item = shirt,
        movements = listOf(
            StoreMovement(5, 12, "30", "SALE", -2, -2, "2026-10-12", null, null, "Aarav Sharma", "1300.00"),
            StoreMovement(4, 12, "30", "CORRECTION", -6, 0, "2026-10-11",
                "Damaged \u2014 water in the store room", null, null, null),
            StoreMovement(3, 12, "30", "PURCHASE", 6, 6, "2026-10-09", null, "Ganesh Uniforms", null, null),
        ),
    )

    /**
     * Reuses the same two kit instances as the home state.
     */
    val kits = StoreKitsState(
        loading = false,
        kits = listOf(kit5, pack),
    )

    /**
     * Each purchase total is quantity times unit cost: 20 × 400.00 = 8000.00 and 240 × 240.00 =
     * 57600.00. Lines with a null cost carry true as their last value. The opening entry has no
     * supplier and a null total.
     */
    val deliveries = StoreDeliveriesState(
        loading = false,
        purchases = listOf(
            StorePurchase(9, "PURCHASE", "Ganesh Uniforms", "2026-10-12", null,
                listOf(
                    StorePurchaseLine(1, 12, 1, "School shirt", "30", 20, "400.00", false),
                    StorePurchaseLine(2, 21, 2, "Tie", null, 50, null, true),
                ), "8000.00"),
            StorePurchase(8, "PURCHASE", "Book depot", "2026-10-02", null,
                listOf(StorePurchaseLine(3, 31, 3, "Maths 5 (NCERT)", null, 240, "240.00", false)), "57600.00"),
            StorePurchase(7, "OPENING", null, "2026-10-01", null,
                listOf(StorePurchaseLine(4, 51, 5, "Notebook, ruled 172 pg", null, 1120, null, true)), null),
        ),
        canCost = true,
    )

    /**
     * Each row's profit is takings minus cost, for example 53200.00 - 41260.00 = 11940.00. The tie
     * row has no cost, so its profit is null and costMissing is true, and the report-level cost
     * and profit are null as well.
     */
    val report = StoreReportState(
        loading = false,
        report = StoreSalesReport(
            from = "2026-10-01", to = "2026-10-12",
            rows = listOf(
                StoreSalesRow(100, "Class 5 kit", null, 38, "53200.00", "41260.00", "11940.00", false),
                StoreSalesRow(1, "School shirt", "Uniform", 41, "26890.00", "16810.00", "10080.00", false),
                StoreSalesRow(2, "Tie", "Uniform", 60, "7200.00", cost = null, profit = null,
                    costMissing = true),
                StoreSalesRow(5, "Notebook, ruled 172 pg", "Stationery", 220, "8800.00", "5390.00",
                    "3410.00", false),
            ),
            takings = "124600.00",
            cost = null,
            profit = null,
            costMissing = true,
        ),
        canCost = true,
    )

    /**
     * Class 10 and kit 1 are the first entries of their lists. Unsized lines carry a variant and
     * its stock, while the shirt line has null there and a list of sizes instead. Students 1, 3
     * and 4 are ticked, leaving out the one who already bought. sizes maps student to item to
     * variant: student 1 gets size 28, student 3 size 30, and student 4 has no size yet.
     */
    val issue = StoreIssueState(
        classes = listOf(10L to "5 A", 11L to "5 B"),
        kits = listOf(kit5),
        classId = 10,
        kitId = 1,
        loading = false,
        preview = StoreIssuePreview(
            kit = kit5,
            className = "5 A",
            lines = listOf(
                StoreIssueLine(3, "Maths 5 (NCERT)", 1, false, 31, 46, emptyList()),
                StoreIssueLine(4, "English 5 (Honeysuckle)", 1, false, 41, 0, emptyList()),
                StoreIssueLine(5, "Notebook, ruled 172 pg", 6, false, 51, 412, emptyList()),
                StoreIssueLine(1, "School shirt", 1, true, null, null, listOf(
                    StoreIssueSize(11, "28", 14),
                    StoreIssueSize(12, "30", 4),
                    StoreIssueSize(13, "32", 3),
                )),
            ),
            students = listOf(
                StoreIssueStudent(1, "Aarav Sharma", "2040", "1", false, null),
                StoreIssueStudent(2, "Asha Verma", "2041", "2", alreadyBought = true, boughtOn = "2026-10-04"),
                StoreIssueStudent(3, "Bina Kaur", "2042", "3", false, null),
                StoreIssueStudent(4, "Chetan Rao", "2043", "4", false, null),
            ),
        ),
        ticked = setOf(1L, 3L, 4L),
        sizes = mapOf(1L to mapOf(1L to 11L), 3L to mapOf(1L to 12L)),
    )
}
