/*
 * Defines an ordered list of country names that ends in a catch-all entry.
 */
package online.renlenex.app.feature.organization

val COUNTRIES = listOf(
    "India", "Nepal", "Bangladesh", "Sri Lanka", "Bhutan",
    "United Arab Emirates", "Singapore", "United Kingdom", "United States", "Other",
)
