package online.renlenex.app.feature.students.add

/** One document-upload slot. */
data class DocSlot(
  val label: String,
  val docType: String,
  val fileUrl: String? = null,
  val fileName: String? = null,
  val uploading: Boolean = false,
)
