package online.renlenex.app.domain.model

// School board codes.
object Board {
    const val CBSE = "CBSE"
    const val ICSE = "ICSE"
    const val STATE = "STATE"
    const val OTHER = "OTHER"

    // A person-facing name for a board code.
    fun label(board: String?): String = when (board) {
        // CAMBRIDGE, IB and ISC get labels without constants; null and unknown codes show "Not
        // set".
        CBSE -> "CBSE"
        ICSE -> "ICSE / ISC"
        STATE -> "State board"
        OTHER -> "Something else"
        "CAMBRIDGE" -> "Cambridge"
        "IB" -> "IB"
        "ISC" -> "ISC"
        else -> "Not set"
    }
}
