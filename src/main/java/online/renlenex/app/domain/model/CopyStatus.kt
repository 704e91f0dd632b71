package online.renlenex.app.domain.model

/**
 * The status of a copy. LOST, DAMAGED and WITHDRAWN count as written off.
 */
enum class CopyStatus(val label: String) {
    AVAILABLE("On the shelf"),
    ON_LOAN("On loan"),
    LOST("Lost"),
    DAMAGED("Damaged"),
    WITHDRAWN("Withdrawn"),
    ;

    /**
     * AVAILABLE and ON_LOAN are the only statuses that are not written off.
     */
    val writtenOff: Boolean get() = this == LOST || this == DAMAGED || this == WITHDRAWN
}
