/*
 * Describes a problem on one import row, optionally naming the field involved.
 */
package online.renlenex.app.domain.model

data class ImportRowError(
    val rowNumber: Int,
    val field: String?,
    val message: String,
)
