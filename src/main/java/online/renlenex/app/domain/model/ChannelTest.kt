/*
 * Carries the outcome of a channel test as a pass flag with detail text.
 */
package online.renlenex.app.domain.model

data class ChannelTest(val ok: Boolean, val detail: String)
