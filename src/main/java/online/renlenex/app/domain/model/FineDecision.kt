/*
 * Two-valued choice between charging a fine and waiving it.
 */
package online.renlenex.app.domain.model

enum class FineDecision {
    CHARGE,
    WAIVE,
}
