/*
 * Pairs a class id with a column name, compared and hashed by value.
 */
package online.renlenex.app.feature.fees.plan

data class CellKey(val classId: Long, val columnName: String)
