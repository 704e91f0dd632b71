package online.renlenex.app.feature.students.detail

/** The ledger filter tabs: All · Bills · Payments · Discounts. */
enum class LedgerFilter(val label: String) { All("All"), Bills("Bills"), Payments("Payments"), Discounts("Discounts") }
