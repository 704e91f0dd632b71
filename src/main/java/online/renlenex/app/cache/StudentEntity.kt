/*
 * One StudentEntity row as the student queries read it; only lastName and phone may be null, and
 * currentBalance is kept as text.
 */
package online.renlenex.app.cache

@Suppress("UNNECESSARY_NOT_NULL_ASSERTION")
public data class StudentEntity(
  public val id: Long,
  public val campusId: Long,
  public val admissionNo: String,
  public val status: String,
  public val currentBalance: String,
  public val firstName: String,
  public val lastName: String?,
  public val phone: String?,
)
