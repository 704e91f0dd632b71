/*
 * Holds one sibling's id, name, admission number, optional class and balance as text.
 */
package online.renlenex.app.domain.model

data class Sibling(val id: Long, val name: String, val admissionNo: String, val className: String?, val currentBalance: String)
