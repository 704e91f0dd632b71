/*
 * Serializable reply result carrying a numeric id and its sent time, kept as an unparsed string.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
public data class ParentReplyResponseDto(
  public val id: Long,
  public val sentAt: String,
)
