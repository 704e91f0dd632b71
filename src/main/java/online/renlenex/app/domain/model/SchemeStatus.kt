/*
 * Holds the string constants used as scheme status values.
 */
package online.renlenex.app.domain.model

object SchemeStatus {
    const val DRAFT = "DRAFT"
    const val ACTIVE = "ACTIVE"
    const val ARCHIVED = "ARCHIVED"
}
