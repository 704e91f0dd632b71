package online.renlenex.app.feature.fees.charges

/**
 * The add/edit form for a charge item — `id == null` is an add,
 * non-null an edit of that row. [error] is a message to show (null while fine).
 */
data class ChargeItemForm(
    val id: Long? = null,
    val name: String = "",
    val amount: String = "",
    val active: Boolean = true,
    val isSubmitting: Boolean = false,
    val error: String? = null,
) {
    /**
     * True only for an edit. The form's id, not its field values, decides between add and edit.
     */
    val isEditing: Boolean get() = id != null
}
