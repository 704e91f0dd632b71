/*
 * Two modes for AddStudentsState.mode; ByClass is that state's default.
 */
package online.renlenex.app.feature.transport

enum class AddMode { ByClass, Search }
