/*
 * Gives the two sides a WideCard can take; WideCard defaults to People.
 */
package online.renlenex.app.feature.dashboard

internal enum class WideSide { Money, People }
