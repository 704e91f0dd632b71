package online.renlenex.app.feature.homework

/**
 * One photo attached to the draft. Equality and hashing ignore [bytes].
 */
data class DraftPhoto(
    val key: Int,
    val url: String? = null,
    val failed: Boolean = false,
    val bytes: ByteArray? = null,
) {
    /**
     * Bytes are left out; a generated equals would compare the array by reference.
     */
    override fun equals(other: Any?): Boolean =
        other is DraftPhoto && other.key == key && other.url == url && other.failed == failed

    /**
     * Hashes exactly the fields equals compares.
     */
    override fun hashCode(): Int = 31 * (31 * key + (url?.hashCode() ?: 0)) + failed.hashCode()
}
