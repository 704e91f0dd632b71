package online.renlenex.app.feature.fees.structure

// Up to 10 integer digits and 2 decimals, with at least one non-zero digit so zero amounts are rejected.
private fun String.isPositiveAmount(): Boolean =
    matches(Regex("""\d{1,10}(\.\d{1,2})?""")) &&
            any { it in '1'..'9' }
