package online.renlenex.app.domain.model

/** The user's homework classes and photo settings. */
data class HomeworkOptions(
    val classes: List<HomeworkClassOption> = emptyList(),
    val photosEnabled: Boolean = false,
    val maxPhotos: Int = 3,
    val today: String = "",
) {
    /**
     * Shared all-defaults instance: no classes, photos off, up to three photos.
     */
    companion object { val Empty = HomeworkOptions() }
}
