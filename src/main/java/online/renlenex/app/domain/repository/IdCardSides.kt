/*
 * Card sides to print, each carrying its string form in wire.
 */
package online.renlenex.app.domain.repository

enum class IdCardSides(val wire: String) {
    FRONT("front"),
    BOTH("both"),
}
